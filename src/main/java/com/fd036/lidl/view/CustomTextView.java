package com.fd036.lidl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Describe: resize text size
 *
 */

public class CustomTextView extends TextView {
    private float cTextSize;

    public CustomTextView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

    /**
     * resize text size
     * @param text
     * @param textWidth
     */
    private void refitText(String text, int textWidth) {
        // empty text never reaches the target width, so it is skipped
        if (textWidth > 0 && !text.isEmpty()) {
            // Padding is excluded, so only the content width is matched.
            int availableWidth = textWidth - this.getPaddingLeft()
                    - this.getPaddingRight();
            TextPaint testPaint = new TextPaint(getPaint());
            float trySize = testPaint.measureText(text);
            cTextSize = getTextSize();
            boolean shrinking = trySize > availableWidth;
            // Changes the size 1px at a time until the measured width is within 5px of the
            // available width, or until it steps past the available width.
            while ((Math.abs(trySize - availableWidth) > 5f)) {
                if (trySize > availableWidth) {
                    cTextSize = cTextSize - 1f;
                } else if (trySize < availableWidth) {
                    cTextSize = cTextSize + 1f;
                }
                testPaint.setTextSize(cTextSize);
                trySize = testPaint.measureText(text);
                if ((trySize > availableWidth) != shrinking) {
                    break;
                }
            }
            // Shrinks by 7px after matching, leaving a margin so the text does not touch the
            // edges.
            if (getTextSize() != cTextSize - 7f) {
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, cTextSize - 7f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refits on every draw, so the size follows the current width and text.
        refitText(getText().toString(), getWidth());
    }
}
