/*
 * Record for a full data query over a time range: start and end times and a ValueType saying which
 * kind of data, plus step, calorie and distance totals. ValueType maps that kind to and from a
 * one-byte code.
 */
package com.fd036.lidl.db.info;

/**
 * 全查数据
 *
 */
public class CheckAllInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;
    private ValueType dataType;
    private int statTime;
    private int endTime;
    private int stepValue;
    private int kcalValue;
    private int distanceValue;

    /**
     * Leaves the three totals at 0 until their setters are called.
     */
    public CheckAllInfo(int statTime, int endTime, ValueType dataType) {
        super();
        this.statTime = statTime;
        this.endTime = endTime;
        this.dataType = dataType;
    }

    /**
     * 构建空对象
     */
    public CheckAllInfo() {
        super();
    }

    /**
     * @return the stepValue
     */
    public int getStepValue() {
        return stepValue;
    }

    /**
     * @param stepValue the stepValue to set
     */
    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    /**
     * @return the kcalValue
     */
    public int getKcalValue() {
        return kcalValue;
    }

    /**
     * @param kcalValue the kcalValue to set
     */
    public void setKcalValue(int kcalValue) {
        this.kcalValue = kcalValue;
    }

    /**
     * @return the distanceValue
     */
    public int getDistanceValue() {
        return distanceValue;
    }

    /**
     * @param distanceValue the distanceValue to set
     */
    public void setDistanceValue(int distanceValue) {
        this.distanceValue = distanceValue;
    }

    public int getStatTime() {
        return statTime;
    }

    public void setStatTime(int statTime) {
        this.statTime = statTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public ValueType getDataType() {
        return dataType;
    }

    public void setDataType(ValueType dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        // Prints the range, the type and the base fields only; the step, calorie and distance
        // totals are not included.
        return 	"CheckAllInfo [statTime=" + statTime +
                ", endTime=" + endTime + ", dataType=" + dataType + "]"  + "\n " + "所有类型：" + getString() + "\n ";
    }

    /**
     * Each constant holds a byte code from 0x01 to 0x07, in declaration order.
     */
    public static enum ValueType {
        STEP((byte) 0x01), //全查数据运动
        RUN((byte) 0x02), //全查数据跑步
        BIKE((byte) 0x03), //全查数据骑车
        SLEEP((byte) 0x04),//全查数据睡眠
        UV((byte) 0x05), //全查数据紫外线
        MAP((byte) 0x06), //全查数据地图
        UNKNOWM((byte) 0x07);
        byte value;

        private ValueType(byte index) {
            value = index;
        }

        public byte getByte() {
            return value;
        }

        /**
         * Linear scan over all constants that returns the first one whose code matches, e.g. 0x04
         * gives SLEEP. Any unmatched byte, such as 0x00 or 0x08, falls through to UNKNOWM, so the
         * result is never null.
         */
        public static ValueType parseByte(byte value) {
            for (ValueType item : ValueType.values()) {
                if (item.getByte() == value) {
                    return item;
                }
            }
            return UNKNOWM;
        }

    }
}
