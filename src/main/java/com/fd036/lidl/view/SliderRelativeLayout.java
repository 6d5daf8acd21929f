package com.fd036.lidl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fd036.lidl.R;

/**
 * "Slide to start": the child slider_handle follows the finger to the right. Released at the right
 * edge it stays there and message 1 goes to the main handler; released before, it slides back.
 * mark() puts it back at the start.
 */
public class SliderRelativeLayout extends RelativeLayout {
    private View handle;
    private Handler mainHandler;
    private float downX;

    public SliderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(R.id.slider_handle);
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    public void mark() {
        handle.setTranslationX(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float end = getWidth() - getPaddingRight() - handle.getRight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX() - handle.getTranslationX();
                // only a touch on the handle starts a slide
                return event.getX() >= handle.getLeft() + handle.getTranslationX()
                        && event.getX() <= handle.getRight() + handle.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                handle.setTranslationX(Math.max(0, Math.min(end, event.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
                if (handle.getTranslationX() >= end) {
                    mainHandler.sendEmptyMessage(1);
                } else {
                    mark();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mark();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
