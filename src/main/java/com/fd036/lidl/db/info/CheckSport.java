package com.fd036.lidl.db.info;

/**
 * 断点查询
 *
 */
public class CheckSport {
    private int sportTime;
    /**
     * Null until setType is called.
     */
    private sportType type;

    /**
     * @return the sportTime
     */
    public int getSportTime() {
        return sportTime;
    }

    /**
     * @param sportTime the sportTime to set
     */
    public void setSportTime(int sportTime) {
        this.sportTime = sportTime;
    }

    /**
     * @return the type
     */
    public sportType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(sportType type) {
        this.type = type;
    }

    /**
     * Unlike CheckAllInfo.ValueType, there are no byte codes here. Ordinals follow declaration
     * order: STEP 0, RUN 1, BIKE 2, UNKNOWM 3.
     */
    public static enum sportType {
        STEP,
        RUN,
        BIKE,
        UNKNOWM;

    }
}
