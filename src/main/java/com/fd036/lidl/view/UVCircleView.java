/*
 * Shows a UV level as a dial: a background image, a ray image revealed through a pie-shaped clip,
 * and halo and thumb images rotated to the same angle. setUVLevel turns the level into an angle of
 * 16° per level and either animates toward it through a Handler-posted Runnable adding 10° every
 * 50 ms, or jumps there at once. The four images come from XML attributes, and their bounds are
 * reset to the view size on the first draw after each size change.
 */
package com.fd036.lidl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fd036.lidl.R;

public class UVCircleView extends View {
    private static final int ANIM_INVALID_TIME = 50;
    private static String TAG = "CircleProgressBar";
    static final boolean mDebug = false;

    /** 背景图片 */
    private Drawable mBGImgDrawable = null;

    /** 光晕图片 */
    private Drawable mHaloDrawable = null;

    /** UV指示射线图(Radial ray) */
    private Drawable mRayDrawable = null;

    /** tumb图片 */
    private Drawable mThumbDrawable = null;

    /** 最大刻度 */
    private int mMaxProgress = 100;

    /** 动画进度 */
    private float mAnimProgress = 0;

    /** 判断是否播放动画 */
    private boolean mAnimFlag = true;
    /** 判断当前View大小是否变化 */
    private boolean mChanged = false;

    private boolean mPressed = false;

    /** 与稳步进度的倍率 */
    private int spanAngle = 16;

    /**
     * Each tick adds 10° and reposts itself until it passes the target angle, then clamps and
     * stops. Level 5 (80°) takes nine ticks: 10 through 80 repost, and 90 is clamped back to 80,
     * about 450 ms in all.
     */
    Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            mAnimProgress += 10;
            if (mAnimProgress > mUVLevel * spanAngle) {
                mAnimProgress = (mUVLevel * spanAngle);
                invalidate();
            } else {
                invalidate();
                mHandler.postDelayed(animRunnable, mAnimTime);
            }
        }
    };

    //刷新动画handler
    private Handler mHandler = new Handler();

    /**
     * Delay in ms before the first tick and between later ticks.
     */
    private int mAnimTime = 50;

    /** 当前UV数值 */
    private int mUVLevel;

    Context mContext;

    public UVCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViewParameter(attrs);
    }

    public UVCircleView(Context context) {
        this(context, null);

    }

    public UVCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 属性参数初始化
     */
    private void initViewParameter(AttributeSet attrs) {
        // Read by position 0 to 3: background, halo, ray and thumb, in that order; a missing one
        // stays null and is skipped when drawing. recycle returns the TypedArray to the system.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.UVCircleView);
        if (a.hasValue(0)) {
            mBGImgDrawable = a.getDrawable(0);
        }
        if (a.hasValue(1)) {
            mHaloDrawable = a.getDrawable(1);
        }
        if (a.hasValue(2)) {
            mRayDrawable = a.getDrawable(2);
        }
        if (a.hasValue(3)) {
            mThumbDrawable = a.getDrawable(3);
        }
        a.recycle();
    }

    /**
     * 当前View大小变更
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Consumed by the next onDraw, which then resizes every image to the new view bounds.
        this.mChanged = true;
    }

    /**
     * Draw 函数
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
        // Local copy, so every image in this pass sees the flag even though the field is cleared
        // at once.
        boolean changed = mChanged;
        if (changed) {
            mChanged = false;
        }
        final int centerX = w / 2;
        final int centerY = h / 2;

        if (mBGImgDrawable != null) {
            if (changed) {
                mBGImgDrawable.setBounds(0, 0, w, h);
            }
            mBGImgDrawable.draw(canvas);
        }
        // Without animation the angle goes straight to its final value.
        if (!mAnimFlag) {
            mAnimProgress = mUVLevel * spanAngle;
        }

        if (mRayDrawable != null) {
            // save/restore keep this clip to the ray, so it does not cut the halo and thumb drawn
            // after it.
            canvas.save();
            // 使用Path来确定显示区域
            RectF rect = new RectF(2, 2, w - 2, h - 2);
            // Pie slice: centre, line to the arc start, arc of mAnimProgress degrees, back to
            // centre. Canvas angles run clockwise from 3 o'clock, so -210° starts 120°
            // anticlockwise of 12 o'clock, matching the -120° rotation below; at 0° the slice is
            // empty and the ray is hidden.
            Path path = new Path();
            path.moveTo(centerX, centerY);
            path.arcTo(rect, -210, mAnimProgress);
            path.close();

            canvas.clipPath(path);
            if (changed) {
                mRayDrawable.setBounds(0, 0, w, h);
            }
            mRayDrawable.draw(canvas);
            canvas.restore();
        }
        if (mHaloDrawable != null) {
            canvas.save();
            // Turns with the ray's edge: level 15 (240°) ends at -120 + 240 = 120°, clockwise of
            // the top.
            canvas.rotate(-120 + mAnimProgress, centerX, centerY);
            if (changed) {
                mHaloDrawable.setBounds(0, 0, w, h);
            }
            mHaloDrawable.draw(canvas);
            canvas.restore();
        }
        if (mThumbDrawable != null) {
            canvas.save();
            canvas.rotate(-120 + mAnimProgress, centerX, centerY);
            if (changed) {
                mThumbDrawable.setBounds(0, 0, w, h);
            }
            mThumbDrawable.draw(canvas);
            canvas.restore();
        }

    }

    /**
     * touch event
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mPressed = true;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            mPressed = false;
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            mPressed = false;
            invalidate();
            break;
        default:
            break;
        }

        return super.onTouchEvent(event);
    }

    //////////////////////
    // public interface //
    /////////////////////
    /**
     * 设置最大刻度
     */
    public void setMaxProgress(int progress) {
        mMaxProgress = progress;
    }

    /**
     * 获取最大刻度
     *
     * @return maxProgress
     */
    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * 设置UV level
     */
    public synchronized void setUVLevel(int level, boolean flag) {
        // Restarts from 0°. The pending Runnable is removed before reposting, so repeated calls
        // never run two tick chains each adding 10° per tick.
        mAnimProgress = 0;
        mAnimFlag = flag;
        mUVLevel = level;
        if (mAnimFlag) {
            mHandler.removeCallbacks(animRunnable);
            mHandler.postDelayed(animRunnable, mAnimTime);
        } else {
            invalidate();
        }

    }
}
