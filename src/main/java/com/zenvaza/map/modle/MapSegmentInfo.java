/*
 * One movement segment: start and end times, mileage, calories, speed, address, duration in
 * seconds, a target unit, number and percent, and the list of located points. It inherits
 * BaseInfo's identifier, time and upload flag, and BaseInfo's equality by time alone, so segments
 * with equal time compare equal whatever their points. Every member here is a plain getter or
 * setter, and nothing is derived.
 */
package com.zenvaza.map.modle;

import java.util.ArrayList;

public class MapSegmentInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
	private long startTime;// 开始时间
	private long endTime;// 结束时间
	private float mileage;// 里程
	private float calorie;// 每段卡路里
	private float speed;// 速度
	private String locAddr;// 具体定位地址
	private int castSeconds;// 运动的时间段

	/**
	 * Null until setPointInfoList is called; it is serialized with the segment because ArrayList
	 * and PointInfo are both Serializable.
	 */
	private ArrayList<PointInfo> pointInfoList;
	private int targetUnit;//运动目标单位类型
	private int targetNum;//运动目标
	private int percent;//目标完成进度
	
	
	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getTargetUnit() {
		return targetUnit;
	}

	public void setTargetUnit(int targetUnit) {
		this.targetUnit = targetUnit;
	}

	public int getTargetNum() {
		return targetNum;
	}

	public void setTargetNum(int targetNum) {
		this.targetNum = targetNum;
	}

	public ArrayList<PointInfo> getPointInfoList() {
		// Returns the stored list itself, so changes made to it reach this segment.
		return pointInfoList;
	}

	public void setPointInfoList(ArrayList<PointInfo> pointInfoList) {
		this.pointInfoList = pointInfoList;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public float getMileage() {
		return mileage;
	}

	public void setMileage(float mileage) {
		this.mileage = mileage;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public String getLocAddr() {
		return locAddr;
	}

	public void setLocAddr(String locAddr) {
		this.locAddr = locAddr;
	}

	public int getCastSeconds() {
		return castSeconds;
	}

	public void setCastSeconds(int castSeconds) {
		this.castSeconds = castSeconds;
	}

	@Override
	public String toString() {
		return "MapInfo [ startTime=" + startTime + ", endTime=" + endTime + ", mileage=" + mileage + ", calorie="
				+ calorie + ", speed=" + speed + ", locAddr=" + locAddr + "]";
	}

	
}
