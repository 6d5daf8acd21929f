package com.fd036.lidl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular seek bar whose position is set by touch.
 */
public class CircleSeekBar extends View {
    // the color of the progress bar while moving
    private int    mSportColor = 0xff0079b7;

    private int mRingWidth = 30;
    // the paint of the progress bar
    private Paint mRingPaint = null;
    // the max progress bar of the upgrade progress
    private int mMaxProgress = 100;
    // the real time progress bar
    private float mAnimProgress = 0.0f;
    // true: move by animator; false: as pressed on the progress bar controlled by TouchEvent
    private boolean mAnimFill = true;
    // check the size of the progress bar while changed
    private boolean mChanged = false;

    private float angle =0.00f;

    private boolean up =true;
    //if true the progressbar is moved(swiped) flase no
    private boolean isMoving =false;

    float lastDegress=0;
    public CircleSeekBar(Context context){
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }
    public CircleSeekBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        mContext = context ;

        initViewParameter(attrs);
    }

    Context mContext;

    /**
     * initialization
     * @param attrs
     */
    private void initViewParameter(AttributeSet attrs){
        mRingPaint     = new Paint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        mChanged       = true;
    }

    private  final static int ANIM_INVALID_TIME = 50;
    private  int mAnimTime = ANIM_INVALID_TIME;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width         = getWidth();
        int height        = getHeight();

        if(mChanged){
            mChanged   = false;
        }

        int xCenter = width / 2;
        int yCenter = height / 2;


        // The ring stroke scales with the width: width 500 gives mRingWidth 20, so the strokes are
        // 4px wide.
        mRingWidth =(int) (width*0.04) ;


        // inner reference circle
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setShader(null);
        circlePaint.setStrokeWidth((float) (mRingWidth*0.2));

        circlePaint.setStyle(Paint.Style.STROKE);

        int progresColor = 0xff808080;
        circlePaint.setColor(progresColor);

        // The arc radius is 46% of the width: width 500 gives 460 / 2 = 230.
        int startRound =(int) (width*0.92);
        int circleRadius=startRound/2;

        // Inner radius is circleRadius - 1.6 * mRingWidth, for example 230 - 32 = 198.
        canvas.drawCircle(xCenter, yCenter, (float) ((circleRadius) - (mRingWidth*1.8)
                + (mRingWidth*0.2)), circlePaint);

        Paint progresPaint = new Paint();
        progresPaint.setAntiAlias(true);
        //ponter width
        progresPaint.setStrokeWidth((float) (mRingWidth*0.2));
        progresPaint.setStyle(Paint.Style.STROKE);
        // background color of the progress ring
        int mCircleLine =0xfff7f7f7;
        progresPaint.setColor(mCircleLine);
        // The rect is centred on (xCenter, yCenter), so the arcs line up with the inner circle.
        // A start of -86 puts the zero point 4 degrees clockwise of the top.
        canvas.drawArc(new RectF(xCenter - circleRadius,yCenter - circleRadius,xCenter + circleRadius,yCenter + circleRadius),-86,360,false,progresPaint);

        {
            mRingPaint.setAntiAlias(true);

            mRingPaint.setStrokeWidth((float) (mRingWidth*0.2));

            mRingPaint.setStyle(Paint.Style.STROKE);

             progresColor = mSportColor;
            mRingPaint.setColor(progresColor);

            canvas.drawArc(new RectF(xCenter - circleRadius,yCenter - circleRadius,xCenter + circleRadius,yCenter + circleRadius),-86,angle,false,mRingPaint);

            // position of the knob at the end of the progress arc
            float productoCartesiano = (float) (xCenter + Math.sin(Math.toRadians(angle + 4.0f)) * circleRadius);
            float productoCartesiano2 = (float) (yCenter - circleRadius * Math.cos(Math.toRadians(angle + 4.0f)));

            mRingPaint.setStyle(Paint.Style.FILL);
            mRingPaint.setColor(mSportColor);

            float radius=(mRingWidth*0.4f)/2;

                 canvas.drawCircle(productoCartesiano,productoCartesiano2,radius,mRingPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action)
        {
            case (MotionEvent.ACTION_DOWN) :
                moved(x,y);
                break;
            case (MotionEvent.ACTION_UP) :
                isMoving=false;
                break;
            case (MotionEvent.ACTION_MOVE) :
                isMoving =true;
                moved(x,y);


                break;
            case (MotionEvent.ACTION_CANCEL) :
                break;
            default :
                break;
        }
        // View still handles the event, but it is always consumed so MOVE events keep arriving.
        super.onTouchEvent(event);
        return true;
    }

    private void moved( float x,float y){
        float sqrt = (float)Math.sqrt( Math.pow((x - getWidth()/2),2)  + Math.pow((y - getHeight()/2),2));

        // Only touches in a band from width/2 - 100 px to width/2 + 200 px from the centre move
        // the arc; other touches just redraw.
        if(sqrt<getWidth()/2+200 && sqrt>getWidth()/2-100) {

            // atan2(dx, -dy) gives degrees clockwise from the top in (-180, 180]. Adding 360 and
            // then taking % 360 maps that to [0, 360).
            double newAngle = (float) (Math.toDegrees(Math.atan2((double) (x - getWidth() / 2), (double) ((getHeight() / 2 - y)))) + 360);

            float currentDegress= (float) (newAngle % 360.0);

            // The ends are pinned to 1 and 359 so the arc never collapses to zero or closes into a
            // full ring.
            if(currentDegress<2.0){
                currentDegress=1.0f;
            }
            if(currentDegress>355){
                currentDegress=359;
            }

            // While swiping, a jump of more than 50 degrees is treated as crossing the top. The
            // last value is kept, or snapped to 1 or 359 when it was near an end. A fresh DOWN has
            // isMoving false, so a tap can jump anywhere.
            boolean outOfLimit =isOutOfLimit(lastDegress,currentDegress);
            if(outOfLimit){
                //maintain last state
                currentDegress=lastDegress;

                //if user crosses  0+-10 stabilish the value for the user in low scale
                if(currentDegress<10){

                    //stabilish the value for the user
                    currentDegress=1.0f;
                    lastDegress=1.0f;
                }else  if(currentDegress>350){
                    //stabilish the value for the user
                    currentDegress=359.0f;
                    lastDegress=359.0f;
                }
            }
            else {
                //si no cruza el umbral permite el cambio normal
                lastDegress = currentDegress;
            }


            setAngle(currentDegress);
            invalidate();


        }else{
            invalidate();
        }
    }

    // a jump of more than 50 degrees while swiping is rejected
    private boolean isOutOfLimit(float lastDegress, float currentDegress) {
        if (isMoving) {
            float dif = lastDegress - currentDegress;
            if (dif > 50 || dif < -50) {
                return true;
            }
        }
        return false;
    }

    // aqui se puede desplazar la linea del progreso sin animacion
    public void setAngle(float progress) {
        angle = progress;

        // Degrees map to progress over 356: 178 degrees with max 100 gives 50, while 359 gives
        // about 100.8, which setProgress clamps to max.
        float progreesFactor = progress/356f;
        progreesFactor = progreesFactor*100f;

        float finalPorcentaje = progreesFactor/100f;
        progress = finalPorcentaje * getMaxProgress();

        setProgress(progress , angle , false);

    }

    /**
     * set the max progress (also the max value after convert degrees to temperature)
     * @param max The max progress
     */
    public void setMaxProgress(int max){
        mMaxProgress   = max;
    }
    /**
     * get the max progress (also the max value after convert degrees to temperature)
     * @return The max progress
     */
    public int getMaxProgress(){
        return mMaxProgress;
    }

    /**
     * set the angle of the progress arc
     * @param a The angle in degrees
     */
    public synchronized void setProgress(float a) {
        // Moves the arc directly; mProgress is not updated and the listener is not notified.
        angle = a;
        invalidate();
    }


    private float mProgress;
    private Handler mHandler = new Handler();
    public synchronized void setProgress(float progress, float angle, boolean fill){
        mAnimProgress  = 0.0f;
        mAnimFill      = fill;
        mProgress = progress;
        if(mProgress > mMaxProgress ){
            mProgress = mMaxProgress;
        }
        if(mAnimFill){
            final int percent = (int) (100 * mProgress / mMaxProgress);
            final float tickAngle = angle;
            mHandler.removeCallbacksAndMessages(null);
            mAnimTime            = getAnimTime(percent);
            // Each tick adds 3 to mAnimProgress and reschedules itself until it passes mProgress.
            // The listener receives the same angle on every tick.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimProgress += 3.0f;
                    if (mAnimProgress > mProgress) {
                        mAnimProgress = mProgress;
                        invalidate();
                    } else {
                        invalidate();
                        mHandler.postDelayed(this, mAnimTime);
                    }
                    if (listner != null) {
                        listner.OnProgressChanger (tickAngle);
                    }
                }
            }, mAnimTime);
        }else{
            // Non-animated path, used by setAngle: the listener gets the angle at once.
            if (listner != null) {
                listner.OnProgressChanger(angle);
            }
            invalidate();
        }
    }

    /**
     * get the progress
     * @return The progress
     */
    public float getProgress(){
        return mProgress;
    }

    @Deprecated
    public void setLayerType(int layerType) {

    }


    public void setBGDrawable(Drawable drawable){

        invalidate();
    }

    public void setPressedBGDrawable(Drawable drawable){

        invalidate();
    }

    OnProgressChangerListner listner;
    public interface OnProgressChangerListner {
        public void OnProgressChanger(float x);
    }

    public void setOnProgressChangerListner(OnProgressChangerListner listner) {
        this.listner = listner;
    }


    /**
     * Tick delay in ms by target percent: up to 10 gives 100, up to 20 gives 80, up to 50 gives
     * 50, up to 80 gives 30, and above that 10, so larger targets animate faster.
     */
    private int getAnimTime(int progress){
        if(progress <= 10){
            return 100;
        } else if(progress <= 20 ){
            return 80;
        } else if(progress <= 50 ){
            return 50;
        } else if(progress <= 80){
            return 30;
        } else {
            return 10;
        }
    }


}
