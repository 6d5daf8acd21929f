/*
 * Writes sleep records to the database and rolls them up into day and month summary tables. Each
 * public method wraps its work in a RequestMoudle: requstDbDoing makes the database call,
 * resultObj passes the value to the DBListener, and a main-looper Handler is handed to
 * RequestMoudle for delivery. Inserts go through insertSleepList, which writes the detail records,
 * then rebuilds the affected day rows, then the affected month rows. That order matters because
 * each stage is keyed by the set the previous stage returned.
 */
package com.fd036.lidl.db.imp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.RequestInterface;
import com.fd036.lidl.db.RequestMoudle;
import com.fd036.lidl.db.abs.SleepDayDB;
import com.fd036.lidl.db.abs.SleepInfoDB;
import com.fd036.lidl.db.abs.SleepMonthDB;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.db.info.SleepMonthInfo;
import com.fd036.lidl.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SleepAllDB {

    /**
     * Each table helper is re-fetched with getInstance right before it is used and stored here, so
     * these fields only cache the latest reference and are never read before being assigned.
     */
    private SleepDayDB dayDB;
    private SleepInfoDB infoDB;
    private SleepMonthDB monthDB;
    /**
     * When the object is built through getInstance this is the application context; it is only
     * used to open the table helpers.
     */
    private Context context;

    private static final String tag = "SleepAllDB";
    private static SleepAllDB instance;

    public SleepAllDB(Context context) {
        this.context = context;
    }


    /**
     * Lazily creates one shared instance. The application context of the first call is the one
     * kept, and later arguments are ignored.
     */
    public static synchronized SleepAllDB getInstance(Context context) {
        if (instance == null) {
            instance = new SleepAllDB(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 插入列表
     */
    public synchronized void insertSleepInfoList(final List<SleepInfo> infos, final DBListener<String> listener) {
        // The listener receives the summary string from insertSleepList, or "infos is null" when
        // the list is null or empty; isPush is passed as false.
        new RequestMoudle<String>(new RequestInterface<String>() {
            @Override
            public String requstDbDoing() {
                return insertSleepList(infos, false);
            }

            @Override
            public void resultObj(String result) {
                listener.restult(result);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    public synchronized void insertSingleSleepInfoList(final List<SleepInfo> infos, final DBListener<String> listener) {
        // Does the same work as insertSleepInfoList, calling insertSleepList with isPush false and
        // reporting the same summary string.
        new RequestMoudle<String>(new RequestInterface<String>() {
            @Override
            public String requstDbDoing() {
                return insertSleepList(infos, false);
            }

            @Override
            public void resultObj(String result) {
                listener.restult(result);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }


    /**
     * Updates the three tables bottom-up. The detail insert returns the Long timestamps it
     * touched, and each one becomes a one-day window queried back out of the detail table. The day
     * update then returns Integer keys, and each key pulls a month aggregate from the day table.
     * Null results are skipped at both stages, so a key without data adds nothing to the next
     * update.
     */
    private synchronized String insertSleepList(List<SleepInfo> infos, boolean isPush) {
        if (infos == null || infos.size() == 0) {
            // Returns before any table helper is opened, so an empty batch leaves all three tables
            // untouched.
            return "infos is null";
        } else {
            infoDB = SleepInfoDB.getInstance(context);
            Set<Long> infoDBKeys = infoDB.insertListData(infos, isPush);
            //更新日睡眠数据
            List<SleepDayInfo> dayList = new ArrayList<>();
            dayDB = SleepDayDB.getInstance(context);
            //遍历时间戳，查询更新日表睡眠数据
            for (Long key : infoDBKeys) {
                SleepDayInfo dayInfo = selectInfoDay(key, 1);
                if (dayInfo != null) {
                    dayList.add(dayInfo);
                }
            }

            // The returned Integer keys, not the day list itself, decide which months are rebuilt
            // below.
            Set<Integer> dayKeys = dayDB.udapterDayInfoData(dayList, true);
            //---------更新月睡眠数据-----------
            monthDB = SleepMonthDB.getInsatance(context);
            List<SleepMonthInfo> monthList = new ArrayList<>();
            for (Integer key : dayKeys) {
                SleepMonthInfo monthInfo = selecetmonth(key);
                if (monthInfo != null) {
                    monthList.add(monthInfo);
                }
            }

            long count = monthDB.udapterMonthData(monthList);
            // The listener gets this text listing both key sets and the month count; it is
            // descriptive, not a success flag.
            return "SleepInfoDB=" + infoDBKeys + "\n dayDB:" + dayKeys + "\n monthDB:" + count;
        }
    }


    /**
     * 查询日数据
     */
    private synchronized SleepDayInfo selectInfoDay(long timestamp, int dayCount) {
        // Turns a record timestamp into the user-time day that contains it. The timestamp is
        // formatted as yyyyMMdd, parsed back to that day's start in milliseconds, and moved
        // dayCount days forward to get the end. Both ends are cut to int seconds before the shift,
        // so for a day starting at S seconds and a one-day step of 86400 s, the query runs from
        // S-14400 to S+72000.
        infoDB = SleepInfoDB.getInstance(context);
        // The multiplication by 1000 shows the detail-table keys are in seconds while
        // DateConvertUtils works in milliseconds.
        String beginTime = DateConvertUtils.convertUTCToUser(timestamp * 1000, "yyyyMMdd");
        long startTime = DateConvertUtils.convertUserToUTCMill(beginTime, "yyyyMMdd");
        // beginTime holds only yyyyMMdd digits, so parseInt yields an eight-digit int that
        // getNextOrPreDay steps by dayCount.
        String endTime = DateConvertUtils.getNextOrPreDay(Integer.parseInt(beginTime), dayCount);
        long endTimeStamp = DateConvertUtils.convertUserToUTCMill(endTime, "yyyyMMdd");
        // 查询区间整体前移 14400 秒（4 小时）
        return infoDB.getSleepdayData((int) (startTime / 1000) - 14400, (int) (endTimeStamp / 1000) - 14400);
    }


    private synchronized SleepMonthInfo selecetmonth(int monthCount) {
        // monthCount is one of the Integer keys returned by the day update; the day table builds
        // the month aggregate for it.
        dayDB = SleepDayDB.getInstance(context);
        return dayDB.selecetSelcetMonth(monthCount);
    }

    /**
     * 查询所有睡眠日列表
     */
    public synchronized void selectDayList(final DBListener<List<SleepDayInfo>> dbListener) {
        new RequestMoudle<List<SleepDayInfo>>(new RequestInterface<List<SleepDayInfo>>() {
            @Override
            public List<SleepDayInfo> requstDbDoing() {
                // Every day row is returned as the day table gives it, with no filtering here.
                dayDB = SleepDayDB.getInstance(context);
                return dayDB.selectSleepDayList();
            }

            @Override
            public void resultObj(List<SleepDayInfo> result) {
                dbListener.restult(result);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * 睡眠月列表
     */
    public synchronized void selectMonthList(final DBListener<List<SleepMonthInfo>> listener) {
        new RequestMoudle<List<SleepMonthInfo>>(new RequestInterface<List<SleepMonthInfo>>() {
            @Override
            public List<SleepMonthInfo> requstDbDoing() {
                // Every month row is returned as the month table gives it, with no filtering here.
                monthDB = SleepMonthDB.getInsatance(context);
                return monthDB.selectAllMonthList();
            }

            @Override
            public void resultObj(List<SleepMonthInfo> result) {
                listener.restult(result);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }


}
