/*
 * Listener that receives an integer code together with a UVInfo result.
 */
package com.zenvaza.baseadpter.provider;

import com.zenvaza.baseadpter.entity.UVInfo;

public interface IOnUVDatasListener {
    public void onResult(int mCode, UVInfo mUVInfo);
}
