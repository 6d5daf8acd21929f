/*
 * Draws a spinner: a thin ring outline with a filled ball that travels clockwise around it. Each
 * onDraw posts the runnable 10 ms later, and the runnable advances the angle by 6 degrees and
 * invalidates, which triggers the next onDraw, so the loop keeps running as long as the view keeps
 * being drawn.
 */
package com.zenvaza.basecomm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {

    private static String TAG = "LoadingView";
    static final boolean mDebug = false;

    Context mContext;
    private int mColor = 0xffe0e0e0;
    private Paint mPaint;

    public LoadingView(Context context) {
        this(context, null);
    }

    private int mProgress =0;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * view, normally the UI thread.
     */
    private Handler mHandler =new Handler();
    private Runnable runnable =new Runnable() {
        @Override
        public void run() {
            // Angle in degrees: it climbs by 6 up to 360, and the next step (366) resets it to 0,
            // so one lap takes 61 ticks.
            mProgress+=6;
            if (mProgress<=360)
            {
            }else{
                mProgress=0;
            }
            invalidate();
        }
    };


    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        initViewParameter(attrs);
    }

    private void initViewParameter(AttributeSet attrs) {
        mPaint = new Paint();
    }

    /**
     * No invalidate here; the new color appears at the next frame drawn.
     */
    public void setLoadingColor(int paramColor) {
        mColor = paramColor;
    }



    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        int x = canvasWidth / 2;
        int y = canvasHeight / 2;
        // Sizes depend on the width only: a 100-pixel-wide view gives center x 50, ring radius 40
        // and ball radius 7.
        int circleRadius = (int) (0.80 * x);
        int waterBallRadius = (int) (0.15 * x);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE); // 设置圆环
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(2);
        canvas.drawCircle(x, y, circleRadius, mPaint);

        // Angle 0 puts the ball at the top of the ring and 90 at its right side, so a growing
        // angle moves it clockwise on screen.
        float ball_y =(float)(y- circleRadius*Math.cos(Math.toRadians(mProgress)));
        float ball_x =(float)(x+ circleRadius*Math.sin(Math.toRadians(mProgress)));

        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(ball_x, ball_y, waterBallRadius, mPaint);

        mHandler.postDelayed(runnable, 10);


    }

}
