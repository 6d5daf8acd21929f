/*
 * One sleep segment: a value and a type code, timed by the inherited BaseInfo time, which toString
 * also prints.
 */
package com.fd036.lidl.db.info;

/**
 * 睡眠详细——每一次睡眠
 *
 */
public class SleepInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;
    private int sleepValue;

    public int getSleepValue() {
        return sleepValue;
    }

    public void setSleepValue(int sleepValue) {
        this.sleepValue = sleepValue;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    /**
     * Declared after its accessors; the default 0 means a segment whose type was never set reads
     * as awake.
     */
    private int sleepType = 0;//0清醒;1浅睡;2深休息

    @Override
    public String toString() {
        return 	"SleepInfo [sleepType=" + sleepType
                + ", sleepValue=" + sleepValue + "] time = "+getTime();
    }
}
