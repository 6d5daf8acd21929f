/*
 * One day's sleep summary: light, deep and awake durations, get-up and fall-asleep times, a sleep
 * count and the list of per-segment SleepInfo records, plus awakeTime and an isUpdate sync state.
 * It implements Parcelable to pass between Android components, but the parcel carries only the six
 * summary ints and the list.
 */
package com.fd036.lidl.db.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠每日总数据
 *
 */
public class SleepDayInfo extends BaseInfo implements Parcelable {

    private static final long serialVersionUID = 1L;
    private int awakeTime;//服务器、本地使用
    /**
     * Not written to the parcel, so a copy made through CREATOR always has 0 here, and the same
     * holds for awakeTime.
     */
    private int isUpdate;//服务器(0默认,1上传,2下载)
    private int lightDuration;
    private int deepDuration;
    private int awakeDuration;
    private int getUpTime;
    private int fallAsleepTime;
    private int daySleeps;
    /**
     * Starts as an empty list, so getListInfos returns non-null unless setListInfos is given null.
     */
    private List<SleepInfo> listInfos = new ArrayList<SleepInfo>();

    public int getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getDaySleeps() {
        return daySleeps;
    }

    public void setDaySleeps(int daySleeps) {
        this.daySleeps = daySleeps;
    }

    public List<SleepInfo> getListInfos() {
        return listInfos;
    }

    public void setListInfos(List<SleepInfo> listInfos) {
        this.listInfos = listInfos;
    }

    public int getLightDuration() {
        return lightDuration;
    }

    public void setLightDuration(int lightDuration) {
        this.lightDuration = lightDuration;
    }

    public int getDeepDuration() {
        return deepDuration;
    }

    public void setDeepDuration(int deepDuration) {
        this.deepDuration = deepDuration;
    }

    public int getAwakeDuration() {
        return awakeDuration;
    }

    public void setAwakeDuration(int awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public int getGetUpTime() {
        return getUpTime;
    }

    public void setGetUpTime(int getUpTime) {
        this.getUpTime = getUpTime;
    }

    public int getFallAsleepTime() {
        return fallAsleepTime;
    }

    public void setFallAsleepTime(int fallAsleepTime) {
        this.fallAsleepTime = fallAsleepTime;
    }

    @Override
    public String toString() {
        return "SleepDayInfo [lightDuration=" + lightDuration
                + ", deepDuration=" + deepDuration + ", awakeDuration="
                + awakeDuration + ", getUpTime=" + getUpTime
                + ", fallAsleepTime=" + fallAsleepTime + ", daySleeps="
                + daySleeps + ", listInfos=" + listInfos + "]\n "
                + "睡眠日统计："
                + getString();
    }

    /**
     * Reads the six ints and the list in the order writeToParcel writes them. BaseInfo fields are
     * not in the parcel, so the copy has the default address, time 0 and upload flag false.
     */
    public static Parcelable.Creator<SleepDayInfo> CREATOR = new Parcelable.Creator<SleepDayInfo>() {

        @Override
        public SleepDayInfo[] newArray(int size) {
            return new SleepDayInfo[size];
        }

        @Override
        public SleepDayInfo createFromParcel(Parcel source) {
            SleepDayInfo  sleep=new SleepDayInfo();

            sleep.lightDuration= source.readInt();
            sleep.deepDuration= source.readInt();
            sleep.awakeDuration= source.readInt();
            sleep.getUpTime= source.readInt();
            sleep.fallAsleepTime= source.readInt();
            sleep.daySleeps= source.readInt();
            // readArrayList returns a new ArrayList, built with SleepInfo's class loader so the
            // elements can be deserialized.
            sleep.listInfos=source.readArrayList(SleepInfo.class.getClassLoader());
            return sleep;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lightDuration);;
        dest.writeInt(deepDuration);;
        dest.writeInt(awakeDuration);
        dest.writeInt(getUpTime);
        dest.writeInt(fallAsleepTime);
        dest.writeInt(daySleeps);
        // SleepInfo is not Parcelable but is Serializable through BaseInfo, so writeList stores
        // each element through the parcel's Java serialization path.
        dest.writeList(listInfos);
    }

}
