/*
 * Wraps each adapter row in a MenuRow that holds the content plus a strip of menu buttons to its
 * right, and drives those rows from dispatchTouchEvent. A down picks the touched row and may close
 * an open menu. The first move past the touch slop chooses between swiping that row by scrolling
 * it and letting the list scroll. The release snaps the row open or shut. mOpenRow records the one
 * open row and is shared by the touch code, MenuRow.close and setAdapter, while onTouchEvent
 * reports a tap only if mTapping has held since the down.
 */
package com.fd036.lidl.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows swipe left to open a menu that a SwipeMenuCreator fills. A touch outside
 * the open menu closes it. A tap on a row reaches OnItemClickListener even though the row holds a
 * focusable child (which stops AdapterView's own item clicks); the child keeps its own touches.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Receives the row's adapter position, the menu its creator filled, and the button's index in
     * that menu.
     */
    public interface OnMenuItemClickListener {
        /** Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Told the adapter position of a tapped row; the list never reads the returned value, and
     * setOnItemClickListener below overloads ListView's own setter rather than replacing it.
     */
    public interface OnItemClickListener {
        boolean onItemClick(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * How far in pixels a finger may move, scaled for the screen, before a touch stops counting as
     * a tap.
     */
    private final int mTouchSlop;
    /**
     * Where the gesture went down; mDownX is moved to the point where a swipe starts so the row
     * follows the finger from there.
     */
    private float mDownX, mDownY;
    /**
     * The row's scrollX when the swipe began, so a row that is already open is dragged on from its
     * open position rather than from zero.
     */
    private int mStartScroll;
    /**
     * The row under the down, or null when the down hit no MenuRow, which can then not be swiped.
     */
    private MenuRow mTouchRow;
    /**
     * The row whose menu is open, or null; at most one is recorded.
     */
    private MenuRow mOpenRow;
    /**
     * mTapping means the gesture may still be a tap, mSwiping that it drags mTouchRow, and
     * mClosing that its down closed a menu so the rest of it is swallowed.
     */
    private boolean mTapping, mSwiping, mClosing;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Each row is wrapped with its menu; the adapter's observers are its own, so its notifyDataSetChanged refreshes the list. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Dropping the record keeps a row of the old adapter from being treated as open
        // afterwards.
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Read before the switch clears the flags, so the up or cancel that ends a swipe or a
        // close is still consumed.
        boolean ours = mSwiping || mClosing;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                // Position minus first visible gives the child index, e.g. position 12 with first
                // visible 10 is child 2.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
                // A down closes the open menu if it lands in another row, or in the open row left
                // of where the menu starts on screen (width minus scrollX); e.g. a 1080 px row
                // scrolled 300 px shows its menu from x 780, so a down at 900 is on a button and
                // goes on.
                mClosing = mOpenRow != null && (mOpenRow != mTouchRow || mDownX < mOpenRow.getWidth() - mOpenRow.getScrollX());
                mTapping = !mClosing;
                if (mClosing) {
                    // The down is consumed, so no child sees the gesture that closed the menu.
                    mOpenRow.close();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
                if (mTapping && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    // The first move past the slop decides: sideways swipes the row, else the list scrolls.
                    mTapping = false;
                    // Needs a row under the down and a mostly sideways move; a vertical move
                    // leaves mSwiping false and the events go on to ListView.
                    if (mTouchRow != null && Math.abs(dx) > Math.abs(dy)) {
                        mSwiping = true;
                        mStartScroll = mTouchRow.getScrollX();
                        // Restarting from here keeps the row from jumping by the slop distance.
                        mDownX = ev.getX();
                        // A cancel copy ends ListView's own handling of the gesture, such as a
                        // pressed row or a child's pending click, before this code takes the
                        // remaining events.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mSwiping) {
                    // Moving left increases x; e.g. scroll 0 at start, swipe start at x 500,
                    // finger now at 380, gives x 120.
                    int x = mStartScroll + (int) (mDownX - ev.getX());
                    // Clamped between the rest position and the full menu width.
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.menuView.getWidth(), x)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    // Released past half the menu width it stays open, else it closes.
                    boolean open = mTouchRow.getScrollX() * 2 > mTouchRow.menuView.getWidth();
                    mTouchRow.scrollTo(open ? mTouchRow.menuView.getWidth() : 0, 0);
                    // Only the swiped row can be open here, because a down anywhere else already
                    // closed any open row.
                    mOpenRow = open ? mTouchRow : null;
                }
                // Cleared at the end of every gesture; mTapping is left set because onTouchEvent
                // sees this up only after the switch.
                mSwiping = false;
                mClosing = false;
                break;
        }
        // Gestures handled here are consumed and never reach ListView; all others go on, so list
        // scrolling and taps on a row's children work as usual.
        return ours || mSwiping || mClosing || super.dispatchTouchEvent(ev);
    }

    /** Reached only by touches that no child of the row took, so a tap here is a tap on the row. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // mTapping still holds only if the finger never passed the slop and the down did not close
        // a menu.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTapping && mOnItemClickListener != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION) {
                mOnItemClickListener.onItemClick(position);
            }
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view at the list's width, and its menu laid out to the right of it. */
    private class MenuRow extends ViewGroup {
        final View content;
        final LinearLayout menuView;
        /**
         * The adapter position this row shows, set on every bind and read by the menu buttons when
         * clicked.
         */
        int position;

        MenuRow(View content, final SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            menuView = new LinearLayout(getContext());
            // One TextView per item in the creator's order, so index i matches the item's place in
            // menu.items.
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView tv = new TextView(getContext());
                tv.setBackground(item.background);
                tv.setText(item.title);
                tv.setTextSize(item.titleSize);
                tv.setTextColor(item.titleColor);
                tv.setGravity(Gravity.CENTER);
                // Copied into a final local so each button's listener keeps its own index.
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is read at click time, so a recycled row reports the item it
                        // now shows.
                        if (mOnMenuItemClickListener == null || !mOnMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            close();
                        }
                    }
                });
                menuView.addView(tv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(menuView);
        }

        /**
         * Snaps back with no animation, and clears mOpenRow only if it records this row, so
         * closing a recycled row leaves any other open row recorded.
         */
        void close() {
            scrollTo(0, 0);
            if (mOpenRow == this) {
                mOpenRow = null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A fixed height in the content's layout params is used exactly; negative values
            // (match or wrap) let the content choose its height.
            int contentHeight = content.getLayoutParams().height;
            content.measure(widthMeasureSpec, contentHeight >= 0
                    ? MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            // The buttons set the menu's width, but its height is forced to the content's, so the
            // buttons fill the row's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Only the content width is reported, so the menu lies outside the row's bounds and
            // shows only when the row scrolls left.
            setMeasuredDimension(content.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = content.getMeasuredWidth(), height = content.getMeasuredHeight();
            content.layout(0, 0, width, height);
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            // The inner adapter gets the old content view back so it can recycle it.
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            // A new row, with a new menu from the creator, is built only when nothing was recycled
            // or the inner adapter returned a different view.
            if (row == null || row.content != content) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            }
            row.position = position;
            // Every bound row starts closed, so an open row that is recycled does not show its
            // menu on another item.
            row.close();
            return row;
        }

        /**
         * The remaining methods pass straight through, so counts, ids, view types and enabled
         * states are the inner adapter's own.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
