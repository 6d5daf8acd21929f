/*
 * Callback invoked with no arguments when the band asks to find the phone.
 */
package com.zenvaza.baseadpter.provider;

public interface IFindPhoneCallBack {

    /**
     * 查询手机回调
     */
    public void onBandCallPhone();
}
