/*
 * Persists per-day sport records and builds monthly summaries from them through one shared
 * instance whose methods lock on this object. udapterSportDay writes every day in one transaction,
 * replacing any row with the same yyyyMMdd time and flattening the step and kcal arrays into
 * comma-separated strings. getSportDayData splits those strings back into arrays when rows are
 * read. selecetMonthSportDay reads one month of day rows, places each day's values at its
 * day-of-month index in fixed-length arrays, and averages the totals over the days found. Queries
 * open the database through helper and close it, together with the cursor, before their normal
 * returns.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fd036.lidl.db.AwSingleDB;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.SportMonthInfo;
import com.fd036.lidl.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 运动日数据
 */
public class SportDayDB extends AwSingleDB<SportDayInfo> {
	private static final String TAG = "SportDayDB";
	/**
	 * Lazily built singleton; release clears it so the next getInstance creates a new one.
	 */
	private static SportDayDB instance = null;

	protected SportDayDB(Context context) {
		super(context);
		table = tableUtil.T_SPORT_DAY;
	}

	public static synchronized SportDayDB getInstance(Context context) {
		if (instance == null) {
			instance = new SportDayDB(context);
		}
		return instance;
	}

	/**
	 * Each info replaces the row with the same day time: delete first, then insert. Returns the
	 * distinct day times written. Returns an empty set for a null list or an unopenable database,
	 * and null if any exception is thrown, in which case no rows from the list are committed.
	 */
	public synchronized Set<Integer> udapterSportDay(List<SportDayInfo> list) {
		Set<Integer> setSportDay = new HashSet<Integer>();
		if (list == null) {
			return setSportDay;
		}
		if ((db = helper.openDB()) == null) {
			return setSportDay;
		}
		try {

			db.beginTransaction();
			for (SportDayInfo info : list) {

				// Null entries are skipped and are not added to the returned set.
				if (info == null) {
					continue;
				}
				int time = info.getTime();
				if (!setSportDay.contains(time)) {
					setSportDay.add(time);
				}
				// Deleting by day time first means a repeated upload replaces that day's row
				// instead of adding a duplicate.
				db.delete(table, tableUtil.SPORT_DAY_TIME + "=?", new String[] { info.getTime() + "" });
				ContentValues values2 = new ContentValues();
				values2.put(tableUtil.MAC, info.getBtMAC());
				values2.put(tableUtil.SPORT_DAY_TIME, info.getTime());
				values2.put(tableUtil.SPORT_DAY_DAYSTEPS_STEP, info.getDaySteps_Step());
				values2.put(tableUtil.SPORT_DAY_STEP_KCAL, info.getStep_kCal());
				values2.put(tableUtil.SPORT_DAY_STEP_DISTANCE, info.getStep_distance());
				values2.put(tableUtil.SPORT_DAY_STEP_DURATION, info.getStep_duration());
				values2.put(tableUtil.SPORT_DAY_DAYSTEPS_RUN, info.getDaySteps_run());
				values2.put(tableUtil.SPORT_DAY_RUN_KCAL, info.getRun_kCal());
				values2.put(tableUtil.SPORT_DAY_RUN_DISTANCE, info.getRun_distance());
				values2.put(tableUtil.SPORT_DAY_RUN_DURATION, info.getRun_duration());
				values2.put(tableUtil.SPORT_DAY_BIKE_KCAL, info.getBike_kCal());
				values2.put(tableUtil.SPORT_DAY_BIKE_DURATION, info.getBike_duration());
				values2.put(tableUtil.SPORT_DAY_BIKE_DISTANCE, info.getBike_distance());
				values2.put(tableUtil.SPORT_DAY_DAY_STEPS, info.getDay_steps());
				values2.put(tableUtil.SPORT_DAY_DAY_METERS, info.getDay_meters());
				values2.put(tableUtil.SPORT_DAY_DAY_KCALORIES, info.getDay_kCalories());
				StringBuilder stepBuilder = new StringBuilder();
				StringBuilder kCal = new StringBuilder();
				// The step list length drives the loop and the kcal list is read at the same
				// indexes, so it must be at least as long. For example, steps {10,20,30} become
				// "10,20,30". An empty array becomes an empty string, which getSportDayData reads
				// back as a zero-length array.
				int length = info.getStepList().length;
				for (int i = 0; i < length; i++) {
					stepBuilder.append(info.getStepList()[i]);
					kCal.append(info.getkCalList()[i]);
					if (i != length - 1) {
						stepBuilder.append(",");
						kCal.append(",");
					}
				}
				String stepList = stepBuilder.toString();
				values2.put(tableUtil.SPORT_DAY_DAY_STEPLIST, stepList);
				String kCalList = kCal.toString();
				values2.put(tableUtil.SPORT_DAY_DAY_KCALLIST, kCalList);
				values2.put(tableUtil.UPLOAD_FLAG, info.isIsisUpload() ? 1 : 0);
				db.insert(table, null, values2);
			}
			// Reached only when every info is written; if anything throws, the finally block ends
			// the transaction without this mark, so nothing from the list is kept.
			db.setTransactionSuccessful();
			return setSportDay;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			db.endTransaction();
			helper.closeDB();
		}
	}

	public SportMonthInfo selecetMonthSportDay(int yearMonth) {
		synchronized (this) {
			Set<Integer> set = new HashSet<Integer>();
			// Integer division drops the last two digits, which hold the day, and +1 sets the day
			// to 01, so any yyyyMMdd value in a month maps to that month's first day.
			int monthTime = (yearMonth / 100) * 100;
			int firstMonthTime = monthTime + 1;
			String ftime = firstMonthTime + "";
			// Seconds since the epoch at the start of the month's first day, the base for every
			// day offset below.
			int firstCM = (int) (DateConvertUtils.convertUserToUTCMill(ftime, "yyyyMMdd") / 1000);
			String nextMonth = DateConvertUtils.getNextMonth(firstMonthTime, 1) + "";
			int next = (int) (DateConvertUtils.convertUserToUTCMill(nextMonth, "yyyyMMdd") / 1000);
			// Day count is the second difference plus half a day, integer-divided by 86400, so a
			// one-hour clock shift cannot change the result. For example, 30 days minus one hour
			// gives 2588400 + 43200 = 2631600, and 2631600 / 86400 = 30.
			int day = (next - firstCM + 60 * 60 * 12) / (60 * 60 * 24);
			// Any other count means the dates did not convert as expected, so no summary is built.
			if (!(day == 28 || day == 29 || day == 30 || day == 31)) {
				return null;
			}
			int totalStepList[] = new int[day];
			int totalKcalList[] = new int[day];
			int walkStepList[] = new int[day];
			int walkKcalList[] = new int[day];
			int runStepList[] = new int[day];
			int runKcalList[] = new int[day];
			int cylingTimeList[] = new int[day];
			if ((db = helper.openDB()) == null) {
				return null;
			}
			Cursor c = null;
			try {
				StringBuffer sql = new StringBuffer();
				// Selects the half-open range from the first day up to, but not including, the
				// next month's first day.
				sql.append("select * from ").append(table).append(" where ").append(tableUtil.SPORT_DAY_TIME).append(" >= ").append(firstMonthTime)
						.append(" and ").append(tableUtil.SPORT_DAY_TIME).append(" < ").append(nextMonth);
				c = db.rawQuery(sql.toString(), null);
			} catch (Exception e) {
				e.printStackTrace();
				if (c != null) {
					c.close();
				}
				helper.closeDB();
				return null;
			}
			if (c != null && c.getCount() > 0) {
				int totalCal = 0;
				int totalStep = 0;
				int walkCal = 0;
				int walkStep = 0;
				int runStep = 0;
				int runCal = 0;
				try {
					while (c.moveToNext()) {
						int time = c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_TIME));
						// A repeated day time is skipped, so each day fills its slot and joins the
						// sums once; the set's size is the divisor for the averages.
						if (!set.contains(time)) {
							set.add(time);
						} else {
							continue;
						}
						String stime = c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_TIME)) + "";
						long time2 = DateConvertUtils.convertUserToUTCMill(stime, "yyyyMMdd");
						int timeTime = (int) (time2 / 1000);

						// Zero-based slot for the day, rounded the same way as the day count: the
						// first day gives 0, the tenth gives 9.
						int n = (timeTime - firstCM + 60 * 60 * 12) / (60 * 60 * 24);
						// Rows past the last slot are dropped so they cannot index outside the
						// arrays.
						if (n > day - 1) {// 时间大于该月最后天
							continue;
						}

						totalStepList[n] = c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_DAY_STEPS));
						totalKcalList[n] = c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_DAY_KCALORIES));
						walkStepList[n] = c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_DAYSTEPS_STEP));
						walkKcalList[n] = c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_STEP_KCAL));
						runStepList[n] = c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_DAYSTEPS_RUN));
						runKcalList[n] = c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_RUN_KCAL));
						cylingTimeList[n] = c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_BIKE_DURATION));

						// Only the step and kcal values are summed; bike duration is kept per day
						// but never averaged.
						totalStep = totalStep + totalStepList[n];
						totalCal = totalCal + totalKcalList[n];
						walkStep = walkStep + walkStepList[n];
						walkCal = walkCal + walkKcalList[n];
						runStep = runStep + runStepList[n];
						runCal = runCal + runKcalList[n];
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (c != null) {
						c.close();
					}
					helper.closeDB();
					return null;
				}
				if (c != null) {
					c.close();
				}
				helper.closeDB();
				int size = set.size();
				if (size == 0 || size >= 32) {
					return null;
				}
				SportMonthInfo sportMonthInfo = new SportMonthInfo();
				// Averages use integer division and truncate; for example, 10000 run steps over 3
				// days gives 3333.
				sportMonthInfo.setAveRunKCalory(runCal / size);
				sportMonthInfo.setAveRunSteps(runStep / size);
				sportMonthInfo.setAveTotalKCalory(totalCal / size);
				sportMonthInfo.setAveTotalSteps(totalStep / size);
				sportMonthInfo.setAveWalkKCalory(walkCal / size);
				sportMonthInfo.setAveWalkSteps(walkStep / size);
				// A summary has no MAC, and both its month time and time are yearMonth / 100.
				sportMonthInfo.setBtMAC("");
				sportMonthInfo.setCylingTimeList(cylingTimeList);
				sportMonthInfo.setMonthTime(yearMonth / 100);
				sportMonthInfo.setRunKcalList(runKcalList);
				sportMonthInfo.setRunStepList(runStepList);
				sportMonthInfo.setTime(yearMonth / 100);
				sportMonthInfo.setTotalKcalList(totalKcalList);
				sportMonthInfo.setTotalStepList(totalStepList);
				sportMonthInfo.setWalkKcalList(walkKcalList);
				sportMonthInfo.setWalkStepList(walkStepList);
				return sportMonthInfo;

			} else {
				if (c != null) {
					c.close();
				}
				helper.closeDB();
				return null;
			}
		}
	}

	public synchronized List<SportDayInfo> selectSportDayData() {
		String sql;
		StringBuffer sb = new StringBuffer();
		// Today's yyyyMMdd in the user's time zone, so every stored day up to and including today
		// is returned.
		String str = com.zenvaza.basecomm.util.DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");
		sb.append("select * from ").append(table).append(" where ").append(tableUtil.SPORT_DAY_TIME).append("<= " + str);
		sql = sb.toString();
		return selectSportDayData(sql);
	}

	/**
	 * @param sql
	 * @return
	 */
	private List<SportDayInfo> selectSportDayData(String sql) {
		synchronized (this) {
			if ((db = helper.openDB()) == null) {
				return null;
			}
			Cursor c = null;
			List<SportDayInfo> list = null;
			try {
				c = db.rawQuery(sql, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// No matching rows yield null. If a row fails to parse, the exception ends the loop
			// and the list keeps only the rows read before it.
			if (c != null && c.getCount() > 0) {
				list = new ArrayList<SportDayInfo>();
				try {
					while (c.moveToNext()) {
						SportDayInfo info = getSportDayData(c);
						if (info != null) {
							list.add(info);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (c != null) {
					c.close();
				}
				helper.closeDB();
				return list;
			}
			if (c != null) {
				c.close();
			}
			helper.closeDB();
			return null;
		}
	}

	private SportDayInfo getSportDayData(Cursor c) {
		synchronized (this) {
			SportDayInfo info = new SportDayInfo();
			info.setTime(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_TIME)));
			info.setDaySteps_Step(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_DAYSTEPS_STEP)));
			info.setStep_kCal(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_STEP_KCAL)));
			info.setStep_distance(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_STEP_DISTANCE)));
			info.setStep_duration(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_STEP_DURATION)));
			info.setDaySteps_run(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_DAYSTEPS_RUN)));
			info.setRun_kCal(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_RUN_KCAL)));
			info.setRun_distance(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_RUN_DISTANCE)));
			info.setRun_duration(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_RUN_DURATION)));
			info.setBike_kCal(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_BIKE_KCAL)));
			info.setBike_distance(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_BIKE_DISTANCE)));
			info.setBike_duration(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_BIKE_DURATION)));
			info.setDay_kCalories(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_DAY_KCALORIES)));
			info.setDay_meters(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_DAY_METERS)));
			info.setDay_steps(c.getInt(c.getColumnIndex(tableUtil.SPORT_DAY_DAY_STEPS)));
			String kCals = c.getString(c.getColumnIndex(tableUtil.SPORT_DAY_DAY_KCALLIST));
			String steps = c.getString(c.getColumnIndex(tableUtil.SPORT_DAY_DAY_STEPLIST));
			// Empty strings become zero-length arrays, because splitting an empty string would
			// yield one empty element. The loop reads the kcal strings by the step count, matching
			// how udapterSportDay wrote both lists.
			String[] split = steps.isEmpty() ? new String[0] : steps.split(",");
			String[] kCalsStr = kCals.isEmpty() ? new String[0] : kCals.split(",");
			int[] kCal = new int[kCalsStr.length];
			int[] step = new int[split.length];
			for (int j = 0; j < split.length; j++) {
				step[j] = Integer.valueOf(split[j]);
				kCal[j] = Integer.valueOf(kCalsStr[j]);
			}
			info.setkCalList(kCal);
			info.setStepList(step);
			// Only 1 means uploaded, matching the 1 or 0 written by udapterSportDay.
			info.setIsisUpload(c.getInt(c.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1);
			return info;
		}
	}

	@Override
	public void release() {
		// Clears only the singleton reference; the next getInstance builds a new object.
		instance = null;
	}

}
