/*
 * Callback that delivers a received signal strength value as an int.
 */
package com.zenvaza.baseadpter.provider;

public interface IRSSICallBack {

    /**
     * 后台手环返回的RSSI回调
     * @param rssi
     */
    public void onRssiReceived(int rssi);
}
