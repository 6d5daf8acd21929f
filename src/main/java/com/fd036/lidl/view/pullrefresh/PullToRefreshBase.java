package com.fd036.lidl.view.pullrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fd036.lidl.R;

/**
 * A vertical layout holding a header and a refreshable view. Pulling the refreshable view down from
 * its top brings the header into sight; released past the header's height it starts a refresh, which
 * lasts until onPullDownRefreshComplete. Only pull-down exists: the main pages never turn on pull-up
 * or scroll loading, so there is no footer.
 *
 * It also reports horizontal swipes its parent pager cannot follow (past the first or last page) as
 * onLeftGesture/onRightGesture.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        /**
         * A refresh starts. isAutoRefresh is true when startRefreshing(true) started it, false after
         * a pull by the user.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView, boolean isAutoRefresh);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

        /** A swipe to the left that the parent cannot follow. */
        void onLeftGesture();

        /** A swipe to the right that the parent cannot follow. */
        void onRightGesture();

        void onStateChanged(ILoadingLayout.State state, boolean isAutoRefresh);
    }

    /** The header follows the finger at this fraction of its travel. */
    private static final float OFFSET_RATIO = 2.5f;
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int SCROLL_DURATION = 200;

    private final T mRefreshableView;
    private final HeaderLayout mHeaderLayout;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private final Handler mHandler = new Handler();
    private OnRefreshListener<T> mRefreshListener;
    private ILoadingLayout.State mState = ILoadingLayout.State.RETURN_TOP;
    private boolean mPullRefreshEnabled = true;
    private boolean mIsAutoRefresh = false;
    private boolean mIsPulling = false;
    private float mLastMotionY;
    private float mDownX;
    private float mDownY;
    private boolean mGestureReported;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        mHeaderLayout = new HeaderLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The header sits just above the top edge; a negative scroll brings it into sight.
        setPadding(0, -mHeaderHeight, 0, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether a pull down now would start at the top of the refreshable view's content. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    /** Pull-up loading is not built (see the class comment); the pages only ever turn it off. */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
    }

    /** Loading on reaching the bottom is not built (see the class comment); the pages only ever turn it off. */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
    }

    /**
     * Starts a refresh without a pull; the caller scrolls the header into sight. The listener hears
     * of it on the next message, once the caller has finished. Does nothing while refreshing.
     */
    public void startRefreshing(final boolean isAutoRefresh) {
        if (mState == ILoadingLayout.State.REFRESHING) {
            return;
        }
        mIsAutoRefresh = isAutoRefresh;
        setState(ILoadingLayout.State.REFRESHING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this, isAutoRefresh);
                }
            }
        });
    }

    /**
     * Ends a refresh: the header goes back out of sight, then RETURN_TOP is reported.
     */
    public void onPullDownRefreshComplete() {
        if (mState == ILoadingLayout.State.REFRESHING) {
            setState(ILoadingLayout.State.RESET);
            smoothScrollTo(0);
        }
    }

    /**
     * Scrolls to newScrollY over a short animation; a negative value brings the header into sight.
     */
    public void smoothScrollTo(int newScrollY) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), newScrollY).setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getScrollY() == 0 && mState == ILoadingLayout.State.RESET) {
                    setState(ILoadingLayout.State.RETURN_TOP);
                }
            }
        });
        mScrollAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        reportHorizontalGesture(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Claims the horizontal drags the parent cannot follow, so that the pager leaves them here and
     * they are reported as gestures.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return !canParentScroll(direction) || super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPullRefreshEnabled || mState == ILoadingLayout.State.REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                mIsPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastMotionY;
                if (Math.abs(deltaY) > mTouchSlop && isReadyForPullDown()) {
                    mLastMotionY = ev.getY();
                    // A move down from the top starts a pull, and so does any move while the
                    // header is still in sight.
                    mIsPulling = deltaY > 0 || getScrollY() < 0;
                    if (mIsPulling) {
                        mIsAutoRefresh = false;
                    }
                }
                break;
            default:
                break;
        }
        return mIsPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mIsPulling) {
                    float deltaY = ev.getY() - mLastMotionY;
                    mLastMotionY = ev.getY();
                    pullHeader(deltaY / OFFSET_RATIO);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsPulling) {
                    mIsPulling = false;
                    if (mState == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                        smoothScrollTo(-mHeaderHeight);
                        startRefreshing(false);
                    } else {
                        setState(ILoadingLayout.State.RESET);
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullHeader(float delta) {
        if (delta < 0 && getScrollY() - delta >= 0) {
            // Pushed back up: the header stops out of sight.
            scrollTo(0, 0);
            setState(ILoadingLayout.State.PULL_TO_REFRESH);
            return;
        }
        scrollBy(0, -(int) delta);
        setState(Math.abs(getScrollY()) > mHeaderHeight
                ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
    }

    private void setState(ILoadingLayout.State state) {
        if (mState == state) {
            return;
        }
        mState = state;
        mHeaderLayout.setState(state);
        if (mRefreshListener != null) {
            mRefreshListener.onStateChanged(state, mIsAutoRefresh);
        }
    }

    private void reportHorizontalGesture(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mGestureReported = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mGestureReported && mRefreshListener != null) {
            float dx = ev.getX() - mDownX;
            // Mostly sideways, a few slops long, and in a direction the parent cannot scroll.
            if (Math.abs(dx) > 3 * mTouchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY)
                    && !canParentScroll(dx < 0 ? 1 : -1)) {
                mGestureReported = true;
                if (dx < 0) {
                    mRefreshListener.onLeftGesture();
                } else {
                    mRefreshListener.onRightGesture();
                }
            }
        }
    }

    private boolean canParentScroll(int direction) {
        return getParent() instanceof View && ((View) getParent()).canScrollHorizontally(direction);
    }

    /**
     * The header: a spinner while refreshing and a hint for the state.
     */
    private static class HeaderLayout extends LinearLayout implements ILoadingLayout {
        private final ProgressBar mProgressBar;
        private final TextView mHintView;

        HeaderLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setBackgroundColor(Color.WHITE);
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgressBar.setVisibility(GONE);
            addView(mProgressBar);
            mHintView = new TextView(context);
            mHintView.setTextColor(getResources().getColor(R.color.main_text_color1));
            mHintView.setText(R.string.main_pull_hint_normal);
            addView(mHintView);
        }

        @Override
        public void setState(State state) {
            mProgressBar.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
            if (state == State.RELEASE_TO_REFRESH) {
                mHintView.setText(R.string.main_pull_hint_ready);
            } else if (state == State.REFRESHING) {
                mHintView.setText(R.string.main_pull_hint_loading);
            } else {
                mHintView.setText(R.string.main_pull_hint_normal);
            }
        }
    }
}
