/*
 * Draws a rounded-rectangle upgrade button whose look is chosen by the current step in mStep, one
 * of six step constants. onDraw stores the view size and then calls the matching show method, and
 * each show method draws the background and then one of the text helpers. All drawing goes through
 * the shared mRingPaint, so every helper sets its colour, style and size before it draws. Touch
 * events move the step between NORMAL and PRESSED and report taps to the listener. Callers move
 * the button into the upgrade steps through the public setters, each of which calls invalidate.
 */
package com.fd036.lidl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.fd036.lidl.R;

/**
 * Describe:custom progress bar
 *
 */
public class ButtonProgressView extends View {

    /**
     * Step values held by mStep and matched in onDraw and onTouchEvent; PRESSED, SUCCESS or FIALED
     * is also passed to the listener as the tap status.
     */
    public final static int  NORMAL          = 1;  // normal initialize state
    public final static int  PRESSED         = 2;  // pressing state
    public final static int  REDADY_UPGRADE  = 3;  // ready for upgrade state
    public final static int  UPGRADING       = 4;  // upgrading state
    public final static int  SUCCESS         = 5;  // upgrade success state
    public final static int  FIALED          = 6;  // upgrade failed state


    private static String TAG = "ButtonProgressView";

    /**
     * Upgrade percentage; setProgress keeps it within 0 to 100, and a press from NORMAL resets it
     * to 0.
     */
    private int mProgress;
    private Paint mRingPaint;           // paint for drawing the rounded button and its progress fill
    boolean mPressed = false;
    /**
     * Set on each onDraw; onTouchEvent checks its bounds against the size from the latest draw.
     */
    int ViewWidth;
    int ViewHeight;
    /**
     * Inset applied to every rectangle drawn on each side of the view.
     */
    int margin;
    int mRingW = 1;
    /**
     * Right edge of the filled part, computed in showUpgrading on each draw.
     */
    int upgradingRightX = 0;
    int upgradingRightY = 0;
    Context mContext;

    /**
     * Starts at NORMAL, so the first draw shows the one-key upgrade text.
     */
    private int mStep = 1;

    public ButtonProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViewParameter(attrs);
    }


    public ButtonProgressView(Context context){
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }


    private void initViewParameter(AttributeSet attrs){
        mRingPaint = new Paint();
        margin     = ConvertUtils.dip2px(mContext,0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }



    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Cached before the switch because the text helpers and the touch checks read these fields
        // and not getWidth.
        ViewWidth          = getWidth();
        ViewHeight         = getHeight();

        // A step outside the six constants matches no case, so nothing is drawn.
        switch (mStep){
            case NORMAL:
                showNormal(canvas);
                break;
            case PRESSED:
                showPressed(canvas);
                break;
            case REDADY_UPGRADE:
                showReadyUpgrade(canvas);
                break;
            case UPGRADING:
                showUpgrading(canvas);
                break;
            case SUCCESS:
                showSuccessful(canvas);
                break;
            case FIALED:
                showFailed(canvas);
                break;

        }
    }


    /**
     * Centres the text by subtracting half its measured width; for a width of 300 and text 80px
     * wide, x = 150 - 40 = 110. The baseline sits a quarter of the font height below the middle.
     */
    private void drawOneKeyUpgradeText(Canvas canvas){
        mRingPaint.setColor(0xb0000000);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setTextSize(ConvertUtils.dip2px(mContext,16));
        int offset = (int) mRingPaint.measureText(mContext.getString(R.string.upgrade_pop_onekey));
        canvas.drawText(mContext.getString(R.string.upgrade_pop_onekey), ViewWidth / 2 - offset / 2, ViewHeight / 2 + getFontHeight() / 4, mRingPaint);
    }

    /**
     * Right-aligns the percentage with a 16dp gap; if 16dp is 48px, a width of 300 and "45%"
     * measuring 40 give x = 300 - 40 - 48 = 212.
     */
    private void drawProgressText(Canvas canvas,int step){
        mRingPaint.setColor(0xb0000000);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setTextSize(ConvertUtils.dip2px(mContext,16));
        int offset = (int) mRingPaint.measureText(step + "%");
        canvas.drawText(step + "%",ViewWidth - offset - ConvertUtils.dip2px(mContext,16), ViewHeight / 2 + getFontHeight() / 4, mRingPaint);
    }

    private void drawSureText(Canvas canvas){
        mRingPaint.setColor(0xb0000000);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setTextSize(ConvertUtils.dip2px(mContext,16));
        int offset = (int) mRingPaint.measureText(mContext.getString(R.string.btn_sure_text));
        canvas.drawText(mContext.getString(R.string.btn_sure_text), ViewWidth / 2 - offset / 2, ViewHeight / 2 + getFontHeight() / 4, mRingPaint);
    }



    private void showNormal(Canvas canvas){
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(0xfff2f2f2);
        mRingPaint.setStrokeWidth(mRingW);
        canvas.drawRoundRect(new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin), 30, 30, mRingPaint);

        drawOneKeyUpgradeText(canvas);
    }

    /**
     * Draws the same as showNormal, so a press from NORMAL does not change what is shown.
     */
    private void showPressed(Canvas canvas){
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(0xfff2f2f2);
        mRingPaint.setStrokeWidth(mRingW);
        canvas.drawRoundRect(new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin), 30, 30, mRingPaint);

        drawOneKeyUpgradeText(canvas);
    }
    private void showReadyUpgrade(Canvas canvas){
        // prepare upgrade
        mRingPaint.setAntiAlias(true);
        // Outline only, since no progress is filled yet; the text shows 0%.
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(0xfff2f2f2);
        mRingPaint.setStrokeWidth(mRingW);
        canvas.drawRoundRect(new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin), 30, 30, mRingPaint);

        drawProgressText(canvas,0);
    }

    private void showUpgrading(Canvas canvas){
        // upgrading
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(0xfff2f2f2);
        mRingPaint.setStrokeWidth(mRingW);
        canvas.drawRoundRect(new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin), 30, 30, mRingPaint);

        if(mProgress < 100){
            // The fill always starts at 2% of the width so the rounded end stays visible at 0.
            // The rest of the width is scaled by progress before dividing, so 99 nearly fills the
            // track.
            upgradingRightX = margin + (((ViewWidth - margin * 2) * 2) / 100) +
                      (((ViewWidth - margin * 2) - (((ViewWidth - margin * 2) * 2) / 100)) * mProgress) / 100;
        }else{
            // At 100 the fill is set to the full width directly.
            upgradingRightX = ViewWidth - margin;
        }
        // With margin 0 and width 200 the base is 4, so progress 50 gives 4 + (196 * 50) / 100 =
        // 102.
        RectF oval = new RectF(margin, margin, upgradingRightX, ViewHeight - margin);
        // The style changes to FILL only after the outline is drawn, so the fill covers the left
        // part of the outlined track.
        mRingPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(oval, 30, 30, mRingPaint);

        drawProgressText(canvas,mProgress);
    }

    private void showSuccessful(Canvas canvas){
        // upgrading success
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(0xfff2f2f2);
        mRingPaint.setStrokeWidth(mRingW);
        canvas.drawRoundRect(new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin), 30, 30, mRingPaint);

        drawSureText(canvas);
    }

    /**
     * Draws the same as showSuccessful; the two steps differ only in the status sent to the
     * listener on a tap.
     */
    private void showFailed(Canvas canvas){
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(0xfff2f2f2);
        mRingPaint.setStrokeWidth(mRingW);
        canvas.drawRoundRect(new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin), 30, 30, mRingPaint);

        drawSureText(canvas);
    }


    /**
     * Does not redraw on its own; each caller calls invalidate after it.
     */
    private void setStep(int currentStep){
        mStep = currentStep;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int ev   = event.getAction();
        float x  = event.getX();
        float y  = event.getY();

        switch(ev){
            // Acts only in NORMAL; returning true keeps the view receiving the rest of the
            // gesture, including ACTION_UP.
            case MotionEvent.ACTION_DOWN:
                if(mStep == NORMAL){
                    mProgress = 0;
                    setStep(PRESSED);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release inside the view only notifies the listener; the step stays PRESSED
                // until a setter changes it.
                if(mStep == PRESSED && x > 0 && x < ViewWidth && y > 0 && y < ViewHeight){
                    if(listner != null){
                        listner.onClickEvent(PRESSED);
                    }
                }else if(mStep == PRESSED){
                    setStep(NORMAL);
                    invalidate();
                }else if(mStep == UPGRADING) {
                    return true;
                }else if((mStep == SUCCESS || mStep == FIALED ) && (x > 0 && x < ViewWidth && y > 0 && y < ViewHeight)){
                    if(listner != null){
                        listner.onClickEvent(mStep);
                    }
                }else if (mStep == SUCCESS || mStep == FIALED){
                    setStep(NORMAL);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return true;
    }

    /**
     * @param step current progress
     */
    public void setProgress(int step){
        // Clamps the input, so 120 becomes 100 and -5 becomes 0; any call also switches the step
        // to UPGRADING.
        if(step < 0){
            step = 0;
        }
        if(step > 100){
            step = 100;
        }
        mProgress = step;
        setStep(UPGRADING);
        invalidate();
    }

    public void setUpgradeReady(){
        setStep(REDADY_UPGRADE);
        invalidate();
    }
    public void setUpgradeSuccess(){
        setStep(SUCCESS);
        invalidate();
    }

    public void setUpgradeFailed(){
        setStep(FIALED);
        invalidate();
    }

    public int getProgress(){
        return mProgress;
    }

    /**
     * Null until setOnClickListner is called; each use checks for null first.
     */
    IOnClickListner listner;
    public interface IOnClickListner{
        void onClickEvent(int status);
    }

    public void setOnClickListner(IOnClickListner listner){
        this.listner = listner;
    }

    /**
     * Builds a separate Paint at the same 16dp text size. Because top is negative, descent - top
     * gives the full line height, which is rounded up and increased by 2.
     */
    public  int  getFontHeight(){
        Paint paint = new Paint();
        paint.setTextSize(ConvertUtils.dip2px(mContext,16));

        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }
}
