package com.zenvaza.baseadpter.provider;

/**
 * Set through IHealthManager.setOnDeviceStateListener. It gets raw response bytes, errors and
 * connection changes.
 */
public interface IOnDeviceStateListener {

    /**
     * 回调函数指令
     * @param datas
     *              收到的指令
     */
    public void onResponse(byte[] datas);

    /**
     *
     * @param errCode
     * @param errorInfo
     * 从库中返回错误回调
     *
     */
    public void onErrorHappen(int errCode, String errorInfo);
    /**
     * 回调函数通知Band 连接状态
     *
     * @param conectState
     */
    void onDeviceConnectionStateChanged(int conectState);
}
