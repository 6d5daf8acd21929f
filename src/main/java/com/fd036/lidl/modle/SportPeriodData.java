package com.fd036.lidl.modle;

/**
 * One bucket of the sport day chart: its start and end in seconds and the sum of the values added
 * to it (steps, or kcal in tenths).
 */
public class SportPeriodData {

    private int startTime;
    private int endTime;
    private int totalSteps;

    public void addValue(int value) {
        totalSteps += value;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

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
}
