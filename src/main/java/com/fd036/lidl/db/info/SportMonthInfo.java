/*
 * Carries one month of activity data as a plain holder: seven int arrays for total, walking and
 * running steps and calories and for cycling time, six daily averages, and an int month value.
 * Nothing here derives the averages from the arrays, so whoever fills the object must keep the two
 * consistent. The setters keep the caller's array references as given.
 */
package com.fd036.lidl.db.info;

import java.util.Arrays;

/**
 * 月运动数据
 */
public class SportMonthInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;

	/** 月份时间 */
	private int monthTime;

	/** 总步数列表 */
	private int[] totalStepList;
	/** 总卡路里列表 */
	private int[] totalKcalList;
	/** 走路步数列表 */
	private int[] walkStepList;
	/** 走路卡路里列表 */
	private int[] walkKcalList;
	/** 跑步步数列表 */
	private int[] runStepList;
	/** 跑步卡路里列表 */
	private int[] runKcalList;
	/** 骑行时间列表 */
	private int[] cylingTimeList;

	/** 一个月平均日步数 */
	private int aveTotalSteps;

	/** 一个月平均消耗卡路里 */
	private int aveTotalKCalory;
	/** 一个月平均日走路步数 */
	private int aveWalkSteps;

	/** 一个月平均日走路消耗卡路里 */
	private int aveWalkKCalory;
	/** 一个月平均日跑步步数 */
	private int aveRunSteps;

	/** 一个月平均日跑步消耗卡路里 */
	private int aveRunKCalory;

	/**
	 * monthTime is stored as a bare int; no unit or format is enforced here.
	 */
	public int getMonthTime() {
		return monthTime;
	}

	public void setMonthTime(int monthTime) {
		this.monthTime = monthTime;
	}

	public int[] getTotalStepList() {
		return totalStepList;
	}

	/**
	 * Keeps the passed array itself rather than a copy, so later changes made by the caller show
	 * up in this object and in toString.
	 */
	public void setTotalStepList(int[] totalStepList) {
		this.totalStepList = totalStepList;
	}

	public int[] getTotalKcalList() {
		return totalKcalList;
	}

	public void setTotalKcalList(int[] totalKcalList) {
		this.totalKcalList = totalKcalList;
	}

	public int[] getWalkStepList() {
		return walkStepList;
	}

	public void setWalkStepList(int[] walkStepList) {
		this.walkStepList = walkStepList;
	}

	public int[] getWalkKcalList() {
		return walkKcalList;
	}

	public void setWalkKcalList(int[] walkKcalList) {
		this.walkKcalList = walkKcalList;
	}

	public int[] getRunStepList() {
		return runStepList;
	}

	public void setRunStepList(int[] runStepList) {
		this.runStepList = runStepList;
	}

	public int[] getRunKcalList() {
		return runKcalList;
	}

	public void setRunKcalList(int[] runKcalList) {
		this.runKcalList = runKcalList;
	}

	public int[] getCylingTimeList() {
		return cylingTimeList;
	}

	public void setCylingTimeList(int[] cylingTimeList) {
		this.cylingTimeList = cylingTimeList;
	}

	public int getAveTotalSteps() {
		return aveTotalSteps;
	}

	/**
	 * The averages are ints, so whoever computes them must drop or round any fraction before
	 * calling these setters.
	 */
	public void setAveTotalSteps(int aveTotalSteps) {
		this.aveTotalSteps = aveTotalSteps;
	}

	public int getAveTotalKCalory() {
		return aveTotalKCalory;
	}

	public void setAveTotalKCalory(int aveTotalKCalory) {
		this.aveTotalKCalory = aveTotalKCalory;
	}

	public int getAveWalkSteps() {
		return aveWalkSteps;
	}

	public void setAveWalkSteps(int aveWalkSteps) {
		this.aveWalkSteps = aveWalkSteps;
	}

	public int getAveWalkKCalory() {
		return aveWalkKCalory;
	}

	public void setAveWalkKCalory(int aveWalkKCalory) {
		this.aveWalkKCalory = aveWalkKCalory;
	}

	public int getAveRunSteps() {
		return aveRunSteps;
	}

	public void setAveRunSteps(int aveRunSteps) {
		this.aveRunSteps = aveRunSteps;
	}

	public int getAveRunKCalory() {
		return aveRunKCalory;
	}

	public void setAveRunKCalory(int aveRunKCalory) {
		this.aveRunKCalory = aveRunKCalory;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each array's elements, or the word null for an array that was
		// never set, so unset lists are visible in the output.
		return "SportMonthInfo [monthTime=" + monthTime + ", totalStepList="
				+ Arrays.toString(totalStepList) + ", totalKcalList="
				+ Arrays.toString(totalKcalList) + ", walkStepList="
				+ Arrays.toString(walkStepList) + ", walkKcalList="
				+ Arrays.toString(walkKcalList) + ", runStepList="
				+ Arrays.toString(runStepList) + ", runKcalList="
				+ Arrays.toString(runKcalList) + ", cylingTimeList="
				+ Arrays.toString(cylingTimeList) + ", aveTotalSteps="
				+ aveTotalSteps + ", aveTotalKCalory=" + aveTotalKCalory
				+ ", aveWalkSteps=" + aveWalkSteps + ", aveWalkKCalory="
				+ aveWalkKCalory + ", aveRunSteps=" + aveRunSteps
				+ ", aveRunKCalory=" + aveRunKCalory + "]";
	}

	/**
	 * Exposes the serialVersionUID constant, which is 1, through a static getter.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
