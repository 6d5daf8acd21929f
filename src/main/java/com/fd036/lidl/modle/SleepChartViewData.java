package com.fd036.lidl.modle;

/**
 * One run of the sleep day chart: its start and end in seconds and its type (1 deep, 2 light,
 * 3 awake).
 */
public class SleepChartViewData {

    private int startTime;
    private int endTime;
    private int type;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
