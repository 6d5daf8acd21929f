/*
 * Holds one sleep sample: a timestamp in seconds plus either a raw integer value or a stage from
 * SleepDataType, depending on which constructor is used. SleepDataType maps stage bytes to
 * constants through parseByte, and toString renders the time through convertUTCToUser.
 */
package com.zenvaza.baseadpter.entity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SleepData {

    /**
     * Seconds, not milliseconds: toString multiplies by 1000 before formatting.
     */
    private long time;
    private int sleepData;
    private SleepDataType sleepDataType;

    public SleepData(){}
    /**
     * Leaves sleepDataType null, so toString prints "sleepDataType: null" for samples built this
     * way.
     */
    public SleepData(long time, int sleepData) {
        this.time = time;
        this.sleepData = sleepData;
    }


    /**
     * Leaves sleepData at 0; the stage alone describes the sample.
     */
    public SleepData(long time, SleepDataType sleepDataType) {
        this.time = time;
        this.sleepDataType = sleepDataType;
    }


    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setSleepData(int sleepData) {
        this.sleepData = sleepData;
    }

    public int getSleepData() {
        return sleepData;
    }

    public void setSleepDataType(SleepDataType sleepDataType) {
        this.sleepDataType = sleepDataType;
    }

    public SleepDataType getSleepDataType() {
        return sleepDataType;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Prints the time twice, once formatted and once as raw seconds, so both can be checked
        // side by side.
        sb.append("SleepData--")
                .append("time: " + convertUTCToUser(time*1000, "yyyyMMdd HH:mm:ss") + "  ")
                .append("SleepData--time: " + time)
                .append(", sleepDataType: " + sleepDataType);

        return sb.toString();

    }

    /**
     * Takes milliseconds and formats them in the default time zone; with time zone UTC, mms 0 and
     * "yyyyMMdd HH:mm:ss" give "19700101 00:00:00".
     */
    public static String convertUTCToUser(long mms, String template) {
        SimpleDateFormat format = new SimpleDateFormat(template, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mms);
        return format.format(calendar.getTime());
    }

    public enum SleepDataType {
        S_SLEEP_SHALLOW((byte)0x0b), S_SLEEP_DEEP((byte)0x0c), S_SLEEP_AWAKE((byte)0x0d)
        ,S_UNKNOWN((byte)0x0f);

        private byte value;

        SleepDataType(byte value) {
            this.value = value;
        }

        public byte getByte() {
            return value;
        }

        /**
         * Linear scan over the constants; 0x0c gives S_SLEEP_DEEP, while a byte with no match,
         * such as 0x01, falls back to S_UNKNOWN instead of null.
         */
        public static SleepDataType parseByte(byte b) {
            for (SleepDataType t : values()) {
                if (t.value == b) return t;
            }

            return S_UNKNOWN;
        }
    }
}
