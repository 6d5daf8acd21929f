/*
 * Monthly sleep statistics: three int arrays for total, deep and light sleep and a single average,
 * on top of BaseInfo.
 */
package com.fd036.lidl.db.info;

import java.util.Arrays;

//睡眠月数据统计 【服务器使用】
public class SleepMonthInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;
    /**
     * The setters store the caller's array itself and the getters hand that same array back, so a
     * change made through either reference shows in the other.
     */
    private int[] sleepTime;
    private int[] deepSleepTime;
    private int[] lightSleepTime;
    private int aveSleepTime;

    public int getAveSleepTime() {
        return aveSleepTime;
    }

    public int[] getLightSleepTime() {
        return lightSleepTime;
    }

    public int[] getDeepSleepTime() {
        return deepSleepTime;
    }

    public int[] getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int[] sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setDeepSleepTime(int[] deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public void setLightSleepTime(int[] lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    public void setAveSleepTime(int aveSleepTime) {
        this.aveSleepTime = aveSleepTime;
    }

    @Override
    public String toString() {
        // Prints only the total-sleep array, the average and the time; the deep and light arrays
        // are left out.
        return 	"SleepMonthInfo [sleepTime=" + Arrays.toString(sleepTime)
                + ", aveSleepTime=" + aveSleepTime + ", Time = "+getTime()+"]";
    }
}
