/*
 * Listener for synced band data. Sport and sleep lists arrive once after a sync finishes and also
 * in real time during it, and onTimeOut reports a sync that timed out.
 */
package com.zenvaza.baseadpter.provider;

import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;

import java.util.List;

public interface IOnSyncDatasListener {

    /**
     *      同步结束后返回同步数据给用户
     */
    void onResultCallBack(List<SportData> mSportDatas, List<SleepData> mSleepDatas);

    /**
     *      实时同步返回数据给用户
     */
    void onRealyResultCallBack(List<SportData> mSportDatas, List<SleepData> mSleepDatas);

    /**
     * 同步超时回调
     *
     */
    void onTimeOut();

}
