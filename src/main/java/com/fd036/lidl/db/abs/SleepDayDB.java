/*
 * Stores and reads one row per sleep day in the sleep-day table, keyed by a SLEEP_TIME value that
 * the month query and SleepInfoDB treat as a yyyyMMdd integer. Writes replace any row with the
 * same day. Read paths turn cursor rows back into SleepDayInfo objects and deserialize each day's
 * SleepInfo samples from a blob. The today-bounded read re-filters days flagged as updated by
 * rebuilding them through SleepInfoDB, and the month query places each stored day into fixed
 * arrays indexed by day of month. One shared instance comes from getInstance until release clears
 * it.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.fd036.lidl.db.AwSingleDB;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.db.info.SleepMonthInfo;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.utils.SerializeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SleepDayDB extends AwSingleDB<SleepDayInfo> {

    /**
     * Created lazily by getInstance and cleared by release.
     */
    private static SleepDayDB instance;
    private static final String TAG = "SleeepDayDB";

    protected SleepDayDB(Context ctx) {
        super(ctx);
        table = tableUtil.TABLE_SLEEP_DAY;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized SleepDayDB getInstance(Context context) {
        if (instance == null) {
            instance = new SleepDayDB(context);
        }
        return instance;
    }

    /**
     * Replaces the stored row of each non-null day and returns the set of day times touched,
     * including days that were only deleted. Null or empty input returns an empty set without
     * opening the database, and so does a database that fails to open.
     */
    public synchronized Set<Integer> udapterDayInfoData(List<SleepDayInfo> datas, boolean isupdate) {
        Set<Integer> set = new HashSet<Integer>();
        if (datas == null || datas.size() == 0) return set;
        db = helper.openDB();
        if (db == null) {
            return set;
        } else {
            try {
                db.beginTransaction();
                for (SleepDayInfo day : datas) {
                    if (day != null) {
                        // Deleting by day first keeps a day from being stored twice, and a later
                        // entry in the same list with the same time overwrites an earlier one.
                        db.delete(table, tableUtil.SLEEP_TIME + "=?", new String[]{day.getTime() + ""});
                        int time = day.getTime();
                        if (!set.contains(time)) {
                            set.add(time);
                        }
                        // A day with zero sleep keeps its delete but gets no new row, so saving it
                        // clears that day from the table.
                        if (day.getDaySleeps() == 0) {
                            continue;
                        }
                        ContentValues cv = new ContentValues();
                        cv.put(tableUtil.MAC, day.getBtMAC());
                        cv.put(tableUtil.SLEEP_TIME, day.getTime());
                        cv.put(tableUtil.SLEEP_AWAKE_TIME, day.getAwakeTime());
                        cv.put(tableUtil.SLEEP_AWAKE_DURATION, day.getAwakeDuration());
                        cv.put(tableUtil.SLEEP_LIGHT_DURATION, day.getLightDuration());
                        cv.put(tableUtil.SLEEP_DEEP_DURATION, day.getDeepDuration());
                        cv.put(tableUtil.SLEEP_GET_UP_TIME, day.getGetUpTime());
                        cv.put(tableUtil.SLEEP_FALL_ASLEEP_TIME, day.getFallAsleepTime());
                        cv.put(tableUtil.SLEEP_DAY_SLEEPTIMES, day.getDaySleeps());
                        // isupdate is stored as 1 or 0; checkAndUpdateTheSleepData rebuilds only
                        // days read back with 1.
                        cv.put(tableUtil.SLEEP_UPDARE_FROM_BT_FLAG, isupdate ? 1 : 0);
                        // The sample list is kept as one serialized blob, which both read paths
                        // turn back into a List of SleepInfo.
                        byte[] sleeps = SerializeUtil.serializeObject(day.getListInfos());
                        cv.put(tableUtil.SLEEP_SLEEPS_SET, sleeps);
                        // The upload flag is stored inverted: 0 means already uploaded and 1 means
                        // pending, matching the == 0 test on read.
                        cv.put(tableUtil.UPLOAD_FLAG, day.isIsisUpload() ? 0 : 1);
                        db.insert(table, null, cv);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The transaction is marked successful in finally, so rows changed before an
                // exception are still committed.
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.closeDB();
            }
        }
        return set;
    }

    /**
     * Returns days with sectime <= SLEEP_TIME < endtime, or an empty list when the database cannot
     * be opened. A row whose blob fails to deserialize is left out of the result.
     */
    public List<SleepDayInfo> selectSleepDayList(int sectime, int endtime) {
        List<SleepDayInfo> list = new ArrayList<SleepDayInfo>();
        // get db
        db = helper.openDB();
        if (db == null) {
            return list;
        }

        String timeColumn = tableUtil.SLEEP_TIME;
        // The bounds are concatenated into the SQL as integers, and the end value itself is
        // excluded.
        String where = timeColumn + " >= " + sectime + " and " + timeColumn + " < " + endtime;
        String sql = "select * from " + tableUtil.TABLE_SLEEP_DAY + " where " + where;
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                SleepDayInfo info = new SleepDayInfo();
                info.setAwakeTime(c.getInt(c.getColumnIndex(tableUtil.SLEEP_AWAKE_TIME)));
                info.setAwakeDuration(c.getInt(c.getColumnIndex(tableUtil.SLEEP_AWAKE_DURATION)));
                info.setDeepDuration(c.getInt(c.getColumnIndex(tableUtil.SLEEP_DEEP_DURATION)));
                info.setFallAsleepTime(c.getInt(c.getColumnIndex(tableUtil.SLEEP_FALL_ASLEEP_TIME)));
                info.setGetUpTime(c.getInt(c.getColumnIndex(tableUtil.SLEEP_GET_UP_TIME)));
                info.setLightDuration(c.getInt(c.getColumnIndex(tableUtil.SLEEP_LIGHT_DURATION)));
                byte[] blob = c.getBlob(c.getColumnIndex(tableUtil.SLEEP_SLEEPS_SET));
                if (blob != null) {
                    List<SleepInfo> litinfos = null;
                    try {
                        litinfos = (List<SleepInfo>) SerializeUtil.deserializeObject(blob);
                    } catch (Exception e) {
                        // continue skips the rest of this row, so the whole day is dropped, not
                        // just its samples.
                        continue;
                    }
                    // An empty deserialized list is not applied to info.
                    if (litinfos != null && litinfos.size() > 0) {
                        info.setListInfos(litinfos);
                    }
                }
                info.setTime(c.getInt(c.getColumnIndex(tableUtil.SLEEP_TIME)));
                info.setIsUpdate(c.getInt(c.getColumnIndex(tableUtil.SLEEP_UPDARE_FROM_BT_FLAG)));
                info.setDaySleeps(c.getInt(c.getColumnIndex(tableUtil.SLEEP_DAY_SLEEPTIMES)));
                info.setIsisUpload(c.getInt(c.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0);
                list.add(info);
            }
            c.close();
            helper.closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            c.close();
            helper.closeDB();
            return list;
        }
        c.close();
        return list;
    }

    /**
     * Reads every day up to and including today, with today formatted as yyyyMMdd in the user's
     * time zone, then passes the days through checkAndUpdateTheSleepData. If that throws, the same
     * query runs again and its unfiltered rows are returned. The result can be null when filtering
     * leaves nothing.
     */
    public List<SleepDayInfo> selectSleepDayList() {
        StringBuffer sql = new StringBuffer();
        String date = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");
        sql.append("select * from ").append(tableUtil.TABLE_SLEEP_DAY)
                .append(" where ").append(tableUtil.SLEEP_TIME).append("<= " + date);
        List<SleepDayInfo> list = null;
        try {
            list = checkAndUpdateTheSleepData(selectSleepDayList(sql.toString()));
        } catch (Exception e) {
            list = selectSleepDayList(sql.toString());
        }
        return list;
    }

    /**
     * Rows whose update flag is not 1 are passed through unchanged. Flagged rows are rebuilt from
     * their minute samples, keeping only contiguous runs that last longer than 19 minutes or that
     * isNoonSleep accepts. Unflagged rows come first in the result. Returns null for null or empty
     * input, and also when nothing survives.
     */
    public List<SleepDayInfo> checkAndUpdateTheSleepData(List<SleepDayInfo> list) {
        List<SleepDayInfo> infos = null;
        if (list != null && list.size() != 0) {
            List<SleepDayInfo> updatels = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Days read back with update flag 1 are set aside for rebuilding; every other day
                // goes straight into the result.
                if (list.get(i).getIsUpdate() == 1) {
                    updatels.add(list.get(i));
                } else {
                    if (infos == null) {
                        infos = new ArrayList<>();
                    }
                    infos.add(list.get(i));
                }
            }
            for (int i = 0; i < updatels.size(); i++) {
                List<SleepInfo> ll = updatels.get(i).getListInfos();
                List<SleepInfo> vll = new ArrayList<>();
                int date = updatels.get(i).getTime();
                // A flagged day with no samples is dropped from the result.
                if (ll == null || ll.size() <= 0) {
                    continue;
                }
                List<SleepInfo> cll = new ArrayList<>();
                int start = 0;
                // A run breaks wherever two neighbouring samples are not exactly 60 s apart. For
                // example, samples at 0, 60, …, 1200 span 1200 s > 1140 s and are kept. Samples
                // ending at 1140 span exactly 1140 s and are dropped unless isNoonSleep accepts
                // them.
                for (int j = 0; j < ll.size(); j++) {
                    cll.add(ll.get(j));
                    if (j == 0)
                        start = ll.get(j).getTime();
                    // A single-sample list breaks out without copying that sample into vll, so
                    // such a day is rebuilt from nothing and dropped.
                    if (j == 0 && j == ll.size() - 1) {
                        break;
                    }
                    if (j != ll.size() - 1) {
                        // A gap other than 60 s closes the run at sample j. The run is kept when
                        // it passes the length or noon test, and the next run starts at sample
                        // j+1.
                        if (ll.get(j + 1).getTime() - ll.get(j).getTime() != 60) {
                            int end = ll.get(j).getTime();
                            if ((end - start) > (60 * 19) || HealthDatasManagerUtils.getInstance().isNoonSleep(start, end)) {
                                vll.addAll(cll);
                                cll = new ArrayList<>();
                                start = ll.get(j + 1).getTime();
                            } else {
                                cll.clear();
                                start = ll.get(j + 1).getTime();
                            }
                        } else if (j + 1 == ll.size() - 1) {
                            int end = ll.get(j + 1).getTime();
                            cll.add(ll.get(j + 1));
                            if ((end - start) > (60 * 19) || HealthDatasManagerUtils.getInstance().isNoonSleep(start, end)) {
                                vll.addAll(cll);
                            } else {
                                cll.clear();
                                start = ll.get(j + 1).getTime();
                            }
                        }
                    }
                }

                // Rebuilds the day's totals from the kept samples under the stored date.
                // getSleepdayData returns null for an empty vll, so a day with no surviving run
                // disappears from the result.
                SleepDayInfo sleepDayInfo = SleepInfoDB.getInstance(mContext).getSleepdayData(vll, date);
                if (sleepDayInfo != null) {
                    if (infos == null) {
                        infos = new ArrayList<>();
                    }
                    infos.add(sleepDayInfo);
                }
            }
            return infos;
        }

        return null;
    }

    /**
     * Synchronized on this and shared by the public readers. It runs a ready-made query and
     * returns an empty list when the database cannot be opened, the query throws, or no rows
     * match.
     */
    private List<SleepDayInfo> selectSleepDayList(String sql) {
        synchronized (this) {
            // get db
            List<SleepDayInfo> list = new ArrayList<>();
            if ((db = helper.openDB()) == null) {
                return list;
            }
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (c == null || c.getCount() <= 0) {
                if (c != null) c.close();
                helper.closeDB();
                return list;
            }
            try {
                while (c.moveToNext()) {
                    int time = c.getInt(c.getColumnIndex(tableUtil.SLEEP_TIME));
                    SleepDayInfo info = new SleepDayInfo();
                    info.setAwakeTime(c.getInt(c.getColumnIndex(tableUtil.SLEEP_AWAKE_TIME)));
                    info.setAwakeDuration(c.getInt(c.getColumnIndex(tableUtil.SLEEP_AWAKE_DURATION)));
                    info.setDeepDuration(c.getInt(c.getColumnIndex(tableUtil.SLEEP_DEEP_DURATION)));
                    info.setFallAsleepTime(c.getInt(c.getColumnIndex(tableUtil.SLEEP_FALL_ASLEEP_TIME)));
                    info.setGetUpTime(c.getInt(c.getColumnIndex(tableUtil.SLEEP_GET_UP_TIME)));
                    info.setLightDuration(c.getInt(c.getColumnIndex(tableUtil.SLEEP_LIGHT_DURATION)));
                    byte[] blob = c.getBlob(c.getColumnIndex(tableUtil.SLEEP_SLEEPS_SET));
                    if (blob != null) {
                        List<SleepInfo> litinfos = null;
                        try {
                            litinfos = (List<SleepInfo>) SerializeUtil.deserializeObject(blob);
                        } catch (Exception e) {
                            // As in the range query, a blob that fails to deserialize drops the
                            // whole row.
                            continue;
                        }
                        if (litinfos != null && litinfos.size() > 0) {
                            info.setListInfos(litinfos);
                        }
                    }
                    info.setTime(c.getInt(c.getColumnIndex(tableUtil.SLEEP_TIME)));
                    info.setDaySleeps(c.getInt(c.getColumnIndex(tableUtil.SLEEP_DAY_SLEEPTIMES)));
                    info.setIsUpdate(c.getInt(c.getColumnIndex(tableUtil.SLEEP_UPDARE_FROM_BT_FLAG)));
                    info.setIsisUpload(c.getInt(c.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0);
                    list.add(info);
                }
                if (c != null) {
                    c.close();
                }
                helper.closeDB();
            } catch (Exception e) {
                e.printStackTrace();
                if (c != null) {
                    c.close();
                }
                helper.closeDB();
                return list;
            }
            return list;
        }
    }

    /**
     * Builds per-day sleep, deep and light arrays for the month that contains time, a yyyyMMdd
     * value. Returns null unless the month spans 28 to 31 days.
     */
    public SleepMonthInfo selecetSelcetMonth(int time) {
        synchronized (this) {
            // Integer division replaces the day digits with 01, giving the first day of the month.
            int day = time / 100 * 100 + 1;

            int startTimes = (int) (com.fd036.lidl.utils.DateConvertUtils.convertUserToUTCMill(day + "", "yyyyMMdd") / 1000);
            int nextday = com.fd036.lidl.utils.DateConvertUtils.getNextMonth(day, 1);


            int endTimes = (int) (com.fd036.lidl.utils.DateConvertUtils.convertUserToUTCMill(nextday + "", "yyyyMMdd") / 1000);
            int distime = endTimes - startTimes;
            // Rounding to whole days absorbs a clock shift inside the month: 31 days plus one hour
            // is 2,682,000 s, about 31.04 days, which rounds to 31.
            int dis = (int) Math.round(distime / (24 * 60 * 60.0));
            if (dis == 28 || dis == 29 || dis == 30 || dis == 31) {
                SleepMonthInfo info = new SleepMonthInfo();
                Set<Integer> set = new HashSet<>();
                int[] sleeps = new int[dis];
                int[] deep = new int[dis];
                int[] light = new int[dis];
                int adv = 0;
                // day and nextday are yyyyMMdd values, so this range covers stored days from the
                // first of the month up to, but not including, nextday.
                List<SleepDayInfo> list = selectSleepDayList(day, nextday);
                if (list != null && list.size() > 0) {
                    for (SleepDayInfo li : list) {
                        // Each day time is counted once even if several rows share it; the first
                        // row read wins.
                        if (!set.contains(li.getTime())) {
                            set.add(li.getTime());
                            int dayofmonth = (int) (com.fd036.lidl.utils.DateConvertUtils.convertUserToUTCMill(li.getTime() + "", "yyyyMMdd") / 1000);
                            // disdays is the zero-based index of the row's day, so the fifth of
                            // the month, four days after the first, lands at index 4. Rows past
                            // the last index are left out of the arrays but are still counted in
                            // set.
                            int disdays = (int) Math.round((dayofmonth - startTimes) / (24 * 60 * 60.0));
                            if (disdays <= dis - 1) {
                                sleeps[disdays] = li.getDaySleeps();
                                deep[disdays] = li.getDeepDuration();
                                light[disdays] = li.getLightDuration();
                                adv += sleeps[disdays];
                            }
                        }
                    }
                    // The average divides by the number of distinct days read, not by the days in
                    // the month, using integer division: days of 420 and 381 give 801 / 2 = 400.
                    // set is non-empty here because list was.
                    info.setAveSleepTime(adv / set.size());
                    info.setSleepTime(sleeps);
                    info.setDeepSleepTime(deep);
                    info.setLightSleepTime(light);
                    // time / 100 turns yyyyMMdd into yyyyMM.
                    info.setTime(time / 100);
                } else {
                    // A month with no rows still gets its yyyyMM time, but with null sleep arrays
                    // and no average set.
                    info.setTime(time / 100);
                    info.setSleepTime(null);
                }
                return info;
            } else {
                return null;
            }
        }
    }

    /**
     * Drops the static reference so that the next getInstance builds a new object; nothing is
     * closed here.
     */
    public void release() {
        instance = null;
    }
}
