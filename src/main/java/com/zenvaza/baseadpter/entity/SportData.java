/*
 * Holds one sport sample: a timestamp in seconds, an activity type, a step count, a calorie value
 * stored in tenths and a distance. SportDataType maps activity bytes to constants through
 * parseByte, falling back to S_UNKNOWN. toString formats the time through convertUTCToUser and
 * scales the calories for display.
 */
package com.zenvaza.baseadpter.entity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SportData {

    private SportDataType type;
    /**
     * Seconds; toString multiplies by 1000 because convertUTCToUser expects milliseconds.
     */
    private long time;
    private int steps;
    /**
     * Stored in tenths: toString divides by 10, so a stored 123 prints as "12.30".
     */
    private float kCal;
    private int distance;

    public SportData() {

    }

    /**
     * Sets every field at once; the no-argument constructor leaves type null and the numbers at
     * zero.
     */
    public SportData(long time, SportDataType type, int steps, float kCal, int distance) {
        this.time = time;
        this.type = type;
        this.steps = steps;
        this.kCal = kCal;
        this.distance = distance;

    }

    public SportDataType getType() {
        return type;
    }

    public void setType(SportDataType type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }

    public void setKCal(float kCal) {
        this.kCal = kCal;
    }

    public float getKCal() {
        return kCal;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Locale.US in the DecimalFormat keeps the decimal separator a dot whatever the device
        // locale is.
        sb.append("SportData--")
                .append("time: " + convertUTCToUser(time * 1000, "yyyyMMdd HH:mm:ss") + " ")
                .append("SportData--time: " + time)
                .append(", steps:: " + steps)
                .append(", kCal: " + new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(kCal / 10f))
                .append(", distance: " + distance);


        return sb.toString();

    }

    /**
     * Takes milliseconds and formats them in the default time zone, with Locale.US so that digits
     * and month names do not vary by device language.
     */
    public static String convertUTCToUser(long mms, String template) {
        SimpleDateFormat format = new SimpleDateFormat(template, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mms);
        return format.format(calendar.getTime());
    }


    public enum SportDataType {
        S_WALK_SLOW((byte) 0x04), S_WALK_FAST((byte) 0x05), S_RUN_SLOW((byte) 0x06)
        , S_RUN_FAST((byte) 0x07), S_CLIMBING_MOUNT((byte) 0x09), S_RIDING((byte) 0x0a)
        ,S_UNKNOWN((byte)0x0f);

        private byte value;

        SportDataType(byte value) {
            this.value = value;
        }

        public byte getByte() {
            return value;
        }

        /**
         * Returns the first constant whose byte matches; 0x07 gives S_RUN_FAST, while 0x08, which
         * no constant uses, gives S_UNKNOWN.
         */
        public static SportDataType parseByte(byte b) {
            for (SportDataType t : values()) {
                if (t.value == b) return t;
            }

            return S_UNKNOWN;
        }
    }
}
