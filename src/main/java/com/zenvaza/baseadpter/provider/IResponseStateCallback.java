/*
 * Callback that delivers an integer response for a command sent manually to the band.
 */
package com.zenvaza.baseadpter.provider;

public interface IResponseStateCallback {

    /**
     * 客户端向手环手动发送消息回调
     *
     * @param response
     */
    public void onResponse(int response);
}
