/*
 * Callback invoked with no arguments when a photo-taking command arrives.
 */
package com.zenvaza.baseadpter.provider;

public interface ICameraStatusCallBack {
    /**
     * 访问库中返回收到拍照指令
     */
    public void onShot();
}
