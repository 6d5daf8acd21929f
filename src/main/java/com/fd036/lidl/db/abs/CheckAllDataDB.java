/*
 * Builds today's activity timeline by merging sport segments and sleep segments read from
 * SportInfoDB and SleepInfoDB. selectTimeLineInfo runs selectTodayTimeLine through a
 * RequestMoudle. That method computes today's local midnight bounds in epoch seconds, reads sport
 * for that window and sleep for the window shifted four hours earlier, and concatenates the
 * results with sport first. Sport samples are folded into per-minute slots, and runs of one type
 * become segments. Sleep records are sorted and split at gaps or at type 3. Both paths drop
 * segments shorter than 240 seconds.
 */
package com.fd036.lidl.db.abs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fd036.lidl.db.AwSingleDB;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.RequestInterface;
import com.fd036.lidl.db.RequestMoudle;
import com.fd036.lidl.db.info.CheckAllInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.db.info.SportInfo;
import com.fd036.lidl.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CheckAllDataDB extends AwSingleDB<CheckAllInfo> {
	private static CheckAllDataDB instance;
	private static final String TAG = "CheckAllDataDB";
	private Context mContext;
	/**
	 * Shared by all instances, in epoch seconds. setTime overwrites it, but every getInstance call
	 * resets it to the current second. The timeline code here does not read it.
	 */
	static long time = System.currentTimeMillis() / 1000;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		CheckAllDataDB.time = time;
	}

	protected CheckAllDataDB(Context context) {
		super(context);
		mContext = context;
		table = tableUtil.TABLE_CHECKALL;
	}

	public static synchronized CheckAllDataDB getInstance(Context context) {
		if (instance == null) {
			instance = new CheckAllDataDB(context);
		}
		time = System.currentTimeMillis() / 1000;
		return instance;
	}

	public synchronized void selectTimeLineInfo(final DBListener<List<CheckAllInfo>> listener) {
		RequestMoudle<List<CheckAllInfo>> requestMoudle = new RequestMoudle<List<CheckAllInfo>>(
				new RequestInterface<List<CheckAllInfo>>() {

					@Override
					public List<CheckAllInfo> requstDbDoing() {
						return selectTodayTimeLine();
					}

					@Override
					public void resultObj(List<CheckAllInfo> obj) {
						listener.restult(obj);
					}
				});
		requestMoudle.handlerPosrt(new Handler(Looper.getMainLooper()));
	}

	private synchronized List<CheckAllInfo> selectTodayTimeLine() {
		List<CheckAllInfo> selectCheckInfo = new ArrayList<CheckAllInfo>();
		String todayStr = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");
		// todayStr is today's date in the user's zone as yyyyMMdd text. Parsing it back yields
		// that midnight as a UTC instant, and timeEnd is the following day's midnight, so an
		// ordinary day spans 86400 seconds.
		int timeStart = (int) (DateConvertUtils.convertUserToUTCMill(todayStr,"yyyyMMdd") / 1000);
		int timeEnd = (int) (DateConvertUtils.convertUserToUTCMill(DateConvertUtils.getNextOrPreDay(Integer.parseInt(todayStr),1),"yyyyMMdd") / 1000);
		// 睡眠按提前4小时的时间段查询
		List<CheckAllInfo> sportInfos = selectSport(timeStart, timeEnd);
		// For a day starting at second T, sleep is read from T - 14400 to T + 72000, so a night
		// that begins four hours before midnight counts toward today.
		List<CheckAllInfo> sleepInfos = selectsleep(timeStart - 4 * 3600, timeEnd - 4 * 3600);
		if (sportInfos != null && sportInfos.size() > 0) {
			selectCheckInfo.addAll(sportInfos);
		}
		if (sleepInfos != null && sleepInfos.size() > 0) {
			selectCheckInfo.addAll(sleepInfos);
		}
		return selectCheckInfo;
	}

	/**
	 * Samples are folded into one-minute slots by (time - timeStart) / 60, at least 1440 slots and
	 * enough to cover the window. A sample at timeStart + 125 lands in slot 2, and a later sample
	 * in the same minute overwrites it. Samples must fall inside [timeStart, timeEnd), or the
	 * index leaves the array.
	 * Returns null when there are no samples.
	 */
	private List<CheckAllInfo> selectSport(int timeStart, int timeEnd) {
		synchronized (this) {
			List<CheckAllInfo> selectCheckInfo = null;
			List<SportInfo> sportInfos = SportInfoDB.getInstance(mContext).selecetInfoList(timeStart, timeEnd, false);
			int slots = Math.max(1440, (timeEnd - timeStart) / 60);
			// Five parallel arrays indexed by minute slot. A slot without a sample keeps type 0
			// and adds zeros to the totals.
			int[] sportType = new int[slots];
			int[] time = new int[slots];
			int[] step = new int[slots];
			int[] kCalories = new int[slots];
			int[] meters = new int[slots];

			if (sportInfos != null && sportInfos.size() > 0) {
				selectCheckInfo = new ArrayList<CheckAllInfo>();
				for (int i = 0; i < sportInfos.size(); i++) {//一天的计步
					int timeIndex = sportInfos.get(i).getTime() - timeStart;
					sportType[timeIndex / 60] = sportInfos.get(i).getSportType();
					time[timeIndex / 60] = sportInfos.get(i).getTime();
					step[timeIndex / 60] = sportInfos.get(i).getSteps();
					kCalories[timeIndex / 60] = sportInfos.get(i).getkCalories();
					meters[timeIndex / 60] = sportInfos.get(i).getMeters();
				}
				int totleStep = 0;
				int totleMeter = 0;
				int totleKCalories = 0;
				boolean start = false;
				int timeStep = 0;
				CheckAllInfo info = new CheckAllInfo();
				// Totals are added before the start check, so step, meter and calorie values in
				// minutes outside any segment are carried into the next segment that opens.
				for (int i = 0; i < sportType.length; i++) {
					totleStep += step[i];//相同类型的步数
					totleMeter += meters[i];
					totleKCalories += kCalories[i];
					// A segment opens at the first minute whose type is step, run or bike, and its
					// start is that slot's sample time.
					if (start == false&& (sportType[i] == SportInfo.SPORT_TYPE_STEP 
							|| sportType[i] == SportInfo.SPORT_TYPE_RUN 
							|| sportType[i] == SportInfo.SPORT_TYPE_BIKE)) {
						start = true;
						timeStep = sportType[i];
						info.setStatTime(time[i]);
					} else if (start == false) {//如果没有运动状态
						continue;
					}

					if (start == true && i < sportType.length - 1) {//有运动状态且不是最后一条
						// The segment closes at the last slot before the type changes. For a run
						// filling slots 10 to 15 followed by an empty slot 16, it closes at slot
						// 15 with end time time[15], so one minute with no sample splits a run.
						if (timeStep != sportType[i + 1]) {//如果开始的运动和后一条不相同，正常计算
							switch (timeStep) {
							case SportInfo.SPORT_TYPE_STEP:// 走路
								info.setDataType(CheckAllInfo.ValueType.STEP);
								break;
							case SportInfo.SPORT_TYPE_RUN:// 跑步
								info.setDataType(CheckAllInfo.ValueType.RUN);
								break;
							case SportInfo.SPORT_TYPE_BIKE:// 骑行
								info.setDataType(CheckAllInfo.ValueType.BIKE);
								break;
							}
							// Time holds the day start, not the segment start, so every segment
							// carries the day it belongs to.
							info.setTime(timeStart);
							info.setEndTime(time[i]);
							info.setStepValue(totleStep);
							info.setKcalValue(totleKCalories);
							info.setDistanceValue(totleMeter);
							// Only segments whose first and last sample times are at least 240
							// seconds apart are kept. Slots 10 to 13 span about 180 seconds and
							// are dropped.
							if(info.getEndTime()-info.getStatTime()>=4*60)
							selectCheckInfo.add(info);
							info = new CheckAllInfo();
							totleStep = 0;
							totleMeter = 0;
							totleKCalories = 0;
							start = false;
							timeStep = 0;
						}
					}
					else if (i == sportType.length - 1 && sportType[i] != 0 && start == true) { //最后一条
						info.setDataType(sportType[i] == SportInfo.SPORT_TYPE_STEP ? CheckAllInfo.ValueType.STEP
								: sportType[i] == SportInfo.SPORT_TYPE_RUN ? CheckAllInfo.ValueType.RUN : CheckAllInfo.ValueType.BIKE);
						info.setEndTime(time[i]);//开始时间已经设置了
						info.setStepValue(totleStep);
						info.setKcalValue(totleKCalories);
						info.setTime(timeStart);
						info.setDistanceValue(totleMeter);
						if(info.getEndTime()-info.getStatTime()>=4*60)
						selectCheckInfo.add(info);
					}
				}
			}

			return selectCheckInfo;
		}
	}

	private List<CheckAllInfo> selectsleep(final int timeStart, final int timeEnd) {
		synchronized (this) {
			List<CheckAllInfo> selectCheckInfo = null;
			List<SleepInfo> sleepInfos = SleepInfoDB.getInstance(mContext).selectSleepday(timeStart, timeEnd);
			// Adding 14400 undoes the four-hour shift, so sleep segments carry the same day start
			// as sport segments.
			int dayStart = timeStart + 14400;
			if (sleepInfos != null && sleepInfos.size() > 0) {
				// 对List进行排序,升序
				Collections.sort(sleepInfos, new Comparator<SleepInfo>() {
					@Override
					public int compare(SleepInfo object1, SleepInfo object2) {
						if (object1.getTime() > object2.getTime()) {
							return 1;
						} else if (object1.getTime() < object2.getTime()) {
							return -1;
						}
						return 0;
					}
				});
				// 得到各种段中的位置
				selectCheckInfo = new ArrayList<CheckAllInfo>();
				boolean start = false;
				int timeStep = 0;
				CheckAllInfo info = new CheckAllInfo();
				for (int i = 0; i < sleepInfos.size(); i++) {
					// A segment opens only at a sleep type of 1 or 2; other records are skipped
					// while no segment is open.
					if (start == false && (sleepInfos.get(i).getSleepType() == 1 || sleepInfos.get(i).getSleepType() == 2)) {
						start = true;
						timeStep = sleepInfos.get(i).getTime();
					} 
					else if (start == false) {
						continue;
					}

					if (start == true && i < sleepInfos.size() - 1) {
						// Closes when the next record is more than 60 seconds later, or when the
						// current record is type 3, and the end time is taken from the previous
						// record. For records at 100, 160 and 400, the segment closes at 160 with
						// end 100 and is dropped. Math.max keeps the index at 0 when closing on
						// the first record.
						if ((sleepInfos.get(i + 1).getTime() - sleepInfos.get(i).getTime()) > 60 
							|| sleepInfos.get(i).getSleepType() == 3){
							info.setDataType(CheckAllInfo.ValueType.SLEEP);
							info.setStatTime(timeStep);
							info.setTime(dayStart);
							info.setEndTime(sleepInfos.get(Math.max(i - 1, 0)).getTime());//取上一条
							if(info.getEndTime()-info.getStatTime()>=4*60)
							selectCheckInfo.add(info);
							info = new CheckAllInfo();
							start = false;
						}
					} 
					else if ( i == sleepInfos.size() - 1) {
						// At the last record an open segment closes with that record's own time as
						// its end, provided its type is not 0.
						if (sleepInfos.get(i).getSleepType() != 0 && start == true) {
							info.setDataType(CheckAllInfo.ValueType.SLEEP);
							info.setStatTime(timeStep);
							info.setEndTime(sleepInfos.get(i).getTime());
							info.setTime(dayStart);
							if(info.getEndTime()-info.getStatTime()>=4*60)
							selectCheckInfo.add(info);
						}
					}
				}

			}
			return selectCheckInfo;
		}
	}


	/**
	 * Only clears the static reference; objects already handed out keep working.
	 */
	public void release() {
		instance = null;
	}

	
}
