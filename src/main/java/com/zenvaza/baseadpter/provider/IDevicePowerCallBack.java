package com.zenvaza.baseadpter.provider;

/**
 * Passed with each IHealthManager.getDevicePower call instead of being registered once.
 */
public interface IDevicePowerCallBack {

    /**
     * 查询手环电量后库中返回的回调
     * @param power
     *              手环电量
     * @param isInCharge
     *                  手环充电状态
     */
    public void onDevicePowerReceived(int power, boolean isInCharge);
}
