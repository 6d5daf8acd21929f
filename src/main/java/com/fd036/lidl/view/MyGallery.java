package com.fd036.lidl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * The day picker of the sport and sleep detail pages: a Gallery of whole day pages. Each page is as
 * large as the gallery, and a fling moves one day only.
 */
public class MyGallery extends Gallery {

    /** The day shown when the gesture began; a fling moves one day from it. */
    private int downPosition;

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The day pages are inflated without a parent, so they take this size: the whole gallery. */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        downPosition = getSelectedItemPosition();
        return super.onDown(e);
    }

    /** At either end nothing moves, and the page slides back when the finger lifts. */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int position = downPosition + (velocityX > 0 ? -1 : 1);
        if (position >= 0 && position < getCount()) {
            setSelection(position, true);
        }
        return true;
    }
}
