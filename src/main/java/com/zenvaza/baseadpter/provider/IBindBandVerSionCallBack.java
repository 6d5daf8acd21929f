/*
 * Callback that receives the band version string reported after binding.
 */
package com.zenvaza.baseadpter.provider;

public interface IBindBandVerSionCallBack {

    /**
     * 访问库中绑定手环后返回的手环版本号
     * @param mVersion
     */
    public void onBindBandVersionCallBack(String mVersion);
}
