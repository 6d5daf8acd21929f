/*
 * Callback that reports, as an int, whether bound device information exists.
 */
package com.zenvaza.baseadpter.provider;

public interface IBindCallBack {
    /**
     * 库中返回是否有绑定设备信息
     * @param isHasBindDevice
     */
    public void onBindInfo(int isHasBindDevice);
}
