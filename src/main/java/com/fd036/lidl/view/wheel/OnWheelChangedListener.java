package com.fd036.lidl.view.wheel;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel
 * positioned is changed
 */
public interface OnWheelChangedListener {

    /**
     * 当当前wheel位置改变时调用
     *
     * @param wheel    触摸的wheel
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
