/*
 * Stores individual SleepInfo samples, one row per sample time, and summarises samples into a
 * SleepDayInfo for one day. insertListData writes samples and reports which day starts they
 * affect. getSleepdayData either reads a time range through selectSleepday or takes a ready list,
 * then sorts it by time and counts deep, light and awake samples. SleepDayDB uses the list form to
 * rebuild a filtered day, and one shared instance comes from getInstance until release clears it.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fd036.lidl.db.AwSingleDB;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SleepInfoDB extends AwSingleDB<SleepInfo> {

    /**
     * Created lazily by getInstance and cleared by release.
     */
    private static SleepInfoDB instance;
    private static final String tag = "SleepDB";

    protected SleepInfoDB(Context ctx) {
        super(ctx);
        table = tableUtil.T_SLEEPINFO;
    }

    public static synchronized SleepInfoDB getInstance(Context context) {
        if (instance == null) {
            instance = new SleepInfoDB(context);
        }
        return instance;
    }

    /**
     * Replaces the row of each non-null sample that has the same time, and returns start-of-day
     * times in seconds for the days the written samples map to. Returns an empty set when the
     * database cannot be opened or datas is null.
     */
    public synchronized Set<Long> insertListData(List<SleepInfo> datas, boolean isUpdate) {
        Set<Long> set = new HashSet<Long>();
        List<Integer> culTimeList = new ArrayList<Integer>();
        db = helper.openDB();
        if (db == null || datas == null) {
            return set;
        } else {
            try {
                db.beginTransaction();
                for (SleepInfo da : datas) {
                    if (da != null) {
                        // Samples of type 4 are collected into culTimeList and are not written.
                        if (da.getSleepType() == 4) {
                            culTimeList.add(da.getTime());
                            continue;
                        }
                        db.delete(table, tableUtil.TIME + " =? ", new String[]{da.getTime() + ""});
                        // start of the day (in seconds) after shifting the record by 4 hours
                        long curl = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser((da.getTime() * 1000l) + (60 * 60 * 4 * 1000l), "yyyyMMdd"), "yyyyMMdd") / 1000;

                        // Because of the 4-hour shift, a sample at 20:00 or later counts toward
                        // the next calendar day, while one at 19:59 stays on its own day.
                        if (!set.contains(curl)) {
                            set.add(curl);
                        }
                        // The day before is always added too, so each written sample reports two
                        // consecutive day starts 86,400 s apart.
                        long yescur = curl - 24 * 60 * 60;
                        if (!set.contains(yescur)) {
                            set.add(yescur);
                        }
                        ContentValues cv = new ContentValues();
                        cv.put(tableUtil.MAC, da.getBtMAC());
                        cv.put(tableUtil.TIME, da.getTime());
                        cv.put(tableUtil.SLEEP_TYPE, da.getSleepType());
                        cv.put(tableUtil.SLEEP_VALUE, da.getSleepValue());
                        // The upload flag is stored inverted: a true isUpdate writes 0, which
                        // selectSleepday reads back as uploaded.
                        cv.put(tableUtil.UPLOAD_FLAG, isUpdate ? 0 : 1);
                        db.insert(table, null, cv);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Marked successful in finally, so deletes and inserts done before an exception
                // are committed.
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.closeDB();
            }
        }
        return set;
    }

    /**
     * Summarises samples with startTime <= time < endTime, in seconds. With no samples it returns
     * a day whose time is endTime's user-zone date and whose sleep total is 0, never null.
     */
    public SleepDayInfo getSleepdayData(int startTime, int endTime) {
        synchronized (this) {
            SleepDayInfo info = null;
            List<SleepInfo> datas = selectSleepday(startTime, endTime);
            if (datas == null || datas.size() <= 0) {
                info = new SleepDayInfo();
                info.setTime((Integer.valueOf(DateConvertUtils.convertUTCToUser(endTime * 1000l, "yyyyMMdd"))));
                // no data
                info.setDaySleeps(0);
                return info;
            }
            if (datas.size() > 1) {
                // Sorting ascending by time makes the first and last samples the fall-asleep and
                // get-up times, and lets the awake-run count follow time order.
                Collections.sort(datas, new Comparator<SleepInfo>() {

                    @Override
                    public int compare(SleepInfo lhs, SleepInfo rhs) {
                        if (lhs.getTime() > rhs.getTime()) {
                            return 1;
                        } else if (lhs.getTime() < rhs.getTime()) {
                            return -1;
                        } else
                            return 0;
                    }
                });
            }
            // get all data;
            if (datas != null && datas.size() > 0) {
                int deep = 0;
                int light = 0;
                int tempType = 0;
                int awakettimes = 0;
                int awakedis = 0;
                for (SleepInfo dd : datas) {
                    int type = dd.getSleepType();
                    // Totals are sample counts, not seconds. Types 2, 3, 3, 1, 3 give light 1,
                    // deep 1, awake samples 3 and awake runs 2, because a run is counted only when
                    // the type changes into 3.
                    if (type == 1) {
                        deep++;
                    } else if (type == 2) {
                        light++;
                    } else if (type == 3) {
                        if (tempType != type) {
                            awakettimes++;
                        }
                        awakedis++;
                    }
                    tempType = type;
                }
                int fallasleep = datas.get(0).getTime();
                int wakeup = datas.get(datas.size() - 1).getTime();
                info = new SleepDayInfo();
                info.setLightDuration(light);
                // AwakeDuration receives the number of awake runs, and AwakeTime receives the
                // number of awake samples.
                info.setAwakeDuration(awakettimes);
                info.setAwakeTime(awakedis);
                info.setDeepDuration(deep);
                info.setFallAsleepTime(fallasleep);
                // The sleep total is deep plus light samples; awake samples and other types are
                // left out.
                info.setDaySleeps(deep + light);
                info.setListInfos(datas);
                info.setGetUpTime(wakeup);
                info.setTime(Integer.valueOf(DateConvertUtils.convertUTCToUser((long) endTime * 1000l, "yyyyMMdd")));
            }
            return info;
        }
    }

    /**
     * Builds the same summary from a list the caller supplies, sorting that list in place. endTime
     * is stored unchanged as the day time, and null or empty input returns null. It is not
     * synchronized and does not touch the database.
     */
    public SleepDayInfo getSleepdayData(List<SleepInfo> datas, int endTime) {
            SleepDayInfo info = null;
            if (datas != null && datas.size() > 1) {
                Collections.sort(datas, new Comparator<SleepInfo>() {

                    @Override
                    public int compare(SleepInfo lhs, SleepInfo rhs) {
                        if (lhs.getTime() > rhs.getTime()) {
                            return 1;
                        } else if (lhs.getTime() < rhs.getTime()) {
                            return -1;
                        } else
                            return 0;
                    }
                });
            }
            // get all data;
            if (datas != null && datas.size() > 0) {
                int deep = 0;
                int light = 0;
                int tempType = 0;
                int awakettimes = 0;
                int awakedis = 0;
                // 1 deep 2 light 3 awake
                for (SleepInfo dd : datas) {
                    int type = dd.getSleepType();
                    if (type == 1) {
                        deep++;
                    } else if (type == 2) {
                        light++;
                    } else if (type == 3) {
                        if (tempType != type) {
                            awakettimes++;
                        }
                        awakedis++;
                    }
                    tempType = type;
                }
                int fallasleep = datas.get(0).getTime();
                int wakeup = datas.get(datas.size() - 1).getTime();
                info = new SleepDayInfo();
                info.setLightDuration(light);
                info.setAwakeDuration(awakettimes);
                info.setAwakeTime(awakedis);
                info.setDeepDuration(deep);
                info.setFallAsleepTime(fallasleep);
                info.setDaySleeps(deep + light);
                info.setListInfos(datas);
                info.setGetUpTime(wakeup);
                info.setTime(endTime);
                return info;
            }
            return null;
    }


    /**
     * Reads samples with startTime <= TIME < endTime, keeping only type, time and upload flag.
     * Returns null rather than an empty list when the database cannot be opened or no rows match.
     */
    public List<SleepInfo> selectSleepday(int startTime, int endTime) {
        List<SleepInfo> list = null;
        synchronized (this) {

            // get db
            db = helper.openDB();
            if (db == null) {
                return null;
            }

            StringBuffer sq = new StringBuffer();
            sq.append("select * from ").append(tableUtil.T_SLEEPINFO)
                    .append(" where ").append(tableUtil.TIME).append(" >= " + startTime + " and ")
                    .append(tableUtil.TIME).append(" < " + endTime);
            Cursor c = null;
            try {
                c = db.rawQuery(sq.toString(), null);
                if (c == null || c.getCount() <= 0) {
                    if (c != null)
                        c.close();
                    helper.closeDB();
                    return list;
                }
                list = new ArrayList<SleepInfo>();
                while (c.moveToNext()) {
                    SleepInfo info = new SleepInfo();
                    info.setSleepType(c.getInt(c.getColumnIndex(tableUtil.SLEEP_TYPE)));
                    info.setTime(c.getInt(c.getColumnIndex(tableUtil.TIME)));
                    info.setIsisUpload(c.getInt(c.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0 ? true : false);
                    list.add(info);
                }
                c.close();
                helper.closeDB();
            } catch (Exception e) {
                e.printStackTrace();
                if (c != null)
                    c.close();
                helper.closeDB();
                return list;
            }
            return list;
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
