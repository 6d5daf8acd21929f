package com.fd036.lidl.view.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted method is called when client
 * starts scrolling the wheel.
 * The onScrollingFinished method is called when client finishes
 * scrolling the wheel.
 */
public interface OnWheelScrollListener {

    /**
     * 滑动开始时调用
     *
     * @param wheel 被滑动的wheel
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滑动完成后调用
     *
     * @param wheel 被滑动的wheel
     */
    void onScrollingFinished(WheelView wheel);
}
