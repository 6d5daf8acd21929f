/*
 * Goal settings record: step, calorie, distance and total-time targets, a sport type, a
 * GoalStandard choosing between time, distance or other, and a type flag that is either TYPE_STEP
 * or TYPE_EXERCISE.
 */
package com.fd036.lidl.db.info;

//设置目标
public class SetGoalInfo extends BaseInfo {

    public static final int TYPE_STEP = 0x00;
    public static final int TYPE_EXERCISE = 0x01;
    int sportType;
    int mGoalTotalTime;
    private SetGoalInfo.GoalStandard mGoalStandard = SetGoalInfo.GoalStandard.Time;//默认按时间
    int mGoalSteps;
    int mGoalCalorie;
    int mGoalDistance;
    /**
     * Starts at TYPE_EXERCISE rather than TYPE_STEP.
     */
    private int type = TYPE_EXERCISE;

    /**
     * Fills only the three targets. Total time and sport type stay 0, the standard stays Time, and
     * type stays TYPE_EXERCISE.
     */
    public SetGoalInfo(int mGoalSteps, int mGoalCalorie, int mGoalDistance) {
        super();
        this.mGoalSteps = mGoalSteps;
        this.mGoalCalorie = mGoalCalorie;
        this.mGoalDistance = mGoalDistance;
    }

    /**
     * An explicit id keeps already serialized goals readable after the class changes, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -7681397806410922401L;

    public SetGoalInfo() {

    }

    //0x00：计步类型  0x01:运动模式
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGoalSteps(int steps) {
        mGoalSteps = steps;
    }

    public int getGoalSteps() {
        return mGoalSteps;
    }

    public void setGoalCalorie(int calorie) {
        mGoalCalorie = calorie;
    }

    public int getGoalCalorie() {
        return mGoalCalorie;
    }

    public void setGoalDistance(int distance) {
        mGoalDistance = distance;
    }

    public int getGoalDistance() {
        return mGoalDistance;
    }

    public int getGoalTotalTime() {
        return mGoalTotalTime;
    }

    public void setGoalTotalTime(int totalTime) {
        mGoalTotalTime = totalTime;
    }

    public int getSportType() {
        return sportType;
    }

    //0x01: 跑步  0x02：骑行
    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public SetGoalInfo.GoalStandard getGoalStandard() {
        return mGoalStandard;
    }

    public void setGoalStandard(SetGoalInfo.GoalStandard goalStandard) {
        mGoalStandard = goalStandard;
    }

    public enum GoalStandard {
        Time,
        Distance,
        Other
    }

    @Override
    public String toString() {
        // Shows the four numeric targets only; type, sport type and goal standard are left out.
        return "GoalSport--mGoalSteps:" + mGoalSteps
                + ", mGoalDistance:" + mGoalDistance + ", mGoalTotalTime:"
                + mGoalTotalTime + ", mGoalCalorie:" + mGoalCalorie;
    }
    public byte[] getBytes() {

        return null;
    }
}
