/*
 * Callback through which a band version string is delivered to its listener.
 */
package com.zenvaza.baseadpter.provider;

public interface IBandVersionCallBack {
    public void onBandVersionCallBack(String version);
}
