/*
 * Draws a circular progress ring in one of three modes chosen by the integer type: one sweeping
 * arc, three stacked sleep-stage arcs, or a countdown arc with expanding rings inside it. The
 * setters store target values and either redraw at once or post a Handler runnable that raises an
 * animated copy toward the target, calling invalidate on each tick. onDraw reads these shared
 * fields and sizes everything from the view width. In countdown mode, onDraw posts the next tick
 * and the tick requests the next draw, so the two keep each other going until the countdown drops
 * below zero.
 */
package com.fd036.lidl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fd036.lidl.R;

public class CircleProgressBar extends View {

    /**
     * Receives OnTimeCount calls from setProgressWhileTest; a null listener is skipped.
     */
    OnProgressChangerListner listner;

    /**
     * Mode values compared with type in onDraw. type is read from the styled attribute at index 0,
     * so only 0, 1 or 2 draw a progress layer; any other value draws just the shared background
     * rings.
     */
    private int SPORT = 0;
    private int SLEEP = 1;
    private int UV = 2;
    private int type = SPORT;//0:运动状态；1:睡眠状态

    private PorterDuffXfermode dstMode = new PorterDuffXfermode(Mode.DST_IN);
    private SweepGradient sweepGradient;
    /**
     * Reused on every UV draw to rotate the sweep gradient by -90 degrees, so its start lines up
     * with arcs that begin at 12 o'clock.
     */
    private Matrix mMatrix = new Matrix();

    private int mAwakeSleepColor = 0xff7ac6f3;
    private int mLightSleepColor = 0xff2c97d7;
    private int mDeepSleepColor = 0xff005080;
    private int mSportColor = 0xff0078b8;
    private int mCircleCenterColor = 0xffffffff;

    private Drawable mAwakeThumb = null;
    private Drawable mLightThumb = null;
    private Drawable mDeepThumb = null;
    //睡眠状态
    private int mAwakeProgress = 0;
    /**
     * Target sleep segments, each clamped to mMaxProgress in setSleepProgress and possibly topped
     * up by changeProgressNum.
     */
    private int mDeepProgress = 0;
    private int mLightProgress = 0;

    /**
     * Animated copies of the sleep targets, raised from 0 in steps of 3 and drawn in place of the
     * targets.
     */
    private int mAwakeAnimProgress = 0;
    private int mDeepAnimProgress = 0;
    private int mLightAnimProgress = 0;

    /**
     * Recomputed on every draw as 3.3% of the width, so this initial value is only used before the
     * first draw.
     */
    private int mRingWidth = 30;

    private Drawable mSportThumb = null;
    private Drawable mSportDrawable = null;
    /**
     * Diameter of the progress arcs, set on every draw to 93.4% of the width.
     */
    int mRingW;

    private Drawable mExerciseThumb = null;
    private Drawable mExerciseDrawable = null;

    private Drawable mBGImg = null;
    private Drawable mPressedBGImg = null;

    private Paint mRingPaint = null;

    /**
     * Target progress. In sleep mode it holds the largest segment, and during the countdown it
     * holds the remaining value.
     */
    private float mProgress;
    private int mMaxProgress = 100;
    private float mAnimProgress = 0;
    /**
     * True animates toward the targets through Handler ticks; false makes onDraw use the targets
     * directly.
     */
    private boolean mAnimFill = true;
    private boolean mChanged = false;
    private boolean mPressed = false;

    Context mContext;

    /**
     * 构造函数
     *
     * @param context
     */
    public CircleProgressBar(Context context) {
        // Chains to the two-argument constructor with no attributes, which then chains to the
        // three-argument one.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context    上下文环境
     * @param attrs      属性值
     * @param defStyle   主题样式
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        // mContext must be set before initViewParameter, which reads styled attributes through it.
        super(context, attrs, defStyle);
        mContext = context;


        initViewParameter(attrs);
    }

    /**
     * 初始化视图参数
     *
     * @param attrs
     */
    private void initViewParameter(AttributeSet attrs) {
        // Created once and reused for every shape. Each drawing step resets the style, colour,
        // stroke or shader it needs before drawing.
        mRingPaint = new Paint();

        // The TypedArray is read by raw index and must be recycled, which happens at the end of
        // this method.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        // type keeps its default of SPORT unless the attribute is present.
        if (a.hasValue(0)) {
            type = a.getInt(0, 0);
        }

        // 背景
        if (a.hasValue(8)) {
            // Indices 8, 17 and 1 all write mBGImg, and 9, 18 and 2 all write mPressedBGImg. Reads
            // run in that order, so a value present at a later index replaces an earlier one.
            mBGImg = a.getDrawable(8);
        }
        // 背景
        if (a.hasValue(9)) {
            mPressedBGImg = a.getDrawable(9);
        }
        if (a.hasValue(7)) {
            mAwakeThumb = a.getDrawable(7);
        }
        if (a.hasValue(16)) {
            mLightThumb = a.getDrawable(16);
        }
        if (a.hasValue(13)) {
            mDeepThumb = a.getDrawable(13);
        }

        // 背景
        if (a.hasValue(17)) {
            mBGImg = a.getDrawable(17);
        }
        // 背景
        if (a.hasValue(18)) {
            mPressedBGImg = a.getDrawable(18);
        }
        // 运动时的扇形图片
        if (a.hasValue(19)) {
            mSportDrawable = a.getDrawable(19);
        }
        if (a.hasValue(20)) {
            mSportThumb = a.getDrawable(20);
        }




        // 背景
        if (a.hasValue(1)) {
            mBGImg = a.getDrawable(1);
        }
        // 背景
        if (a.hasValue(2)) {
            mPressedBGImg = a.getDrawable(2);
        }
        // 运动时的扇形图片
        if (a.hasValue(3)) {
            mExerciseDrawable = a.getDrawable(3);
        }

        if (a.hasValue(4)) {
            mExerciseThumb = a.getDrawable(4);
        }
        // Releases the TypedArray. It must not be read after this call.
        a.recycle();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mChanged = true;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Worked example for a width of 300: centre i is 150, mRingW is 280 and mRingWidth is 9.
        // The centre disc radius is 140 - 16.2 = 123.8, and the arcs sit at radius 140.
        int width = getWidth();
        int height = getHeight();

        if (mChanged) {

            mChanged = false;
        }

        float j;
        int i = width / 2;              // 中心点x
        int k = height / 2;             // 中心点y
        if (this.mBGImg != null) {
            // Bounds are 0..2i and 0..2k. With an odd size of 301, integer halving gives 300, one
            // pixel short of the view.
            this.mBGImg.setBounds(0, 0, i + i, k + k);
            this.mBGImg.draw(canvas);
        }
        // Ring size comes from the width only, so on a non-square view the height affects only the
        // centre point.
        mRingW = (int) (width*0.934);
        mRingWidth=(int) (width*0.033);
        mRingPaint.setAntiAlias(true);
        mRingPaint.setShader(null);
        mRingPaint.setStyle(Style.FILL);
        mRingPaint.setColor(mCircleCenterColor);
        canvas.drawCircle(i, k, (float) (mRingW / 2 - 1.8 * mRingWidth), mRingPaint);

        // Waves are drawn before the gray and track rings, so those rings paint over any wave that
        // grows out to them.
        if(type == UV){
            showUVWare(canvas, i, k, (float) (mRingW / 2 - 1.8 * mRingWidth));
        }
        mRingPaint.setStrokeWidth((float) (mRingWidth * 0.2));
        mRingPaint.setStyle(Style.STROKE);
        mRingPaint.setColor(0xff808080);
        // Thin gray circle just outside the centre disc, stroked at 0.2 ring widths.
        canvas.drawCircle(i, k, (float) (mRingW / 2 - 1.8 * mRingWidth + 0.2 * mRingWidth), mRingPaint);

        mRingPaint.setStrokeWidth(mRingWidth);
        mRingPaint.setColor(0xfff7f7f7);
        // Wide track stroked at mRingWidth. Its radius is 0.9 ring widths beyond the disc edge.
        canvas.drawCircle(i, k, (float) (mRingW / 2 - 1.8 * mRingWidth + 0.6 * mRingWidth + 0.3 * mRingWidth), mRingPaint);

        mRingPaint.setStrokeWidth((float) (mRingWidth * 0.2));
        mRingPaint.setStyle(Style.STROKE);
        mRingPaint.setColor(0xfff7f7f7);
        // Thin circle at radius mRingW / 2, the same radius every progress arc and end dot uses.
        canvas.drawCircle(i, k, (float) (mRingW / 2), mRingPaint);

        if (mPressed) {
            if (this.mPressedBGImg != null) {
                // Covers the same area as the normal background and is drawn only while a touch is
                // down.
                this.mPressedBGImg.setBounds(
                        i - i,
                        k - k,
                        i + i,
                        k + k);
                this.mPressedBGImg.draw(canvas);
            }
        }
        // The progress layer is drawn only for 0 < mProgress <= mMaxProgress.
        if (mProgress > 0 && mProgress <= mMaxProgress) {
            mRingPaint.setStyle(Style.STROKE);

            if (type == SLEEP) {
                if (!mAnimFill) {
                    // Without animation, the animated copies take the targets directly, so the arc
                    // code below only ever reads the animated copies.
                    mAwakeAnimProgress = mAwakeProgress;
                    mLightAnimProgress = mLightProgress;
                    mDeepAnimProgress = mDeepProgress;
                }
                // bls, qsls and qxls are the deep, light and awake sweeps in degrees.
                float bls = (float) mDeepAnimProgress / mMaxProgress * 360;
                float qsls = (float) mLightAnimProgress / mMaxProgress * 360;
                float qxls = (float) mAwakeAnimProgress / mMaxProgress * 360;

                if (qxls != 0) {
                    this.mRingPaint.setColor(mAwakeSleepColor);
                    // Arc bounds are centred on (i, k), matching the circles drawn there. Segments
                    // run clockwise from 12 o'clock: awake,
                    // then light from where awake ends, then deep. Each sweep is value /
                    // mMaxProgress * 360, so 20 of 100 is 72 degrees.
                    canvas.drawArc(
                            new RectF(i - mRingW / 2, k - mRingW / 2, i
                                    + mRingW / 2, k + mRingW / 2), -90,
                            qxls, false, mRingPaint);
                }
                if (qsls != 0) {
                    this.mRingPaint.setColor(mLightSleepColor);
                    canvas.drawArc(
                            new RectF(i - mRingW / 2, k - mRingW / 2, i
                                    + mRingW / 2, k + mRingW / 2), -90
                                    + qxls, qsls, false, mRingPaint);
                }
                if (bls != 0) {
                    this.mRingPaint.setColor(mDeepSleepColor);
                    canvas.drawArc(
                            new RectF(i - mRingW / 2, k - mRingW / 2, i
                                    + mRingW / 2, k + mRingW / 2), -90
                                    + qxls + qsls, bls, false, mRingPaint);
                }
                // Angle 0 gives the top of the ring, (i, k - mRingW / 2): the start point of the
                // first segment.
                j = (float) (i + mRingW / 2 * Math.sin(Math
                        .toRadians(0)));
                float k0 = (float) (k - mRingW / 2 * Math.cos(Math
                        .toRadians(0)));
                mRingPaint.setStyle(Style.STROKE);
                // Below a full circle, the start dot takes the colour of the first non-zero
                // segment, checked awake, light, deep. Otherwise the ring is closed and the dot
                // takes the deep colour. For example, 30, 30 and 40 of 100 sum to 360 degrees, so
                // the dot is deep.
                if (bls + qsls + qxls < 359) {
                    if (qxls != 0) {
                        mRingPaint.setColor(mAwakeSleepColor);
                    } else if (qsls != 0) {
                        mRingPaint.setColor(mLightSleepColor);
                    } else if (bls != 0) {
                        mRingPaint.setColor(mDeepSleepColor);
                    }
                    if (qxls != 0 || qsls != 0 || bls != 0) {
                        // Stroke width is still mRingWidth, so a circle of radius 0.2·mRingWidth
                        // stroked this way fills a round cap about 1.4 ring widths across.
                        canvas.drawCircle(j, k0, (0.4f * mRingWidth) / 2, mRingPaint);
                    }
                } else {
                    mRingPaint.setColor(mDeepSleepColor);
                    canvas.drawCircle(j, k0, (0.4f * mRingWidth) / 2, mRingPaint);
                }
            } else if (type == SPORT) {
                // Sport mode draws a single arc from 12 o'clock with a round cap at its end and
                // none at its start.
                if (!mAnimFill) {
                    mAnimProgress = mProgress;
                }
                float bls = (mAnimProgress / mMaxProgress) * 360;
                mRingPaint.setColor(mSportColor);
                canvas.drawArc(
                        new RectF(i - mRingW / 2, k - mRingW / 2, i + mRingW
                                / 2, k + mRingW / 2), -90, bls, false,
                        mRingPaint);

                // The end point is (i + r·sin, k - r·cos) for r = mRingW / 2. For example, 25 of
                // 100 gives 90 degrees, which lands at (i + r, k), 3 o'clock.
                j = (float) (i + mRingW / 2 * Math.sin(Math.toRadians(bls)));
                float k0 = (float) (k - mRingW / 2 * Math.cos(Math.toRadians(bls)));
                mRingPaint.setStyle(Style.STROKE);
                canvas.drawCircle(j, k0, (0.4f * mRingWidth) / 2, mRingPaint);
            } else if (type == UV) {
                j = (float) (i + mRingW / 2 * Math.sin(Math.toRadians(0)));
                float k0 = (float) (k - mRingW / 2 * Math.cos(Math.toRadians(0)));

                float qxls ;
                // The countdown sets mAnimFill to false, so it reads mProgress. A filled UV
                // progress reads mAnimProgress instead.
                if (!mAnimFill) {
                    qxls = (mProgress / mMaxProgress) * 360;
                } else {
                    qxls = (mAnimProgress / mMaxProgress) * 360;
                }

                mRingPaint.setStyle(Style.STROKE);
                this.mRingPaint.setColor(0xff007bb8);
                canvas.drawCircle(j, k0, (0.4f * mRingWidth) / 2, mRingPaint);

                mRingPaint.setStyle(Style.STROKE);
                // All five stops hold the same colour, so the arc appears in one flat colour
                // whatever the rotation.
                sweepGradient = new SweepGradient(i, k, new int[]{
                        0xff007bb8, 0xff007bb8, 0xff007bb8, 0xff007bb8, 0xff007bb8}, null);
                mMatrix.setRotate(-90f, i, k);
                sweepGradient.setLocalMatrix(mMatrix);
                mRingPaint.setShader(sweepGradient);
                canvas.drawArc(
                        new RectF(i - mRingW / 2, k - mRingW / 2, i + mRingW / 2, k + mRingW / 2), -90,
                        qxls, false, mRingPaint);
                mRingPaint.setStyle(Style.STROKE);
                j = (float) (i + mRingW / 2 * Math.sin(Math.toRadians(qxls)));
                k0 = (float) (k - mRingW / 2 * Math.cos(Math.toRadians(qxls)));
                // Above 350 degrees the shader is cleared before drawing the end cap. Otherwise
                // the cap is drawn with the gradient and cleared afterwards. Either way the paint
                // has no shader when onDraw returns.
                if(qxls>350){
                    mRingPaint.setShader(null);
                    mRingPaint.setColor(0xff007bb8);
                    canvas.drawCircle(j, k0, (0.4f * mRingWidth) / 2, mRingPaint);
                }else {
                    canvas.drawCircle(j, k0, (0.4f * mRingWidth) / 2, mRingPaint);
                    mRingPaint.setShader(null);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the pressed background depends on mPressed. View's own result is returned, so UP
        // and CANCEL arrive after DOWN only when that handling consumes DOWN, for example when the
        // view is clickable.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                mPressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mPressed = false;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stored progress values are not rescaled and no redraw is requested. The new maximum takes
     * effect at the next setter call or draw.
     */
    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * Default tick interval in milliseconds until getAnimTime picks one.
     */
    private static final int ANIM_INVALID_TIME = 100;
    private Handler mHandler = new Handler();
    private Runnable mSleepRunnable;
    private int mAnimTime = ANIM_INVALID_TIME;

    /**
     * Acts only when the animated progress equals the maximum and the wave mode is on, which
     * startUVWare sets up when mMaxProgress is 100. It draws five rings at radius mRingW / 8 plus
     * their offsets, with an inner blur.
     */
    public void showUVWare(final Canvas canvas,final float i,final float j,final float r) {
        if (mAnimProgress == mMaxProgress && isUVWare){
            BlurMaskFilter blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER);
            mRingPaint.setMaskFilter(blurFilter);
            mRingPaint.setColor(0xffffffff);
            mRingPaint.setStyle(Style.STROKE);
            mRingPaint.setStrokeWidth((float) (mRingWidth * 0.2));
            canvas.drawCircle(i,j,mRingW/8+animal01,mRingPaint);
            canvas.drawCircle(i,j,mRingW/8+animal02,mRingPaint);
            canvas.drawCircle(i,j,mRingW/8+animal03,mRingPaint);
            canvas.drawCircle(i,j,mRingW/8+animal04,mRingPaint);
            canvas.drawCircle(i,j,mRingW/8+animal05,mRingPaint);

            mRingPaint.setMaskFilter(null);
            // Removing before posting keeps at most one tick pending, 55 ms ahead, however often
            // onDraw runs.
            mHandler.removeCallbacks(wareRunnable);
            mHandler.postDelayed(wareRunnable,55);
        }
    }

    /**
     * Outward offsets of the five wave rings, advanced by wareRunnable.
     */
    int animalSpan=0;
    int animal01=0;
    int animal02=0;
    int animal03=0;
    int animal04=0;
    int animal05=0;
    int span=0;
    Runnable wareRunnable = new Runnable() {
        @Override
        public void run() {
            if (isUVWare){
                // The travel band is mRingW/2 - mRingW/8. For a width of 300 that is 105, and one
                // fifth is 21.
                span = (mRingW/2-mRingW/8)/5;
                // Ring 1 moves 6 per tick. Each later ring starts once the previous ring passes a
                // fifth of the band, then keeps moving. For a band of 105, ring 2 starts on tick
                // 4, when ring 1 reaches 24.
                animal01+=6;
                if(animal01>(mRingW/2-mRingW/8)/5||animal02!=0){
                    animal02+=6;
                }
                if(animal02>(mRingW/2-mRingW/8)/5||animal03!=0){
                    animal03+=6;
                }
                if(animal03>(mRingW/2-mRingW/8)/5||animal04!=0){
                    animal04+=6;
                }
                if(animal04>(mRingW/2-mRingW/8)/5||animal05!=0){
                    animal05+=6;
                }
                // A ring that reaches the band's end restarts at offset 0. A later ring keeps
                // moving through that restart because its own offset is non-zero.
                if(animal01>=mRingW/2-mRingW/8){
                    animal01=0;
                }
                if(animal02>=mRingW/2-mRingW/8){
                    animal02=0;
                }
                if(animal03>=mRingW/2-mRingW/8){
                    animal03=0;
                }
                if(animal04>=mRingW/2-mRingW/8){
                    animal04=0;
                }
                if(animal05>=mRingW/2-mRingW/8){
                    animal05=0;
                }
                // Redraws only while the countdown is non-negative. Without a redraw, showUVWare
                // never posts another tick, so the loop ends.
                if (setProgressWhileTest()){
                    invalidate();
                }
            }
        }
    };

    /**
     * Starts at -2 so that the first increment in setProgressWhileTest gives 0.
     */
    float progressCount=-2;
    boolean isUVWare = false;

    /**
     * 动画
     */
    Runnable animalRunnable = new Runnable() {

        @Override
        public void run() {
            // Steps by 2 and, once past the target, clamps to it and stops reposting. For a target
            // of 7: 2, 4, 6, then 8 is clamped to 7, for four ticks.
            mAnimProgress += 2;
            if (mAnimProgress > mProgress) {
                mAnimProgress = mProgress;
                invalidate();
            } else {
                invalidate();
                mHandler.postDelayed(this, mAnimTime);
            }
        }
    };


    private boolean setProgressWhileTest(){
        // Forces non-animated drawing, so the UV arc follows mProgress directly.
        mAnimFill=false;
        progressCount=progressCount+2;
        // Counts 0, 22, 44, 66 and 88 report 5, 4, 3, 2 and 1, and count 100 reports 0. Other
        // counts report nothing.
        if (progressCount%22==0){
            if (listner!=null){
                listner.OnTimeCount((int) (5-progressCount/22));
            }
        }else {
            if (progressCount==100){
                if (listner!=null){
                    listner.OnTimeCount(0);
                }
            }
        }

        // The countdown runs from 100 down in steps of 2. Count 102 gives -2 and returns false,
        // which ends the ticks after 51 true results.
        mProgress =100-progressCount;
        return mProgress>=0;
    }

    public void startUVWare(){
        animal01=0;
        animal02=0;
        animal03=0;
        animal04=0;
        animal05=0;
        isUVWare=true;
        progressCount=-2;
        // Setting this to 100 meets showUVWare's condition when mMaxProgress is 100. Cancelling
        // animalRunnable stops the fill animation from changing it.
        mAnimProgress=100;
        // This method does not request a redraw. The wave loop begins at the next onDraw in UV
        // mode.
        mHandler.removeCallbacks(animalRunnable);

    }

    public void stopUVWare(){
        // With isUVWare false, showUVWare stops posting, and a tick already queued does nothing.
        // Zero progress hides the progress layer.
        isUVWare=false;
        animal01=0;
        animal02=0;
        animal03=0;
        animal04=0;
        animal05=0;
        mAnimProgress=0;
        mProgress=0;
        mHandler.removeCallbacks(wareRunnable);
    }

    /**
     * 设置进度
     *
     * @param progress 运动
     */
    public synchronized void setProgress( int progress, boolean isFill) {
        //        重置动画参数
        mAnimProgress = 0;
        // Only values above the maximum are clamped. Zero or negative values leave the progress
        // layer hidden. For example, 60 of 100 gives a 30 ms interval and about 31 two-step ticks
        // before the value settles.
        mAnimFill = isFill;
        mProgress = progress;
        if (mProgress > mMaxProgress) {
            mProgress = mMaxProgress;
        }
        int percent;
        if (mAnimFill) {
            percent = (int) (mProgress * 100 / mMaxProgress);
            mHandler.removeCallbacks(animalRunnable);
            mAnimTime = getAnimTime(percent);
            mHandler.postDelayed(animalRunnable, mAnimTime);
        } else {
            invalidate();
        }
    }

    /**
     * 设置睡眠进度
     *
     * @param progress 1:醒；2:浅睡；3:深睡
     */
    public synchronized void setSleepProgress(int[] progress, boolean isFill) {
        mAnimProgress = 0;
        mAwakeAnimProgress = 0;
        mDeepAnimProgress = 0;
        mLightAnimProgress = 0;
        mAnimFill = isFill;
        progressCount = -1;
        // The array needs at least four entries and index 0 is ignored. A shorter array returns
        // here with the animated values already zeroed and no redraw requested.
        if (progress.length < 4) {
            return;
        }
        mAwakeProgress = progress[1];
        mLightProgress = progress[2];
        mDeepProgress = progress[3];
        if (mAwakeProgress > mMaxProgress) {
            mAwakeProgress = mMaxProgress;
        }
        if (mLightProgress > mMaxProgress) {
            mLightProgress = mMaxProgress;
        }
        if (mDeepProgress > mMaxProgress) {
            mDeepProgress = mMaxProgress;
        }
        // The largest segment is both the animation's end point and the segment that receives the
        // remainder in changeProgressNum.
        mProgress = getTheMaxNum(mAwakeProgress, mLightProgress, mDeepProgress);
        int percent;
        if (mAnimFill) {
            percent = (int) (mProgress * 100 / mMaxProgress);
            mHandler.removeCallbacks(mSleepRunnable);
            mAnimTime = getAnimTime(percent);
            // Each segment grows by 3 and stops at its own target. The run ends when mAnimProgress
            // reaches the largest segment, by which time every segment has reached its target. For
            // 20, 30 and 45, that takes 15 ticks of 50 ms.
            mHandler.postDelayed(mSleepRunnable = new Runnable() {

                @Override
                public void run() {
                    mAwakeAnimProgress += 3;
                    if (mAwakeAnimProgress >= mAwakeProgress) {
                        mAwakeAnimProgress = mAwakeProgress;
                    }
                    mLightAnimProgress += 3;
                    if (mLightAnimProgress >= mLightProgress) {
                        mLightAnimProgress = mLightProgress;
                    }
                    mDeepAnimProgress += 3;
                    if (mDeepAnimProgress >= mDeepProgress) {
                        mDeepAnimProgress = mDeepProgress;
                    }
                    mAnimProgress += 3;
                    if (mAnimProgress >= mProgress) {
                        mAnimProgress = mProgress;
                        changeProgressNum(mAnimFill);
                        invalidate();
                    } else {
                        invalidate();
                        mHandler.postDelayed(this, mAnimTime);
                    }
                }
            }, mAnimTime);
        } else {
            changeProgressNum(mAnimFill);
            invalidate();
        }
    }

    /**
     * Adds the gap between the maximum and the segment sum to the largest segment, checking awake,
     * then deep, then light on ties, so the arcs meet. For 20, 30 and 45 of 100 the gap is 5 and
     * deep becomes 50. A sum above the maximum makes the gap negative and shrinks that segment.
     */
    private void changeProgressNum(boolean isFill) {
        if (isFill) {
            int temp = mMaxProgress - mAwakeAnimProgress - mDeepAnimProgress
                    - mLightAnimProgress;
            if (mProgress == mAwakeAnimProgress) {
                mAwakeAnimProgress += temp;
            } else if (mProgress == mDeepAnimProgress) {
                mDeepAnimProgress += temp;
            } else if (mProgress == mLightAnimProgress) {
                mLightAnimProgress += temp;
            }
        } else {
            // The non-animated path changes the stored targets themselves, which onDraw then
            // copies.
            int temp = mMaxProgress - mAwakeProgress
                    - mDeepProgress - mLightProgress;
            if (mProgress == mAwakeProgress) {
                mAwakeProgress += temp;
            } else if (mProgress == mDeepProgress) {
                mDeepProgress += temp;
            } else if (mProgress == mLightProgress) {
                mLightProgress += temp;
            }
        }
    }

    /**
     * 获取进度
     *
     * @return
     */
    public int getProgress() {
        // Truncates the float target. During the countdown this returns the remaining value.
        return (int) mProgress;
    }

    /**
     * 获取当前动画进度数值
     *
     * @return
     */
    public int getAnimalProgress() {
        // Truncated current animated value. During the countdown it stays at 100.
        return (int) mAnimProgress;
    }

    public void setBGDrawable(Drawable drawable) {
        this.mBGImg = drawable;
        invalidate();
    }

    public void setPressedBGDrawable(Drawable drawable) {
        this.mPressedBGImg = drawable;
        invalidate();
    }


    /**
     * OnTimeCount receives the countdown levels 5 down to 0 from setProgressWhileTest.
     */
    public interface OnProgressChangerListner {
        public void OnProgressChanger(int progress);

        public void OnTimeCount(int leve);
    }

    public void setOnProgressChangerListner(OnProgressChangerListner listner) {
        this.listner = listner;
    }

    /**
     * 根据进度的百分比获取动画的时间间隔.
     *
     * @param percent 进度的百分比
     * @return
     */
    private int getAnimTime(int percent) {
        // A larger percentage gets a shorter interval, which keeps long and short fills closer in
        // total duration. Each bound is inclusive, so exactly 10 returns 100 ms.
        if (percent <= 10) {
            return 100;
        } else if (percent <= 20) {
            return 80;
        } else if (percent <= 50) {
            return 50;
        } else if (percent <= 80) {
            return 30;
        } else {
            return 10;
        }
    }

    /**
     * 获取最大数
     *
     * @param a
     * @param b
     * @param c
     * @return
     */
    private int getTheMaxNum(int a, int b, int c) {
        // Returns the largest of the three values. With equal values, the result is that shared
        // value.
        if (a < b) {
            a = b;
        }
        if (c > a) {
            a = c;
        }
        return a;
    }


    /**
     * Single-argument overload with an empty body. It does not reach View's setLayerType(int,
     * Paint), so calling it leaves the layer type unchanged.
     */
    @Deprecated
    public void setLayerType(int layerType) {
    }

}
