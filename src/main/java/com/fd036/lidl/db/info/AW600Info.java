/*
 * Process-wide cache of the band's data: one lazily built instance holds the alarm list, user
 * info, goal and call/SMS note settings. Each is set through a setter that ignores null, read back
 * by a getter, and all four are cleared together by clearWhileLogout.
 */
package com.fd036.lidl.db.info;

import java.util.List;

//手环缓存
public class AW600Info {

    private static AW600Info instance;
    List<AlarmInfo> mAlarmInfos;
    private UseInfoData mUserInfoData;
    private SettingNoteInfo mSettingNoteInfoData;
    private SetGoalInfo mGoalInfoData;

    private AW600Info() {

    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot each build an
     * instance; every later call returns the same object.
     */
    public static synchronized AW600Info getInstance() {
        if (instance == null) instance = new AW600Info();
        return instance;
    }

    public void clearWhileLogout() {
        mUserInfoData = null;
        mGoalInfoData = null;
        mSettingNoteInfoData = null;

        mAlarmInfos = null;
    }

    /**
     * An empty list is stored as null, so getAlarms returns either null or a non-empty list, never
     * an empty one.
     */
    public void setAlarmListInfos(List<AlarmInfo> mAlarmInfos) {
        if (mAlarmInfos != null && mAlarmInfos.size() > 0) {
            this.mAlarmInfos = mAlarmInfos;
        } else {
            this.mAlarmInfos = null;
        }
    }

    public List<AlarmInfo> getAlarms() {
        return mAlarmInfos;
    }

    public void setUserInfoData(UseInfoData mUserInfoData) {
        if (mUserInfoData != null) this.mUserInfoData = mUserInfoData;
    }

    public UseInfoData getUserInfoData() {
        return mUserInfoData;
    }

    public void setGoalInfoData(SetGoalInfo mGoalInfoData) {
        if (mGoalInfoData != null) this.mGoalInfoData = mGoalInfoData;
    }

    public SetGoalInfo getGoalInfoData() {
        return mGoalInfoData;
    }

    public void setSetingInfoData(SettingNoteInfo mSettingNoteInfoData) {
        if (mSettingNoteInfoData != null) this.mSettingNoteInfoData = mSettingNoteInfoData;
    }

    public SettingNoteInfo getSettingNoteInfo() {
        return mSettingNoteInfoData;
    }

}
