/*
 * Rebuilds the per-day and per-month sport and sleep summary tables of the current user's database
 * from the raw timed record tables, for a window that starts on the first of the current month or,
 * before the 15th, on the first of the previous month. upgradeDayAndMonthDatas runs the rebuild on
 * a shared executor and passes a text result back through a Handler to the caller's listener. Each
 * branch runs the same pipeline: read raw rows ordered by time, split them into day buckets, build
 * one day record per bucket and insert it, then split those day records by month and build and
 * insert one month record per month. The window start is held in the static fields startTime,
 * startDay and startMonth, which the queries and delete statements read, so
 * startUpgradeHistoryDatas sets them before either branch runs. The column and table names come
 * from the tableUtils field, which checkDBInfo fills in.
 */
package com.fd036.lidl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.db.info.SleepMonthInfo;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.SportInfo;
import com.fd036.lidl.db.info.SportMonthInfo;
import com.fd036.lidl.utils.SerializeUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpgradeTheStaticTableUtil {

    /**
     * Filled by checkDBInfo from shared preferences and used to choose the per-user DBHelper.
     */
    protected String userId;
    protected DBHelper helper;
    /**
     * Opened by startUpgradeHistoryDatas and read by both branches through their db parameter.
     */
    protected SQLiteDatabase db;
    Context mContext;
    private String TAG = "UpgradeTheStaticTableUtil";
    /**
     * The listener of the latest upgradeDayAndMonthDatas call; the handler sends the result text
     * to it.
     */
    private DBListener<String> mDbListener;
    /**
     * Message code shared by the worker runnable and the handler, so only messages sent by this
     * class are forwarded.
     */
    final private int DB_UPGRADE_DONE = 101;
    /**
     * Window start in epoch seconds at local midnight. It is static, so every instance shares it,
     * and the sleep query reads it four hours earlier.
     */
    public static long startTime;
    /**
     * Window start as a yyyyMMdd integer, used when the day tables are cleared.
     */
    public static int startDay;
    /**
     * Window start as a yyyyMM integer (startDay / 100), used when the month tables are cleared
     * and month records are filtered.
     */
    public static int startMonth;
    int AWAKE_MAX_TIME = 20;
    int MINUTER_SECONDES = 60;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object, and the listener runs on that thread. Only DB_UPGRADE_DONE is forwarded.
     * When no listener is set, the result is dropped.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DB_UPGRADE_DONE:
                    // The runnable always puts a String here, either "upgrade done" or "upgrade
                    // failed".
                    String result = msg.obj.toString();
                    if (mDbListener != null) {
                        mDbListener.restult("" + result);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void upgradeDayAndMonthDatas(DBListener<String> mDbListener) {
        // Storing the listener in a field means that a second call replaces the listener of a
        // first call that is still running, so both results reach the newer listener.
        this.mDbListener = mDbListener;
        // The rebuild runs on the shared executor. Only the final text, "upgrade done" or "upgrade
        // failed", comes back through the handler, also when the rebuild throws.
        MyScheduledExecutorService.getService().submit(new Runnable() {

            @Override
            public void run() {
                // This stays false when the rebuild throws, so an exception is reported the same
                // way as a false result.
                boolean result = false;
                try {
                    result = startUpgradeHistoryDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String message = "upgrade failed";
                if (result) {
                    message = "upgrade done";
                }
                Message msg = new Message();
                msg.what = DB_UPGRADE_DONE;
                msg.obj = message;
                // Sending the Message moves the result from the executor thread to the handler's
                // thread before the listener is called.
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * In a new object mContext is always null when this check runs, so the given context is always
     * stored.
     */
    public UpgradeTheStaticTableUtil(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * Must run before any step that reads tableUtils or helper. It loads the TableUtils singleton
     * and resolves the user id. A missing or empty id is replaced by the temporary id and written
     * back to preferences, so later reads find the same id.
     */
    private void checkDBInfo() {
        tableUtils = TableUtils.getInstance();
        userId = SharedPreferencesUtils.getSharedStringData(mContext,
                SharedPreferencesUtils.USERID);
        if ((userId == null) || (userId.equals(""))) {
            userId = SharedPreferencesUtils.TMEP_USERID;
            SharedPreferencesUtils.setSharedStringData(mContext,
                    SharedPreferencesUtils.USERID, userId);
        }

        // helper is only replaced when the id is non-empty; otherwise it keeps the value it held
        // before.
        if ((userId != null) && (!userId.equals(""))) {
            helper = DBHelper.getInstant(mContext, userId);
        }
    }

    /**
     * Drives one full rebuild. It resolves the user database, sets the shared window, runs the
     * sport branch and then the sleep branch, and closes the helper. It returns true when at least
     * one branch returned true.
     */
    private boolean startUpgradeHistoryDatas() {
        checkDBInfo();
        // helper is not checked for null here. If it is null, the call throws and the runnable
        // reports "upgrade failed".
        db = helper.openDB();
        if ((db == null) || tableUtils == null) {
            return false;
        }

        boolean sportUpgradResult = false;
        boolean sleepUpgradResult = false;
        long time = System.currentTimeMillis();
        // The day of the month in the user's local time, used to choose the window start below.
        int currentDay = Integer.valueOf(DateConvertUtils.convertUTCToUser(
                time, "dd"));
        String day = DateConvertUtils.convertUTCToUser(time, "yyyyMM");
        // The current yyyyMM with "01" appended is the first of this month as an 8-digit yyyyMMdd
        // number, then parsed into startDay.
        day = day + "01";
        int startDay = Integer.valueOf(day);
        int time_month = startDay;
        // The previous month's first day; it is later parsed with the yyyyMMdd pattern, so it is
        // kept in the same 8-digit form.
        int time_month_prev = DateConvertUtils.getNextMonth(time_month, -1);
        // Local midnight on the first of this month, converted from milliseconds to seconds and
        // narrowed to int.
        int time_month_startTime = (int) (DateConvertUtils.convertUserToUTCMill(
                day, "yyyyMMdd") / 1000);
        int time_month_prev_startTime = (int) (DateConvertUtils
                .convertUserToUTCMill(time_month_prev + "", "yyyyMMdd") / 1000);

        // From day 15 onward the window starts on the first of the current month. Before day 15 it
        // starts on the first of the previous month, so on day 10 both the previous and the
        // current month are rebuilt.
        if (currentDay >= 15) {
            // These assignments go to the static fields; "this." is needed because a local
            // startDay hides the static startDay in this method.
            this.startTime = time_month_startTime;
            this.startDay = startDay;
            this.startMonth = time_month / 100;
        } else {
            this.startTime = time_month_prev_startTime;
            this.startDay = time_month_prev;
            this.startMonth = time_month_prev / 100;
        }

        // Sport runs before sleep. Both use the same db and the same window fields, and neither
        // changes the window.
        sportUpgradResult = startUpgradeSportDatas();
        sleepUpgradResult = startUpgradeSleepDatas();
        // The helper is closed only after both branches have finished with db.
        if (helper != null && (db != null)) {
            helper.close();
        }

        // Both results are already computed; the plain | returns true if either branch succeeded.
        // A branch also reports true when it found no raw rows.
        if (sportUpgradResult | sleepUpgradResult)
            return true;
        else
            return false;
    }

    /**
     * Sleep pipeline. It returns true when the raw table has no rows in the window and false only
     * when a step throws. Day records are inserted before the month split, which works on the same
     * day list.
     */
    private boolean startUpgradeSleepDatas() {
        try {
            // getTotalSleepInfo returns null for both "no rows" and "query failed", so both cases
            // skip the rebuild.
            final List<SleepInfo> sleeps = getTotalSleepInfo(db);
            if ((sleeps != null) && (sleeps.size() > 0)) {
                final List<List<SleepInfo>> sleepList = splitSleepPerDay(sleeps);

                final List<SleepDayInfo> mInfos = convertToSleepDayInfo(sleepList);
                insertSleepDayDB(mInfos, db);

                final List<List<SleepDayInfo>> saveMonthList = splitSleepDayPerMonth(mInfos);
                final List<SleepMonthInfo> saveSleepInfoList = convertSleepMonthInfoFrom(saveMonthList);
                insertMonthSleep(saveSleepInfoList, db);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sport pipeline, built the same way as the sleep one. A missing or empty raw list leaves the
     * tables untouched and still returns true. An exception returns false.
     */
    private boolean startUpgradeSportDatas() {

        try {
            final List<SportInfo> mList = getTotalSportInfo(db);
            if ((mList != null) && (mList.size() > 0)) {
                final List<List<SportInfo>> lists = splitSportPerDay(mList);
                final List<SportDayInfo> saveSportInfoList = convertToSportDayInfo(lists);
                insertSportDayDB(saveSportInfoList, db);

                // The month split takes the day list in the order convertToSportDayInfo built it,
                // which is day order because the buckets are in day order.
                final List<List<SportDayInfo>> saveMonthList = splitSportDayPerMonth(saveSportInfoList);
                final List<SportMonthInfo> saveSportInfoList1 = convertSportMonthInfoFrom(saveMonthList);
                insertMonthSport(saveSportInfoList1, db);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Set only by checkDBInfo. Every query, delete and ContentValues key below reads its table and
     * column names from it.
     */
    TableUtils tableUtils;

    /**
     * Rebuilds only the sleep day table, without the month step, on a database the caller
     * supplies. It does not call checkDBInfo and does not set the window, so it uses tableUtils
     * and the static window fields left by an earlier run. Before any run those fields are 0, so
     * every raw sleep row is read and every sleep day row is deleted before the insert.
     */
    public void startUpgradeTheSleepInVersion13(SQLiteDatabase db) {
        final List<SleepInfo> sleeps = getTotalSleepInfo(db);
        if ((sleeps != null) && (sleeps.size() > 0)) {
            final List<List<SleepInfo>> sleepList = splitSleepPerDay(sleeps);

            final List<SleepDayInfo> mInfos = convertToSleepDayInfo(sleepList);
            insertSleepDayDB(mInfos, db);
        }
    }

    /**
     * 获取计步数据
     *
     * @param db
     * @return sportInfo to list
     */
    private List<SportInfo> getTotalSportInfo(SQLiteDatabase db) {
        // A null db gives null. An empty result gives an empty list, and any failure while reading
        // gives null.
        if (db == null)
            return null;

        // The rows are sorted by time because splitSportPerDay takes the first and last elements
        // as the span of the data.
        final String sql = "select * from " + tableUtils.T_SPORTINFO
                + " where " + tableUtils.TIME + " >= " + startTime
                + " ORDER BY " + tableUtils.TIME;
        List<SportInfo> mSportList = new ArrayList<SportInfo>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if ((cursor == null) || (cursor.getCount() <= 0)) {
                if (cursor != null) {
                    cursor.close();
                }
                return mSportList;
            }

            while (cursor.moveToNext()) {
                // The sport type is read once per row and passed on, so getSportDate needs no
                // extra column lookup for it.
                int sportType = cursor.getInt(cursor
                        .getColumnIndex(tableUtils.SPORT_TYPE));
                SportInfo info = getSportDate(cursor, sportType);
                if (info != null) {
                    mSportList.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mSportList;
    }

    /**
     * Copies one cursor row into a SportInfo. Any failure while reading a column returns null, and
     * the caller skips that row.
     */
    private SportInfo getSportDate(Cursor cursor, int sportType) {
        SportInfo info = new SportInfo();
        try {
            info.setSportType(sportType);
            info.setTime(cursor.getInt(cursor.getColumnIndex(tableUtils.TIME)));
            info.setSteps(cursor.getInt(cursor
                    .getColumnIndex(tableUtils.SPORT_STEPS)));
            info.setMeters(cursor.getInt(cursor
                    .getColumnIndex(tableUtils.SPORT_METERS)));
            info.setkCalories(cursor.getInt(cursor
                    .getColumnIndex(tableUtils.SPORT_KCALORIES)));

            int flag = cursor.getInt(cursor
                    .getColumnIndex(tableUtils.UPLOAD_FLAG));
            // A stored flag of 0 becomes isUpload true; any other value becomes false.
            info.setIsisUpload(flag == 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    // 计步号拆分，以天为单位
    private synchronized List<List<SportInfo>> splitSportPerDay(
            List<SportInfo> list) {
        if ((list == null) || (list.size() == 0)) {
            return null;
        }
        int size = list.size();
        int startTime = list.get(0).getTime();
        int endTime = list.get(size - 1).getTime();

        // Widening to long before multiplying keeps epoch seconds times 1000 from overflowing int.
        long startTimemi = (long) startTime * (long) 1000;
        long endTimemi = (long) endTime * (long) 1000;
        // The number of buckets is the day count that DateConvertUtils.countDay reports between
        // the first and last record times.
        int count = DateConvertUtils.countDay(startTimemi, endTimemi);
        String startDateString = DateConvertUtils.convertUTCToUser(startTimemi,
                "yyyyMMdd");
        String endDateString = DateConvertUtils.convertUTCToUser(endTimemi,
                "yyyyMMdd");
        if (count > 0) {
            List<List<SportInfo>> splitLists = new ArrayList<List<SportInfo>>();
            for (int i = 0; i < count; i++) {
                splitLists.add(new ArrayList<SportInfo>());
            }

            String format = "yyyyMMdd";
            // startDayTime is local midnight of the first record's date, in seconds. Each record's
            // own local midnight is measured against it.
            long startTimemi_1 = DateConvertUtils.convertUserToUTCMill(
                    startDateString, format);
            int startDayTime = (int) (startTimemi_1 / 1000);
            int flag = -1;
            for (int i = 0; i < size; i++) {
                // The bucket is the number of local days between the record's date and the first
                // record's date, rounded so days of 23 or 25 hours still count as one. A record
                // 90,000 seconds after that midnight falls in bucket 1. An index at or past count
                // is skipped.
                long recordDayMi = DateConvertUtils.convertUserToUTCMill(
                        DateConvertUtils.convertUTCToUser(
                                list.get(i).getTime() * 1000L, format), format);
                flag = ((int) (recordDayMi / 1000) - startDayTime + 12 * 60 * 60)
                        / (24 * 60 * 60);

                // The input is time-sorted, so no index is below zero; an index at or past count
                // is dropped.
                if (flag <= (count - 1)) {
                    try {
                        splitLists.get(flag).add(list.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return splitLists;
        }
        return null;
    }

    /**
     * @param lists
     * @return 每天的计步能量集合
     */
    private List<SportDayInfo> convertToSportDayInfo(List<List<SportInfo>> lists) {
        if ((lists == null) || (lists.size() == 0)) {
            return null;
        }

        int size = lists.size();
        List<SportDayInfo> mDayInfos = new ArrayList<SportDayInfo>();

        for (int i = 0; i < size; i++) {
            List<SportInfo> list = lists.get(i);
            if (list != null && list.size() > 0) {
                // The first record's time is rounded down to local midnight through a yyyyMMdd
                // string. That midnight is the zero point for the minute slots in getSportDayInfo.
                long startTimemi_Day = lists.get(i).get(0).getTime() * 1000L;
                String sleepDataStartTime = DateConvertUtils
                        .convertUTCToUser(startTimemi_Day, "yyyyMMdd");
                startTimemi_Day = DateConvertUtils.convertUserToUTCMill(
                        sleepDataStartTime, "yyyyMMdd");
                int startTime = (int) (startTimemi_Day / 1000);

                SportDayInfo dayInfo = getSportDayInfo(startTime, lists.get(i));
                if (dayInfo != null) {
                    mDayInfos.add(dayInfo);
                }
            }

        }

        if (mDayInfos.size() > 0) {
            return mDayInfos;
        } else {
            return null;
        }
    }

    /**
     * @param startTime
     * @param mList
     * @return 一天的锻炼数据，每种锻炼类型所消耗的能量，
     */
    private SportDayInfo getSportDayInfo(int startTime, List<SportInfo> mList) {
        if ((mList == null) || (mList.size() == 0))
            return null;
        SportDayInfo dayInfo = null;
        int daySteps = 0, day_run = 0, step_step = 0, meters_step = 0, meters_run = 0, cycling_kCal_day = 0, time_step = 0, stepMeter = 0, runMeter = 0;
        int stepKCal = 0, runKCal = 0, durationStep = 0, durationRun = 0, durationCyclying = 0, cyclyingMeter = 0;
        // One slot per minute of a 24-hour day; slots with no record stay 0.
        int[] stepList = new int[24 * 60];
        int[] kCalList = new int[24 * 60];
        if (mList != null && mList.size() > 0) {
            dayInfo = new SportDayInfo();
            for (int i = 0; i < mList.size(); i++) {
                int type = mList.get(i).getSportType();
                // Minute slot within the day. A record 3725 seconds after midnight goes to slot
                // 62. A record in the same minute as an earlier one overwrites that slot, while
                // the totals below still add both. On a 25-hour day (clocks go back) the last hour
                // shares slot 1439, so the list keeps 1440 values.
                int index = mList.get(i).getTime() - startTime;
                index = Math.min(index / 60, 24 * 60 - 1);
                stepList[index] = mList.get(i).getSteps();
                kCalList[index] = mList.get(i).getkCalories();
                // A type other than step, run or bike only fills the minute arrays and adds to no
                // total.
                if (type == SportInfo.SPORT_TYPE_STEP) {
                    step_step += mList.get(i).getSteps();
                    stepKCal += mList.get(i).getkCalories();
                    durationStep++;
                    stepMeter += mList.get(i).getMeters();
                } else if (type == SportInfo.SPORT_TYPE_RUN) {
                    day_run += mList.get(i).getSteps();
                    runKCal += mList.get(i).getkCalories();
                    durationRun++;
                    runMeter += mList.get(i).getMeters();
                } else if (type == SportInfo.SPORT_TYPE_BIKE) {
                    cycling_kCal_day += mList.get(i).getkCalories();
                    durationCyclying++;
                    cyclyingMeter += mList.get(i).getMeters();
                }
            }
            // Bike records have no step total, so the day's steps are walk plus run. For example,
            // walk 420 and run 200 give 620.
            daySteps = step_step + day_run;
            meters_step = stepMeter;
            meters_run = runMeter;
            // Day meters do include bike distance, unlike day steps.
            int meters_day = meters_step + meters_run + cyclyingMeter;
            dayInfo.setStep_kCal(stepKCal);
            dayInfo.setDaySteps_Step(step_step);
            dayInfo.setStep_distance(stepMeter);
            dayInfo.setStep_duration(durationStep);

            dayInfo.setDaySteps_run(day_run);
            dayInfo.setRun_kCal(runKCal);
            dayInfo.setRun_distance(runMeter);
            dayInfo.setRun_duration(durationRun);

            dayInfo.setBike_distance(cyclyingMeter);
            dayInfo.setBike_duration(durationCyclying);
            dayInfo.setBike_kCal(cycling_kCal_day);

            // Day kcal is the sum of the three per-type kcal totals.
            dayInfo.setDay_kCalories(stepKCal + runKCal + cycling_kCal_day);
            dayInfo.setDay_meters(meters_day);
            dayInfo.setDay_steps(daySteps);
            dayInfo.setStepList(stepList);
            dayInfo.setkCalList(kCalList);
            // The day label is the local yyyyMMdd of the day start, stored as an integer. The
            // record starts as not uploaded.
            String time = DateConvertUtils.convertUTCToUser(startTime * 1000L,
                    "yyyyMMdd");
            dayInfo.setTime(Integer.valueOf(time));
            dayInfo.setIsisUpload(false);
        }
        return dayInfo;
    }

    /**
     * 缓存每天锻炼统计结果
     *
     * @param mList
     *            要保存当日的计步集合
     * @param db
     */
    private void insertSportDayDB(List<SportDayInfo> mList, SQLiteDatabase db) {
        if ((mList == null) || (mList.size() == 0)) {
            return;
        }
        if (db == null)
            return;

        String sql = "delete from " + tableUtils.T_SPORT_DAY + " where "
                + tableUtils.SPORT_DAY_TIME + " >= " + startDay;
        // This bulk delete runs before beginTransaction, so it is committed on its own even if the
        // inserts below fail.
        db.execSQL(sql);
        try {
            db.beginTransaction();
            for (SportDayInfo info : mList) {
                if (info == null) {
                    continue;
                }
                // The value is sent as a string, so the day row is matched by SQLite's comparison
                // of that text to the stored day value.
                int result = db.delete(tableUtils.T_SPORT_DAY,
                        tableUtils.SPORT_DAY_TIME + "=?",
                        new String[]{info.getTime() + ""});

                ContentValues values = new ContentValues();
                values.put(tableUtils.MAC, info.getBtMAC());
                values.put(tableUtils.SPORT_DAY_TIME, info.getTime());
                values.put(tableUtils.SPORT_DAY_DAYSTEPS_STEP,
                        info.getDaySteps_Step());

                values.put(tableUtils.SPORT_DAY_STEP_KCAL, info.getStep_kCal());
                values.put(tableUtils.SPORT_DAY_STEP_DISTANCE,
                        info.getStep_distance());
                values.put(tableUtils.SPORT_DAY_STEP_DURATION,
                        info.getStep_duration());

                values.put(tableUtils.SPORT_DAY_DAYSTEPS_RUN,
                        info.getDaySteps_run());
                values.put(tableUtils.SPORT_DAY_RUN_KCAL, info.getRun_kCal());
                values.put(tableUtils.SPORT_DAY_RUN_DISTANCE,
                        info.getRun_distance());
                values.put(tableUtils.SPORT_DAY_RUN_DURATION,
                        info.getRun_duration());

                values.put(tableUtils.SPORT_DAY_BIKE_KCAL, info.getBike_kCal());
                values.put(tableUtils.SPORT_DAY_BIKE_DURATION,
                        info.getBike_duration());
                values.put(tableUtils.SPORT_DAY_BIKE_DISTANCE,
                        info.getBike_distance());

                values.put(tableUtils.SPORT_DAY_DAY_STEPS, info.getDay_steps());
                values.put(tableUtils.SPORT_DAY_DAY_METERS,
                        info.getDay_meters());
                values.put(tableUtils.SPORT_DAY_DAY_KCALORIES,
                        info.getDay_kCalories());

                StringBuilder stepList = new StringBuilder(); // 步数集合
                StringBuilder kCalList = new StringBuilder();// 每分钟能耗集合
                // Both arrays have 1440 entries from getSportDayInfo. Commas go between values
                // only, so each string holds 1440 numbers and 1439 commas.
                int len = info.getStepList().length;
                for (int i = 0; i < len; i++) {
                    stepList.append(info.getStepList()[i]);
                    kCalList.append(info.getkCalList()[i]);
                    if (i != len - 1) {
                        stepList.append(",");
                        kCalList.append(",");
                    }
                }

                String stepListString = stepList.toString();
                values.put(tableUtils.SPORT_DAY_DAY_STEPLIST, stepListString);

                String kCalListString = kCalList.toString();
                values.put(tableUtils.SPORT_DAY_DAY_KCALLIST, kCalListString);

                // Here isIsisUpload true is stored as 1 and false as 0. Day records built above
                // are always false, so they store 0.
                values.put(tableUtils.UPLOAD_FLAG, info.isIsisUpload() ? 1 : 0);
                db.insert(tableUtils.T_SPORT_DAY, null, values);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The transaction is marked successful in finally, so rows inserted before an
            // SQLException are kept. Exceptions other than SQLException are not caught here and
            // reach the caller after the commit.
            if (db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * @param saveSportInfoList
     * @return 计步日统计集合按照月份拆分
     */
    private List<List<SportDayInfo>> splitSportDayPerMonth(
            List<SportDayInfo> saveSportInfoList) {
        if ((saveSportInfoList == null) || (saveSportInfoList.size() <= 0)) {
            return null;
        }
        int startTime = 0;
        int endTime = 0;
        int monthCount = 0;
        int size = saveSportInfoList.size();
        startTime = saveSportInfoList.get(0).getTime();
        endTime = saveSportInfoList.get(size - 1).getTime();
        try {
            // A parse failure leaves monthCount at 0, and the method returns null.
            monthCount = DateConvertUtils.countMonths("" + startTime, ""
                    + endTime, "yyyyMMdd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (monthCount > 0) {
            List<List<SportDayInfo>> splitLists = new ArrayList<List<SportDayInfo>>();
            for (int i = 0; i < monthCount; i++) {
                splitLists.add(new ArrayList<SportDayInfo>());
            }
            int flag = 0;
            for (int i = 0; i < size; i++) {
                try {
                    // A ParseException keeps the index from the previous day, so that day goes
                    // into the same month bucket as the day before it.
                    flag = DateConvertUtils.countMonths("" + startTime, ""
                            + saveSportInfoList.get(i).getTime(), "yyyyMMdd") - 1;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (flag <= (monthCount - 1)) {
                    try {
                        splitLists.get(flag).add(saveSportInfoList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return splitLists;
        }
        return null;
    }

    /**
     * @param lists
     * @return 将日统计集合转换为月统计的集合
     */
    private List<SportMonthInfo> convertSportMonthInfoFrom(
            List<List<SportDayInfo>> lists) {
        if ((lists == null) || (lists.size() == 0)) {
            return null;
        }
        int size = lists.size();
        List<SportMonthInfo> mMonthInfos = new ArrayList<SportMonthInfo>();
        for (int i = 0; i < size; i++) {
            List<SportDayInfo> tempList = lists.get(i);
            if (tempList != null && tempList.size() > 0) {
                // Integer division by 100 drops the two day digits, and multiplying back and
                // adding 1 gives day 01 of the same month, so a value ending in 17 becomes the
                // same yyyyMM ending in 01.
                int monthTime = tempList.get(0).getTime() / 100 * 100 + 1;
                int monthStartTime = (int) (DateConvertUtils
                        .convertUserToUTCMill(monthTime + "", "yyyyMMdd") / 1000);
                // The epoch second of local midnight on the first of the next month; its
                // difference from monthStartTime is the month's length.
                int monthEndTime = (int) (DateConvertUtils
                        .convertUserToUTCMill(
                                DateConvertUtils.getNextMonth(monthTime, +1)
                                        + "", "yyyyMMdd") / 1000);
                SportMonthInfo info = getSportMonthInfo(tempList, monthTime,
                        monthStartTime, monthEndTime);
                if (info != null) {
                    mMonthInfos.add(info);
                }
            }
        }
        if (mMonthInfos.size() > 0) {
            return mMonthInfos;
        } else {
            return null;
        }

    }

    /**
     * @param list
     *            //同一个月的sportDayInfo集合
     * @param monthTime
     *            //yyyyMMdd
     * @param monthStartTime
     *            //10位时间戳 月开始时间
     * @param monthEndTime
     *            //10位时间戳 下一月开始时间
     * @return 月锻炼数据
     */
    private SportMonthInfo getSportMonthInfo(List<SportDayInfo> list,
                                             int monthTime, int monthStartTime, int monthEndTime) {
        if ((list == null) || (list.size() == 0)) {
            return null;
        }

        int month_allSteps = 0, month_allKCal = 0, month_walkSteps = 0, month_walkKCal = 0, month_runSteps = 0, month_runKCal = 0;
        Set<Integer> daySet = new HashSet<Integer>();
        // This derives the days in the month from the epoch span, rounded so that a month with a
        // clock change still counts whole days. For example, 2,678,400 s / 86,400 = 31. Any other
        // result gives null instead of arrays of the wrong size.
        int dayCount = (monthEndTime - monthStartTime + 12 * 60 * 60) / (24 * 60 * 60);
        if ((dayCount != 28) && (dayCount != 29) && (dayCount != 30)
                && (dayCount != 31)) {
            return null;
        }
        int[] totalSteps = new int[dayCount];
        int[] totalKcal = new int[dayCount];
        int[] walkSteps = new int[dayCount];
        int[] walkKcal = new int[dayCount];
        int[] runSteps = new int[dayCount];
        int[] runKcal = new int[dayCount];
        int[] cyclingDuration = new int[dayCount];
        int dayTime = 0;
        int index = 0;
        try {
            for (int i = 0; i < list.size(); i++) {
                String timeString = list.get(i).getTime() + "";
                // The yyyyMMdd label is turned back into local midnight seconds so it can be
                // compared with monthStartTime.
                dayTime = (int) (DateConvertUtils.convertUserToUTCMill(
                        timeString, "yyyyMMdd") / 1000);
                if (!daySet.contains(dayTime)) {
                    daySet.add(dayTime);
                }
                // The offset in days from the first of the month, rounded by half a day so a clock
                // change does not shift the slot: the 3rd of the month gets index 2.
                index = (dayTime - monthStartTime + 12 * 60 * 60) / (24 * 60 * 60);
                if (index <= (dayCount - 1)) {
                    // A second record for the same day overwrites these slots, but its values are
                    // still added to the month totals, and daySet counts the day once.
                    totalSteps[index] = list.get(i).getDay_steps();
                    totalKcal[index] = list.get(i).getDay_kCalories();
                    walkSteps[index] = list.get(i).getDaySteps_Step();
                    walkKcal[index] = list.get(i).getStep_kCal();
                    runSteps[index] = list.get(i).getDaySteps_run();
                    runKcal[index] = list.get(i).getRun_kCal();
                    cyclingDuration[index] = list.get(i).getBike_duration();
                    month_allSteps += totalSteps[index];
                    month_allKCal += totalKcal[index];
                    month_walkSteps += walkSteps[index];
                    month_walkKCal += walkKcal[index];
                    month_runSteps += runSteps[index];
                    month_runKCal += runKcal[index];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int aveDay = daySet.size();
        // With no distinct days the divisions below would divide by zero, so the month is skipped.
        if (aveDay == 0 || aveDay >= 32) {
            return null;
        }
        SportMonthInfo info = new SportMonthInfo();
        info.setAveRunKCalory(month_runKCal / aveDay);
        info.setAveRunSteps(month_runSteps / aveDay);
        info.setAveTotalKCalory(month_allKCal / aveDay);
        info.setAveTotalSteps(month_allSteps / aveDay);
        info.setAveWalkKCalory(month_walkKCal / aveDay);
        info.setAveWalkSteps(month_walkSteps / aveDay);
        // The month record carries an empty MAC. Both time fields hold yyyyMM, from monthTime /
        // 100.
        info.setBtMAC("");
        info.setCylingTimeList(cyclingDuration);
        info.setMonthTime(monthTime / 100);
        info.setRunKcalList(runKcal);
        info.setRunStepList(runSteps);
        info.setTime(monthTime / 100);
        info.setTotalKcalList(totalKcal);
        info.setTotalStepList(totalSteps);
        info.setWalkKcalList(walkKcal);
        info.setWalkStepList(walkSteps);
        return info;
    }

    /**
     * 缓存每月锻炼统计结果
     *
     * @param saveSportInfoList1
     * @param db
     */
    private void insertMonthSport(List<SportMonthInfo> saveSportInfoList1,
                                  SQLiteDatabase db) {
        if ((saveSportInfoList1 == null) || (saveSportInfoList1.size() == 0)) {
            return;
        }
        if (db == null)
            return;

        String sql = "delete from " + tableUtils.T_STEPS_MONTH + " where "
                + tableUtils.SPORT_MONTH_TIME + " >= " + startMonth;
        // This bulk delete runs outside the transaction below.
        db.execSQL(sql);
        try {
            db.beginTransaction();
            for (SportMonthInfo info : saveSportInfoList1) {
                if (info == null) {
                    continue;
                }
                if (info.getMonthTime() >= startMonth) {
                    StringBuilder totalSteps = new StringBuilder();
                    StringBuilder totalKcal = new StringBuilder();
                    StringBuilder walkSteps = new StringBuilder();
                    StringBuilder walkKcal = new StringBuilder();
                    StringBuilder runSteps = new StringBuilder();
                    StringBuilder runKcal = new StringBuilder();

                    int len = info.getTotalStepList().length;
                    for (int i = 0; i < len; i++) {
                        int result = db.delete(tableUtils.T_STEPS_MONTH,
                                tableUtils.SPORT_MONTH_TIME + " =?",
                                new String[]{" " + info.getMonthTime()});

                        totalSteps.append(info.getTotalStepList()[i]);
                        totalKcal.append(info.getTotalKcalList()[i]);
                        walkSteps.append(info.getWalkStepList()[i]);
                        walkKcal.append(info.getWalkKcalList()[i]);
                        runSteps.append(info.getRunStepList()[i]);
                        runKcal.append(info.getRunKcalList()[i]);
                        if (i != len - 1) {
                            totalSteps.append(",");
                            totalKcal.append(",");
                            walkSteps.append(",");
                            walkKcal.append(",");
                            runSteps.append(",");
                            runKcal.append(",");
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put(tableUtils.MAC, info.getBtMAC());
                    values.put(tableUtils.SPORT_MONTH_TIME, info.getMonthTime());

                    values.put(tableUtils.SPORT_MONTH_TOTAL_KCALORIES_AVE,
                            info.getAveTotalKCalory());
                    values.put(tableUtils.SPORT_MONTH_TOTAL_STEPS_AVE,
                            info.getAveTotalSteps());

                    values.put(tableUtils.SPORT_MONTH_WALK_KCALORIES_AVE,
                            info.getAveWalkKCalory());
                    values.put(tableUtils.SPORT_MONTH_WALK_STEPS_AVE,
                            info.getAveWalkSteps());

                    values.put(tableUtils.SPORT_MONTH_RUN_KCALORIES_AVE,
                            info.getAveRunKCalory());
                    values.put(tableUtils.SPORT_MONTH_RUN_STEPS_AVE,
                            info.getAveRunSteps());

                    values.put(tableUtils.SPORT_MONTH_RUN_KCAL,
                            runKcal.toString());
                    values.put(tableUtils.SPORT_MONTH_RUN_STEP,
                            runSteps.toString());

                    values.put(tableUtils.SPORT_MONTH_TOTAL_KCAL,
                            totalKcal.toString());
                    values.put(tableUtils.SPORT_MONTH_TOTAL_STEP,
                            totalSteps.toString());

                    values.put(tableUtils.SPORT_MONTH_WALK_KCAL,
                            walkKcal.toString());
                    values.put(tableUtils.SPORT_MONTH_WALK_STEP,
                            walkSteps.toString());

                    // In this table isIsisUpload true is stored as 0 and false as 1, the reverse
                    // of the sport day table.
                    values.put(tableUtils.UPLOAD_FLAG,
                            info.isIsisUpload() ? 0 : 1);
                    db.insert(tableUtils.T_STEPS_MONTH, null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is committed in finally even after a caught exception, so months
            // inserted before the failure are kept.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * @param db
     * @return 获取全部睡眠信息
     */
    private List<SleepInfo> getTotalSleepInfo(SQLiteDatabase db) {
        if (db == null)
            return null;

        // The query starts at 20:00 before the window's first day, where that day's sleep begins.
        final String sql = "select * from " + tableUtils.T_SLEEPINFO
                + " where " + tableUtils.TIME + " >= " + (startTime - 4 * 60 * 60)
                + " ORDER BY " + tableUtils.TIME;
        List<SleepInfo> mSleepList = new ArrayList<SleepInfo>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if ((cursor == null) || (cursor.getCount() <= 0)) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            while (cursor.moveToNext()) {
                SleepInfo info = getSleepDate(cursor);
                if ((info == null) || (info.getTime() == 0)) {
                    continue;
                }
                mSleepList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mSleepList;
    }

    /**
     * Copies one cursor row into a SleepInfo. A column read failure returns null, which the caller
     * skips.
     */
    private SleepInfo getSleepDate(Cursor cursor) {
        SleepInfo info = new SleepInfo();
        try {
            info.setSleepType(cursor.getInt(cursor
                    .getColumnIndex(tableUtils.SLEEP_TYPE)));
            info.setTime(cursor.getInt(cursor.getColumnIndex(tableUtils.TIME)));
            int flag = cursor.getInt(cursor
                    .getColumnIndex(tableUtils.UPLOAD_FLAG));
            // As for sport rows, a stored flag of 0 becomes isUpload true.
            info.setIsisUpload(flag == 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    // 以晚上20点为界划分为一天
    private List<List<SleepInfo>> splitSleepPerDay(List<SleepInfo> list) {
        if ((list == null) || (list.size() == 0)) {
            return null;
        }
        int size = list.size();
        int startTime = list.get(0).getTime();
        int endTime = list.get(size - 1).getTime();
        int intervalMillis = 4 * 60 * 60 * 1000;// 间隔时间+4小时；
        long startTimemi = (long) startTime * (long) 1000 + intervalMillis;
        long endTimemi = (long) endTime * (long) 1000 + intervalMillis;

        // The bucket count is the day count that DateConvertUtils.countDay reports between the
        // shifted first and last times.
        int count = DateConvertUtils.countDay(startTimemi, endTimemi);
        String startDateString = DateConvertUtils.convertUTCToUser(startTimemi,
                "yyyyMMdd");
        String endDateString = DateConvertUtils.convertUTCToUser(endTimemi,
                "yyyyMMdd");

        if (count > 0) {
            List<List<SleepInfo>> splitLists = new ArrayList<List<SleepInfo>>();
            for (int i = 0; i < count; i++) {
                splitLists.add(new ArrayList<SleepInfo>());
            }

            String format = "yyyyMMdd";
            int interval = 14400;// 4小时 间隔时间转换为秒
            // startDayTime is 20:00 on the first record's unshifted local date, and startDayTime1
            // is midnight of that date.
            int startDayTime = (int) (DateConvertUtils
                    .convertUserToUTCMill(DateConvertUtils.convertUTCToUser(
                                    startTimemi - intervalMillis, format) + "2000",
                            "yyyyMMddHHmm") / 1000);
            int startDayTime1 = (int) (DateConvertUtils
                    .convertUserToUTCMill(DateConvertUtils.convertUTCToUser(
                                    startTimemi - intervalMillis, format) + "0000",
                            "yyyyMMddHHmm") / 1000);
            // A first record before 20:00 belongs to the sleep day that began at 20:00 the evening
            // before, so the boundary moves to that day's midnight minus four hours. In both cases
            // startDayTime + interval is local midnight of the first record's shifted date.
            if (startTime < startDayTime) {
                startDayTime = startDayTime1 - interval;
            }

            int flag = -1;
            for (int i = 0; i < size; i++) {
                // Bucket index is the number of sleep days, each from 20:00 to 20:00, between the
                // record and the first boundary, rounded so days of 23 or 25 hours still count as
                // one. A record at 03:00 is 7 hours after 20:00, so it lands in bucket 0. A record
                // that maps past the last bucket is dropped. A negative index makes get throw, and
                // then the whole split returns null.
                long recordDayMi = DateConvertUtils.convertUserToUTCMill(
                        DateConvertUtils.convertUTCToUser(
                                list.get(i).getTime() * 1000L + intervalMillis, format), format);
                flag = ((int) (recordDayMi / 1000) - (startDayTime + interval) + 12 * 60 * 60)
                        / (24 * 60 * 60);

                if (flag <= (count - 1)) {
                    try {
                        splitLists.get(flag).add(list.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            if (splitLists.size() > 0) {
                return splitLists;
            }
        }
        return null;
    }

    /**
     * Builds one SleepDayInfo per non-empty bucket and keeps only those with a non-zero day label.
     * When none are kept, it returns null.
     */
    private List<SleepDayInfo> convertToSleepDayInfo(
            List<List<SleepInfo>> sleepList) {
        if ((sleepList == null) || (sleepList.size() == 0)) {
            return null;
        }
        int size = sleepList.size();
        List<SleepDayInfo> mInfos = new ArrayList<SleepDayInfo>();
        for (int i = 0; i < size; i++) {
            SleepDayInfo info = null;
            List<SleepInfo> list = sleepList.get(i);
            if ((list != null) && (list.size() > 0)) {
                info = getSleepDayInfo(sleepList.get(i));
                if (info != null && info.getTime() != 0) {
                    mInfos.add(info);
                }
            }
        }
        if (mInfos.size() > 0) {
            return mInfos;
        } else {
            return null;
        }
    }

    /**
     * Sums one sleep day. Type 1 counts as deep, type 2 as light and type 3 as awake, with each
     * record one unit. awakSerialTime counts every awake record, and awakeTime counts the separate
     * stretches of awake records. For types 1,3,3,2,3 that gives deep 1, light 1, awake records 3
     * and stretches 2. preType starts at 0, so an awake first record begins a stretch.
     */
    private synchronized SleepDayInfo getSleepDayInfo(List<SleepInfo> list) {
        SleepDayInfo info = null;
        int sleepDay = 0, durationDeep = 0, durationLight = 0, durationAwake = 0, awakeTime = 0, awakSerialTime = 0;
        if ((list == null) || (list.size() == 0)) {
            return info;
        }
        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                // The bucket list is sorted in place. The same list object is later stored in the
                // day record and serialized, and its first and last entries become the fall-asleep
                // and get-up times.
                Collections.sort(list, new Comparator<SleepInfo>() {

                    @Override
                    public int compare(SleepInfo lhs, SleepInfo rhs) {
                        if (lhs.getTime() > rhs.getTime()) {
                            return 1;
                        }
                        if (lhs.getTime() < rhs.getTime()) {
                            return -1;
                        }
                        return 0;
                    }

                });
            }
            if (list != null && list.size() > 0) {
                int size = list.size();
                int type = 0;
                int preType = 0;
                for (int i = 0; i < size; i++) {
                    type = list.get(i).getSleepType();
                    if (type == 1) {
                        durationDeep++;
                    } else if (type == 2) {
                        durationLight++;
                    } else if (type == 3) {
                        awakSerialTime++;
                        if (preType != type) {
                            awakeTime++;
                        }
                    }
                    preType = type;
                }

                int fallAsleep = list.get(0).getTime();
                int getUp = list.get(list.size() - 1).getTime();
                info = new SleepDayInfo();
                info.setLightDuration(durationLight);
                // The stretch count goes to awakeDuration and the awake record count goes to
                // awakeTime.
                info.setAwakeDuration(awakeTime);
                info.setAwakeTime(awakSerialTime);
                info.setDeepDuration(durationDeep);
                info.setFallAsleepTime(fallAsleep);
                // Daily sleep counts deep and light units only; awake units are left out.
                info.setDaySleeps(durationDeep + durationLight);
                info.setListInfos(list);
                info.setGetUpTime(getUp);
                // The day label comes from the local hour and date of the first record after
                // sorting.
                long sleepInfoTime = list.get(0).getTime() * 1000L;
                int hour = 0;
                try {
                    hour = Integer.valueOf(DateConvertUtils.convertUTCToUser(
                            sleepInfoTime, "HH"));
                    String sleepDataTime = DateConvertUtils.convertUTCToUser(
                            sleepInfoTime, "yyyyMMdd");
                    // 20点以后开始的睡眠记到第二天
                    if (hour >= 20) {
                        info.setTime(Integer.valueOf(DateConvertUtils
                                .getNextOrPreDay(
                                        Integer.valueOf(sleepDataTime), 1)));
                    } else {
                        info.setTime(Integer.valueOf(sleepDataTime));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return info;
    }

    /**
     * 缓存每天睡眠统计结果
     */
    private void insertSleepDayDB(List<SleepDayInfo> mList, SQLiteDatabase db) {
        if ((mList == null) || (mList.size() == 0)) {
            return;
        }
        if (db == null)
            return;
        int result = 0;

        String sql = "delete from " + tableUtils.TABLE_SLEEP_DAY + " where "
                + tableUtils.SLEEP_TIME + " >= " + startDay;
        // This bulk delete runs before the transaction and is committed on its own.
        db.execSQL(sql);

        try {
            db.beginTransaction();
            for (SleepDayInfo info : mList) {
                if (info == null) {
                    continue;
                }
                int result_update = db.delete(tableUtils.TABLE_SLEEP_DAY,
                        tableUtils.SLEEP_TIME + "=?",
                        new String[]{"" + info.getTime()});

                ContentValues values = new ContentValues();
                values.put(tableUtils.MAC, info.getBtMAC());
                values.put(tableUtils.SLEEP_TIME, info.getTime());
                values.put(tableUtils.SLEEP_AWAKE_TIME, info.getAwakeTime());
                values.put(tableUtils.SLEEP_AWAKE_DURATION,
                        info.getAwakeDuration());
                values.put(tableUtils.SLEEP_LIGHT_DURATION,
                        info.getLightDuration());
                values.put(tableUtils.SLEEP_DEEP_DURATION,
                        info.getDeepDuration());

                values.put(tableUtils.SLEEP_GET_UP_TIME, info.getGetUpTime());
                values.put(tableUtils.SLEEP_FALL_ASLEEP_TIME,
                        info.getFallAsleepTime());
                values.put(tableUtils.SLEEP_DAY_SLEEPTIMES, info.getDaySleeps());

                // Rows written by this rebuild always get 1 in this flag column.
                values.put(tableUtils.SLEEP_UPDARE_FROM_BT_FLAG, 1);

                // 存储Sleeps 对象
                List<SleepInfo> infos = info.getListInfos();
                byte[] serializeObject = SerializeUtil
                        .serializeObject(infos);
                values.put(tableUtils.SLEEP_SLEEPS_SET, serializeObject);

                // As in the sport month table, isIsisUpload true is stored as 0 and false as 1.
                values.put(tableUtils.UPLOAD_FLAG, info.isIsisUpload() ? 0 : 1);
                db.insert(tableUtils.TABLE_SLEEP_DAY, null, values);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Committing in finally keeps the rows inserted before a serialization failure.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

    }

    /**
     * Same month grouping as for sport day records. The day list comes from bucket order, so its
     * first and last entries are the earliest and latest day labels. A ParseException for one day
     * reuses the previous day's bucket index.
     */
    private List<List<SleepDayInfo>> splitSleepDayPerMonth(
            List<SleepDayInfo> sleepDayList) {
        if ((sleepDayList == null) || (sleepDayList.size() <= 0)) {
            return null;
        }
        int startTime = 0;
        int endTime = 0;
        int monthCount = 0;
        int size = sleepDayList.size();
        startTime = sleepDayList.get(0).getTime();
        endTime = sleepDayList.get(size - 1).getTime();
        try {
            monthCount = DateConvertUtils.countMonths("" + startTime, ""
                    + endTime, "yyyyMMdd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (monthCount > 0) {
            List<List<SleepDayInfo>> splitLists = new ArrayList<List<SleepDayInfo>>();
            for (int i = 0; i < monthCount; i++) {
                splitLists.add(new ArrayList<SleepDayInfo>());
            }
            int flag = 0;
            for (int i = 0; i < size; i++) {
                try {
                    flag = DateConvertUtils.countMonths("" + startTime, ""
                            + sleepDayList.get(i).getTime(), "yyyyMMdd") - 1;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (flag <= (monthCount - 1)) {
                    try {
                        splitLists.get(flag).add(sleepDayList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return splitLists;
        }
        return null;
    }

    /**
     * Builds one SleepMonthInfo per non-empty month bucket, using the same first-of-month and
     * next-month epoch bounds as the sport path. It returns null when no month is built.
     */
    private List<SleepMonthInfo> convertSleepMonthInfoFrom(
            List<List<SleepDayInfo>> lists) {
        if ((lists == null) || (lists.size() == 0)) {
            return null;
        }
        int size = lists.size();
        List<SleepMonthInfo> mMonthInfos = new ArrayList<SleepMonthInfo>();
        for (int i = 0; i < size; i++) {
            List<SleepDayInfo> tempList = lists.get(i);
            if (tempList != null && tempList.size() > 0) {
                int monthTime = tempList.get(0).getTime() / 100 * 100 + 1;
                int monthStartTime = (int) (DateConvertUtils
                        .convertUserToUTCMill(monthTime + "", "yyyyMMdd") / 1000);
                int monthEndTime = (int) (DateConvertUtils
                        .convertUserToUTCMill(
                                DateConvertUtils.getNextMonth(monthTime, +1)
                                        + "", "yyyyMMdd") / 1000);
                SleepMonthInfo info = getSleepMonthInfo(tempList, monthTime,
                        monthStartTime, monthEndTime);
                if (info != null) {
                    mMonthInfos.add(info);
                }
            }
        }
        if (mMonthInfos.size() > 0) {
            return mMonthInfos;
        } else {
            return null;
        }

    }

    /**
     * Fills three per-day arrays for one month and averages daily sleep over the distinct days
     * that have data. Unlike the sport version, a repeated day label is only placed the first time
     * it appears. For two days of 420 and 480 units, aveSleepTime is 450.
     */
    private SleepMonthInfo getSleepMonthInfo(List<SleepDayInfo> list,
                                             int monthTime, int monthStartTime, int monthEndTime) {
        if ((list == null) || (list.size() == 0)) {
            return null;
        }

        int month_sleep = 0;
        Set<Integer> daySet = new HashSet<Integer>();
        // The same half-day rounding as for sport turns the epoch span into 28 to 31 days; any
        // other count returns null.
        int dayCount = (monthEndTime - monthStartTime + 12 * 60 * 60) / (24 * 60 * 60);
        if ((dayCount != 28) && (dayCount != 29) && (dayCount != 30)
                && (dayCount != 31)) {
            return null;
        }
        SleepMonthInfo info = new SleepMonthInfo();
        int[] sleepTime = new int[dayCount];
        int[] deepTime = new int[dayCount];
        int[] lightTime = new int[dayCount];
        int dayTime = 0;
        int index = 0;
        try {
            if (list != null && list.size() > 0) {
                for (SleepDayInfo dayInfo : list) {
                    String timeString = dayInfo.getTime() + "";
                    if (!daySet.contains(dayInfo.getTime())) {
                        daySet.add(dayInfo.getTime());
                        dayTime = (int) (DateConvertUtils.convertUserToUTCMill(
                                timeString, "yyyyMMdd") / 1000);
                        // The slot is the day's offset from the first of the month, so day 01 goes
                        // to index 0.
                        index = (dayTime - monthStartTime + 12 * 60 * 60) / (24 * 60 * 60);
                        if (index <= (dayCount - 1)) {
                            sleepTime[index] = dayInfo.getDaySleeps();
                            deepTime[index] = dayInfo.getDeepDuration();
                            lightTime[index] = dayInfo.getLightDuration();
                            month_sleep += sleepTime[index];
                        }
                    }
                }

                // The list is non-empty here, so daySet holds at least one day and the division is
                // never by zero.
                int aveSleep = month_sleep / daySet.size();
                info.setAveSleepTime(aveSleep);
                info.setSleepTime(sleepTime);
                info.setDeepSleepTime(deepTime);
                info.setLightSleepTime(lightTime);
                info.setTime(monthTime / 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The time stays 0 if an exception happened before setTime, and such a record is returned
        // as null.
        if (info.getTime() != 0) {
            return info;
        }
        return null;
    }

    /**
     * 缓存睡眠月统计结果
     *
     * @param sleepMonthInfos
     * @param db
     */
    private void insertMonthSleep(List<SleepMonthInfo> sleepMonthInfos,
                                  SQLiteDatabase db) {
        if ((sleepMonthInfos == null) || (sleepMonthInfos.size() == 0)) {
            return;
        }
        if (db == null)
            return;
        int result = 0;

        String sql = "delete from " + tableUtils.T_SLEEP_MONTH + " where "
                + tableUtils.TIME + " >= " + startMonth;
        // This bulk delete runs before the transaction and is committed on its own.
        db.execSQL(sql);

        try {
            db.beginTransaction();
            for (SleepMonthInfo info : sleepMonthInfos) {
                if (info == null) {
                    continue;
                }
                // Months before the window are left out, so their existing rows are kept.
                if (info.getTime() >= startMonth) {
                    int result_update = db.delete(tableUtils.T_SLEEP_MONTH,
                            tableUtils.TIME + " =?",
                            new String[]{" " + info.getTime()});

                    ContentValues values = new ContentValues();
                    values.put(tableUtils.MAC, info.getBtMAC());
                    values.put(tableUtils.TIME, info.getTime());

                    int[] sleepTime = info.getSleepTime();
                    int[] deepSleepTime = info.getDeepSleepTime();
                    int[] lightSleepTime = info.getLightSleepTime();

                    byte[] sleeps = SerializeUtil.serializeObject(sleepTime);
                    byte[] deeps = SerializeUtil
                            .serializeObject(deepSleepTime);
                    byte[] lights = SerializeUtil
                            .serializeObject(lightSleepTime);

                    values.put(tableUtils.SLEEP_MONTH_DAY_SLEEP, sleeps);
                    values.put(tableUtils.SLEEP_MONTH_DAY_DEEP_SLEEP, deeps);
                    values.put(tableUtils.SLEEP_MONTH_DAY_LIGHT_SLEEP, lights);

                    values.put(tableUtils.SLEEP_MONTH_AVE,
                            info.getAveSleepTime());
                    values.put(tableUtils.UPLOAD_FLAG,
                            info.isIsisUpload() ? 0 : 1);
                    db.insert(tableUtils.T_SLEEP_MONTH, null, values);

                    StringBuilder totalSteps = new StringBuilder();
                    if (sleepTime != null) {
                        for (int j = 0; j < sleepTime.length; j++) {
                            totalSteps.append(sleepTime[j]);
                            if (j != sleepTime.length - 1) {
                                totalSteps.append(",");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Rows inserted before a caught exception stay, because the transaction is marked
            // successful here whatever happens.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

    }

}
