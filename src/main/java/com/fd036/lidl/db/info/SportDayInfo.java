/*
 * Holds one day's activity totals, split into walking, running and cycling, plus overall steps,
 * distance and calories and two per-interval int arrays, and lets Android pass it between
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel work as a pair. The
 * fourteen ints go out and come back in exactly the same order, followed by the step array and
 * then the calorie array. Any field that is added or moved must be changed in both places, or
 * every value after it is read into the wrong field.
 */
package com.fd036.lidl.db.info;

import android.os.Parcel;
import android.os.Parcelable;

public class SportDayInfo  extends BaseInfo implements Parcelable {


	private static final long serialVersionUID = 1L;
	/** 步数列表 */
	private int[] stepList;
	/** 卡路里列表 */
	private int[] kCalList;
	/** 步行步数 */
	private int daySteps_Step;
	/** 步行卡路里 */
	private int step_kCal;
	/** 步行距离 */
	private int step_distance;
	/** 步行时长 */
	private int step_duration;
	/** 跑步步数 */
	private int daySteps_run;
	/** 跑步卡路里 */
	private int run_kCal;
	/** 跑步距离 */
	private int run_distance;
	/** 跑步时长 */
	private int run_duration;
	/** 骑行卡路里 */
	private int bike_kCal;
	/** 骑行距离 */
	private int bike_distance;
	/** 骑行时长 */
	private int bike_duration;
	
	/** 总步数 */
	private int day_steps;
	/** 总距离 */
	private int day_meters;
	/** 总卡路里 */
	private int day_kCalories;
	
	public int[] getkCalList() {
		return kCalList;
	}
	public void setkCalList(int[] kCalList) {
		this.kCalList = kCalList;
	}
	public int[] getStepList() {
		return stepList;
	}
	public void setStepList(int[] stepList) {
		this.stepList = stepList;
	}
	public int getDaySteps_Step() {
		return daySteps_Step;
	}
	public void setDaySteps_Step(int daySteps_Step) {
		this.daySteps_Step = daySteps_Step;
	}
	public int getDaySteps_run() {
		return daySteps_run;
	}
	public void setDaySteps_run(int daySteps_run) {
		this.daySteps_run = daySteps_run;
	}
	public int getStep_kCal() {
		return step_kCal;
	}
	public void setStep_kCal(int step_kCal) {
		this.step_kCal = step_kCal;
	}
	public int getStep_distance() {
		return step_distance;
	}
	public void setStep_distance(int step_distance) {
		this.step_distance = step_distance;
	}
	public int getStep_duration() {
		return step_duration;
	}
	public void setStep_duration(int step_duration) {
		this.step_duration = step_duration;
	}
	public int getRun_kCal() {
		return run_kCal;
	}
	public void setRun_kCal(int run_kCal) {
		this.run_kCal = run_kCal;
	}
	public int getRun_distance() {
		return run_distance;
	}
	public void setRun_distance(int run_distance) {
		this.run_distance = run_distance;
	}
	public int getRun_duration() {
		return run_duration;
	}
	public void setRun_duration(int run_duration) {
		this.run_duration = run_duration;
	}
	public int getBike_kCal() {
		return bike_kCal;
	}
	public void setBike_kCal(int bike_kCal) {
		this.bike_kCal = bike_kCal;
	}
	public int getBike_distance() {
		return bike_distance;
	}
	public void setBike_distance(int bike_distance) {
		this.bike_distance = bike_distance;
	}
	public int getBike_duration() {
		return bike_duration;
	}
	public void setBike_duration(int bike_duration) {
		this.bike_duration = bike_duration;
	}
	public int getDay_steps() {
		return day_steps;
	}
	public void setDay_steps(int day_steps) {
		this.day_steps = day_steps;
	}
	public int getDay_meters() {
		return day_meters;
	}
	public void setDay_meters(int day_meters) {
		this.day_meters = day_meters;
	}
	public int getDay_kCalories() {
		return day_kCalories;
	}
	public void setDay_kCalories(int day_kCalories) {
		this.day_kCalories = day_kCalories;
	}
	@Override
	public String toString() {
		// stepList and kCalList are concatenated directly, which in Java prints each array's type
		// and hash code rather than its elements. The base class's getString() output follows on a
		// new line.
		return "SportDayInfo [stepList=" + stepList + ", kCalList=" + kCalList
				+ ", daySteps_Step=" + daySteps_Step + ", step_kCal="
				+ step_kCal + ", step_distance=" + step_distance
				+ ", step_duration=" + step_duration + ", daySteps_run="
				+ daySteps_run + ", run_kCal=" + run_kCal + ", run_distance="
				+ run_distance + ", run_duration=" + run_duration
				+ ", bike_kCal=" + bike_kCal + ", bike_distance="
				+ bike_distance + ", bike_duration=" + bike_duration
				+ ", day_steps=" + day_steps + ", day_meters=" + day_meters
				+ ", day_kCalories=" + day_kCalories + "]\n 日统计："+getString();
	}
	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so no content flags are reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(daySteps_Step);
		out.writeInt(step_kCal);
		out.writeInt(step_distance);
		out.writeInt(step_duration);
		out.writeInt(daySteps_run);
		out.writeInt(run_kCal);
		out.writeInt(run_distance);
		out.writeInt(run_duration);
		out.writeInt(bike_kCal);
		out.writeInt(bike_distance);
		out.writeInt(bike_duration);
		
		out.writeInt(day_steps);
		out.writeInt(day_meters);
		out.writeInt(day_kCalories);
		// Replacing a null array with an empty one means createIntArray on the receiving side
		// always returns a non-null array. This also changes the sender's own fields, so after
		// parceling, the getters return an empty array where they returned null before.
		if(kCalList==null){
			kCalList=new int[0];
		}
		if(stepList==null){
			stepList=new int[0];
		}
		// The steps array is written before the calorie array, and createFromParcel must read them
		// in that same order.
		out.writeIntArray(stepList);
		out.writeIntArray(kCalList);	
	}
	/**
	 * Android finds this field by the name CREATOR when unparceling, so the name must not change.
	 */
	public static Parcelable.Creator<SportDayInfo> CREATOR=new Parcelable.Creator<SportDayInfo>() {

		@Override  
		public SportDayInfo[] newArray(int size) {
			return new SportDayInfo[size];
		}

		@Override
		public SportDayInfo createFromParcel(Parcel source) {
			// Starts from a default instance and assigns the fields directly, so any field not
			// read below keeps its default of zero or null.
			SportDayInfo info=new SportDayInfo();
			info.daySteps_Step=source.readInt();
			info.step_kCal=source.readInt();
			info.step_distance=source.readInt();
			info.step_duration=source.readInt();
			
			info.daySteps_run=source.readInt();
			info.run_kCal=source.readInt();
			info.run_distance=source.readInt();
			info.run_duration=source.readInt();
			
			info.bike_kCal=source.readInt();
			info.bike_distance=source.readInt();
			info.bike_duration=source.readInt();
			
			info.day_steps=source.readInt();
			info.day_meters=source.readInt();
			info.day_kCalories=source.readInt();
			// 数组写在最后，长度随数组一起写入
			info.stepList=source.createIntArray();
			info.kCalList=source.createIntArray();
			return info;
		}
	};  
	
	
}
