package com.fd036.lidl.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fd036.lidl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical drum picker. Its value is the index of the item in the middle row; dragging moves
 * the rows and settles on the nearest item.
 */
public class WheelView extends View {

    /** Text size in dp, read at every measure and draw, so it may be set after setAdapter. */
    public int TEXT_SIZE = 24;
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private boolean colorFlag = false;
    private boolean yearFlag = false;
    private boolean hanziFontFlag = true;
    private int dataType = 0;
    /** How far the rows are dragged from rest, in pixels, less than one row. */
    private float scrollingOffset = 0;
    private float lastTouchY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The current item is kept, so a caller may clamp it before it sets a shorter adapter.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves at once and tells the changing listeners before it returns. An index out of range
     * wraps round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            invalidate();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Draws the selected row in the highlight colour. */
    public void setColor(boolean flag) {
        colorFlag = flag;
        invalidate();
    }

    /** Marks the year wheel, whose four digits are drawn a little smaller in rows of the same height. */
    public void isYear(boolean flag) {
        yearFlag = flag;
        requestLayout();
    }

    /** The wheels draw bold text unless this is turned off. */
    public void setHanziFontFlag(boolean flag) {
        hanziFontFlag = flag;
        invalidate();
    }

    /** 1: heights, the selected value shown with the cm unit; 2: weights, with the kg unit. */
    public void setDataType(int dataType) {
        this.dataType = dataType;
        requestLayout();
    }

    private String getUnit() {
        if (dataType == 1) {
            return getContext().getString(R.string.dialog_height_wheel_cm);
        } else if (dataType == 2) {
            return getContext().getString(R.string.dialog_weight_wheel_kg);
        }
        return "";
    }

    private void setTextSize() {
        paint.setTextSize(TEXT_SIZE * getResources().getDisplayMetrics().density * (yearFlag ? 0.8f : 1f));
        paint.setFakeBoldText(hanziFontFlag);
    }

    private int getItemHeight() {
        return (int) (TEXT_SIZE * getResources().getDisplayMetrics().density * 1.8f);
    }

    private String getItemText(int index) {
        int count = adapter.getItemsCount();
        if (isCyclic && count > 0) {
            index = (index % count + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setTextSize();
        int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
        int width = (int) (paint.measureText("0") * maxLength + paint.measureText(getUnit()))
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        setTextSize();
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        int selectedColor = getResources().getColor(colorFlag ? R.color.title_color : R.color.main_text_color1);
        paint.setColor(selectedColor);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            if (i == 0) {
                text += getUnit();
                paint.setColor(selectedColor);
            } else {
                paint.setColor(getResources().getColor(R.color.title_no_sel));
            }
            float baseline = centerY + i * itemHeight + scrollingOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollingOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                doScroll(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doScroll(true);
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                break;
        }
        return true;
    }

    /**
     * Turns whole rows of drag into item changes; dragging down brings the earlier items to the
     * middle. On release the wheel settles on the nearest row.
     */
    private void doScroll(boolean settle) {
        int itemHeight = getItemHeight();
        int rows = settle ? Math.round(scrollingOffset / itemHeight) : (int) (scrollingOffset / itemHeight);
        scrollingOffset = settle ? 0 : scrollingOffset - rows * itemHeight;
        int index = currentItem - rows;
        if (!isCyclic) {
            index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        }
        setCurrentItem(index);
        invalidate();
    }
}
