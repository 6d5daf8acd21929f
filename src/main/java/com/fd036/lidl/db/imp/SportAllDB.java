/*
 * Stores sport records and keeps the day and month summary tables in step with them. Each public
 * method wraps its work in a RequestMoudle: requstDbDoing makes the database call, resultObj
 * passes the value to the caller's DBListener, and a main-looper Handler is handed over for
 * delivery. Inserts go through udpterSportList, which writes detail rows, rebuilds the affected
 * day rows from them, then the month rows from those days. The Runnable inner classes do the same
 * work on a second path, sending a Message whose what code the handler field routes to one of the
 * listener fields.
 */
package com.fd036.lidl.db.imp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.RequestInterface;
import com.fd036.lidl.db.RequestMoudle;
import com.fd036.lidl.db.abs.SportDayDB;
import com.fd036.lidl.db.abs.SportInfoDB;
import com.fd036.lidl.db.abs.SportMonthDB;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.SportInfo;
import com.fd036.lidl.db.info.SportMonthInfo;
import com.fd036.lidl.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 整个数据库调用类
 */
public class SportAllDB {

    /**
     * sportDB and dayDB cache the latest getInstance result; every method that uses them assigns
     * them first.
     */
    private SportInfoDB sportDB;
    private SportDayDB dayDB;
    private String TAG = "SportAllDB";
    private static SportAllDB instance;
    private Context context;
    /**
     * Package-private so the inner Runnables can write it just before they send their message; the
     * handler subtracts it from the current time.
     */
    long lastWriteMillis;
    /**
     * Message what codes shared by the Runnables that send messages and the handler that switches
     * on them; they must stay distinct.
     */
    private final int INSERT_ALL = 2;
    private final int SELECET_SPORTDAY_DAYLIST = 5;
    private final int INSERT_SINGLE = 9;
    /**
     * Read only by the handler below. The two insert cases check for null before calling; the
     * day-list case calls dayListener directly.
     */
    private DBListener<String> listener;
    private DBListener<String> singleListener;
    private DBListener<List<SportDayInfo>> dayListener;
    /**
     * Built on the main looper, so handleMessage runs on the main thread whatever thread sends the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INSERT_ALL:
                    // obj holds the String from udpterSportList, and the same text fills both
                    // halves of the message passed to listener.
                    String result = msg.obj.toString();
                    if (listener != null)
                        listener.restult("运动明细插入：" + result + "---运动时间轴-result: " + result);
                    long time = System.currentTimeMillis() - lastWriteMillis;
                    break;
                case SELECET_SPORTDAY_DAYLIST:
                    // obj was set to the list from selectSportDay in dayThead, which is why it is
                    // cast unchecked here.
                    dayListener.restult((List<SportDayInfo>) msg.obj);
                    break;
                case INSERT_SINGLE:
                    String singleResult = msg.obj.toString();
                    if (singleListener != null)
                        singleListener.restult("运动单条明细插入：" + singleResult + "---运动时间轴-result: " + singleResult);
                    long singleTime = System.currentTimeMillis() - lastWriteMillis;
                    break;
            }
        }
    };

    /**
     * 数据库的入口
     */
    public SportAllDB(Context context) {
        this.context = context;
    }


    /**
     * 单例模式
     */
    public static synchronized SportAllDB getInstance(Context context) {
        if (instance == null) {
            instance = new SportAllDB(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 更新运动数据
     */
    public synchronized void udpteSportSet(final List<SportInfo> infos, final DBListener<String> listener) {

        // The listener receives the summary from udpterSportList, or "infos is null" for a null or
        // empty list; isPush is false.
        new RequestMoudle<String>(new RequestInterface<String>() {
            @Override
            public String requstDbDoing() {
                return udpterSportList(infos,false);
            }

            @Override
            public void resultObj(String result) {
                listener.restult(result);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * 单条运动插入
     */
    public synchronized void udpteSingleSportSet(final List<SportInfo> infos, final DBListener<String> listener) {
        // Does the same work as udpteSportSet: udpterSportList with isPush false and the same
        // summary string.
        new RequestMoudle<String>(new RequestInterface<String>() {
            @Override
            public String requstDbDoing() {
                return udpterSportList(infos,false);
            }

            @Override
            public void resultObj(String result) {
                listener.restult(result);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * 查询运动日
     */
    public synchronized void selectSportDayData(final DBListener<List<SportDayInfo>> dbListener) {
        new RequestMoudle<List<SportDayInfo>>(new RequestInterface<List<SportDayInfo>>() {
            @Override
            public List<SportDayInfo> requstDbDoing() {
                // selectSportDay is synchronized, so this read takes the object's lock again on
                // the worker side.
                return selectSportDay();
            }

            @Override
            public void resultObj(List<SportDayInfo> result) {
                dbListener.restult(result);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * 查询月表运动信息
     */
    private synchronized SportMonthInfo selecetMonthSportDay(int date) {
        // date is one of the Integer keys returned by udapterSportDay; the day table builds the
        // month aggregate for it.
        dayDB = SportDayDB.getInstance(context);
        return dayDB.selecetMonthSportDay(date);
    }


    /**
     * 查询所有的月
     */
    public synchronized void selectSportMonthList(final DBListener<List<SportMonthInfo>> listener) {
        new RequestMoudle<List<SportMonthInfo>>(new RequestInterface<List<SportMonthInfo>>() {
            @Override
            public List<SportMonthInfo> requstDbDoing() {
                // A local reference is used because this class keeps no month-table field.
                SportMonthDB monthDB = SportMonthDB.getInstance(context);
                return monthDB.selectSportMonthList();
            }

            @Override
            public void resultObj(List<SportMonthInfo> result) {
                listener.restult(result);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }


    /**
     * 查询所有运动日表
     */
    private synchronized List<SportDayInfo> selectSportDay() {
        // Shared by selectSportDayData and dayThead, so both paths return the same full day list.
        dayDB = SportDayDB.getInstance(context);
        return dayDB.selectSportDayData();
    }


    /**
     * Order matters. Detail rows are inserted first and return the Long timestamps touched, and
     * each timestamp becomes a one-day window queried from the detail table. udapterSportDay then
     * returns Integer day keys, and those keys drive the month aggregates. Null day or month
     * results are dropped rather than written.
     */
    private synchronized String udpterSportList(List<SportInfo> infos, boolean isPush) {

        if (infos == null || infos.size() == 0) {
            // Returns before any table helper is opened, so an empty batch touches no table.
            return "infos is null";
        }
        //插入运动数据
        sportDB = SportInfoDB.getInstance(context);
        Set<Long> infoDBKeys = sportDB.insertSportData(infos, isPush);
        //更新日运动数据
        dayDB = SportDayDB.getInstance(context);
        List<SportDayInfo> dayList = new ArrayList<SportDayInfo>();
        for (Long key : infoDBKeys) {
            SportDayInfo dayInfo = selectSportData(key, 1);
            if (dayInfo != null) {
                dayList.add(dayInfo);
            }
        }
        Set<Integer> dayKeys = dayDB.udapterSportDay(dayList);

        //更新月表数据
        SportMonthDB monthDB = SportMonthDB.getInstance(context);
        List<SportMonthInfo> monthList = new ArrayList<SportMonthInfo>();
        for (Integer key : dayKeys) {
            SportMonthInfo monthInfo = selecetMonthSportDay(key);
            if (monthInfo != null) {
                monthList.add(monthInfo);
            }
        }
        // Only the month update's return value reaches the caller; the detail and day key sets are
        // not reported.
        return "spotDay=" + monthDB.udapterMonth(monthList);
    }


    /**
     * 查询日数据
     */
    private SportDayInfo selectSportData(long timestamp, int dayCount) {
        // Works like the sleep day query but with no offset. The seconds timestamp is formatted as
        // a yyyyMMdd day in user time, parsed back to that day's start in milliseconds, and
        // stepped dayCount days forward for the end. Both ends reach the detail table as int
        // seconds, so for a day starting at S and a one-day step of 86400 s, the range is S to
        // S+86400.
        sportDB = SportInfoDB.getInstance(context);
        String beginTime = DateConvertUtils.convertUTCToUser(timestamp * 1000, "yyyyMMdd");
        long startTime = DateConvertUtils.convertUserToUTCMill(beginTime, "yyyyMMdd");
        // beginTime holds only yyyyMMdd digits, so parseInt yields an eight-digit int that
        // getNextOrPreDay steps by dayCount.
        String endTime = DateConvertUtils.getNextOrPreDay(Integer.parseInt(beginTime), dayCount);
        long endTimeStamp = DateConvertUtils.convertUserToUTCMill(endTime, "yyyyMMdd");
        return sportDB.getSportDayInfo((int) (startTime / 1000), ((int) (endTimeStamp / 1000)));
    }


    /**
     * 查询运动日表线程
     */
    class dayThead implements Runnable {
        @Override
        public void run() {
            // Reads the full day list on whatever thread runs this and hands it to the main-thread
            // handler, which passes it to dayListener.
            List<SportDayInfo> dayList = selectSportDay();
            Message msg = new Message();
            msg.what = SELECET_SPORTDAY_DAYLIST;
            msg.obj = dayList;
            handler.sendMessage(msg);
        }
    }


    /**
     * 运动明细插入线程
     */
    class SportListThread implements Runnable {
        private List<SportInfo> infos;

        public SportListThread(List<SportInfo> infos) {
            this.infos = infos;
        }

        @Override
        public void run() {
            // Uses the same write path as udpteSportSet. lastWriteMillis is set after the write
            // finishes and just before sending, so the handler's difference covers only the time
            // from send to handling.
            String result = udpterSportList(infos, false);
            Message msg = new Message();
            msg.what = INSERT_ALL;
            msg.obj = result;
            lastWriteMillis = System.currentTimeMillis();
            handler.sendMessage(msg);
        }
    }


    /**
     * 运动单条数据线程
     */
    class SingleSportThread implements Runnable {
        private List<SportInfo> infos;

        public SingleSportThread(List<SportInfo> infos) {
            this.infos = infos;
        }

        @Override
        public void run() {
            // Differs from SportListThread only in its what code, which routes the result to
            // singleListener instead of listener.
            String result = udpterSportList(infos, false);
            Message msg = new Message();
            msg.what = INSERT_SINGLE;
            msg.obj = result;
            lastWriteMillis = System.currentTimeMillis();
            handler.sendMessage(msg);
        }
    }
}
