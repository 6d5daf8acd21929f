/*
 * Describes one exercise session as a sport type code, a step count, a distance in metres and
 * calories.
 */
package com.fd036.lidl.db.info;

/**
 * 单次运动类
 */
public class SportInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;
	/** 未知 */
	public final static int SPORT_TYPE_UNKNOWN = 0;
	/** 步行 */
	public static final int SPORT_TYPE_STEP = 1;
	/** 跑步 */
	public static final int SPORT_TYPE_RUN = 2;
	/** 骑行 */
	public static final int SPORT_TYPE_BIKE = 3;
	/** 运动类型 */
	private int sportType = SPORT_TYPE_UNKNOWN;
	/** 步数 */
	private int steps;
	/** 距离 单位：米 */
	private int meters;
	/** 卡路里 */
	private int kCalories;

	public SportInfo() {
		super();
	}

	/**
	 * Stores the type without checking it against the constants, so any int is accepted.
	 */
	public SportInfo(int sportType, int steps, int meters, int kCalories) {
		this.sportType = sportType;
		this.steps = steps;
		this.meters = meters;
		this.kCalories = kCalories;
	}

	public int getSportType() {
		return sportType;
	}

	public void setSportType(int sportType) {
		this.sportType = sportType;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getMeters() {
		return meters;
	}

	public void setMeters(int meters) {
		this.meters = meters;
	}

	public int getkCalories() {
		return kCalories;
	}

	public void setkCalories(int kCalories) {
		this.kCalories = kCalories;
	}

	@Override
	public String toString() {
		// The base class's getString() output is appended right after the closing bracket, with no
		// separator.
		return "SportInfo [sportType=" + sportType + ", steps=" + steps
				+ ", meters=" + meters + ", kCalories=" + kCalories + "]"+getString();
	}

	
}
