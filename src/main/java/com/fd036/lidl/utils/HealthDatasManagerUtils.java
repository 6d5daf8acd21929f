/*
 * Builds the home-screen day lists for sport, sleep and UV data and the activity timeline, all
 * held by one shared instance. queryDatasFromDB chains six asynchronous database queries, each
 * started from the previous query's result callback. The last callback hands everything to
 * calculateSourceDatas. It sorts each source, rebuilds the day lists with empty filler entries for
 * days that have no row, filters the timeline, and then passes the result lists to the registered
 * callback. The results stay in fields that the getters return, and clearAllData empties them. The
 * lists are filled only after a query chain has finished.
 */
package com.fd036.lidl.utils;

import android.content.Context;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.bluetooth.utils.SynTimeUtils;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.CheckAllDataDB;
import com.fd036.lidl.db.abs.UVDB;
import com.fd036.lidl.db.imp.SleepAllDB;
import com.fd036.lidl.db.imp.SportAllDB;
import com.fd036.lidl.db.info.CheckAllInfo;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.db.info.SleepMonthInfo;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.SportMonthInfo;
import com.fd036.lidl.db.info.UVDayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 主页上展示的运动、睡眠、时间轴和紫外线数据管理
 * <p>
 * 运动、睡眠和紫外线数据按天展示，最小日期与今天之间没有数据的日期补充空数据
 */

public class HealthDatasManagerUtils
{
    /**
     * Created on the first getInstance call and then reused, so every caller reads and replaces
     * the same result fields.
     */
    private static HealthDatasManagerUtils instance;
    /**
     * Set by queryDatasFromDB. While it is null, checkLastTimeLineIsEnoughOneMinuter returns the
     * newest timeline entry unchanged.
     */
    private Context mContext;
    private final String TAG = "SleepSportDatasUtils";

    /**
     * Sport rows in ascending day order, with a new empty SportDayInfo for each missing day up to
     * today. Each calculation assigns a new list, so a reference taken from an earlier getter call
     * keeps the old content.
     */
    private List<SportDayInfo> sportDatasDayInfos;
    /**
     * Same layout as the sport list, built by calculateSleepDatas.
     */
    private List<SleepDayInfo> sleepDatasDayInfos;
    /**
     * Timeline entries, newest start time first, after calculateTimeLineDatas has filtered them.
     */
    private List<CheckAllInfo> timeLineDatas;
    /**
     * First holds the raw UV query result (set in the query callback). calculateUVDatas then
     * replaces it with a gap-filled list that holds one entry per day.
     */
    private List<UVDayInfo> uvDayDatas;
    private List<UVInfo> uvListInfos;  //根据每天的数据库数据，转换成列表页展示的数据


    /**
     * Month lists are assigned only when their query returns non-null, and they are cleared when
     * the matching day data is empty. They are not passed to the callback and can only be read
     * through the getters.
     */
    private List<SportMonthInfo> sportDatasMonthInfos;
    private List<SleepMonthInfo> sleepDatasMonthInfos;

    private HealthDatasManagerUtils()
    {

    }

    /**
     * Lazy creation, with no locking around the null check.
     */
    public static HealthDatasManagerUtils getInstance()
    {
        if (instance == null)
        {
            instance = new HealthDatasManagerUtils();
        }
        return instance;
    }

    /**
     * A null context returns at once and never calls the callback. The queries are nested so that
     * each one starts only after the previous result arrives. The day-level results are captured
     * by the inner callbacks until the UV query completes. Each call replaces the stored callback,
     * so only the latest caller is notified.
     */
    public void queryDatasFromDB(final Context context, ISleepSportDatasCallBack callBack)
    {
        if (context == null)
            return;
        mContext = context;
        this.mCallBack = callBack;

        new SportAllDB(context).selectSportDayData(new DBListener<List<SportDayInfo>>()
        {
            @Override
            public void restult(final List<SportDayInfo> sportDayInfo)
            {

                new SleepAllDB(context).selectDayList(new DBListener<List<SleepDayInfo>>()
                {
                    @Override
                    public void restult(final List<SleepDayInfo> sleepDayInfos)
                    {

                        CheckAllDataDB.getInstance(context).selectTimeLineInfo(new DBListener<List<CheckAllInfo>>()
                        {
                            @Override
                            public void restult(final List<CheckAllInfo> checkAllInfos)
                            {

                                new SportAllDB(context).selectSportMonthList(new DBListener<List<SportMonthInfo>>()
                                {
                                    @Override
                                    public void restult(List<SportMonthInfo> sportMonthInfo)
                                    {
                                        // A null month result keeps whatever list an earlier query
                                        // stored.
                                        if (sportMonthInfo != null)
                                        {
                                            sportDatasMonthInfos = sportMonthInfo;
                                        }

                                        new SleepAllDB(context).selectMonthList(new DBListener<List<SleepMonthInfo>>()
                                        {
                                            @Override
                                            public void restult(List<SleepMonthInfo> sleepMonthInfo)
                                            {
                                                if (sleepMonthInfo != null)
                                                {
                                                    sleepDatasMonthInfos = sleepMonthInfo;
                                                }

                                                UVDB.getIntance(context).quertUVDayInfo(new DBListener<List<UVDayInfo>>()
                                                {
                                                    @Override
                                                    public void restult(List<UVDayInfo> uvDayInfos)
                                                    {
                                                        // Stored raw before processing. The empty branch of
                                                        // calculateSourceDatas clears this same list, and
                                                        // calculateUVDatas replaces it.
                                                        uvDayDatas = uvDayInfos;
                                                        calculateSourceDatas(sportDayInfo, sleepDayInfos, checkAllInfos, uvDayInfos);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                            }
                        });


                    }
                });
            }
        });
    }


    /**
     * Handles the four sources one by one, each independent of the others. A non-empty source is
     * sorted and rebuilt. An empty or null source clears its fields in place. The callback
     * receives the fields themselves, which can still be null if no source ever created them.
     */
    private void calculateSourceDatas(List<SportDayInfo> sportDayInfos, List<SleepDayInfo> sleepDayInfos, List<CheckAllInfo> checkAllInfos, List<UVDayInfo> uvDayInfos)
    {
        if (sportDayInfos != null && sportDayInfos.size() > 0)
        {
            // Ascending by day, so index 0 is the oldest. The gap-filling in calculateSportDatas
            // compares each entry with the next one and assumes this order.
            Collections.sort(sportDayInfos, new Comparator<SportDayInfo>()
            {
                @Override
                public int compare(SportDayInfo sportDayInfo, SportDayInfo t1)
                {
                    if (sportDayInfo.getTime() > t1.getTime())
                    {
                        return 1;
                    }
                    else if (sportDayInfo.getTime() < t1.getTime())
                    {
                        return -1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });


            calculateSportDatas(sportDayInfos);
        } else
        {
            // No sport days also empties the month list that was just fetched, so the two stay
            // consistent.
            if (sportDatasDayInfos != null)
            {
                sportDatasDayInfos.clear();
            }
            if (sportDatasMonthInfos != null)
            {
                sportDatasMonthInfos.clear();
            }
        }

        if (sleepDayInfos != null && sleepDayInfos.size() > 0)
        {
            Collections.sort(sleepDayInfos, new Comparator<SleepDayInfo>()
            {
                @Override
                public int compare(SleepDayInfo sleepDayInfo, SleepDayInfo t1)
                {
                    if (sleepDayInfo.getTime() > t1.getTime())
                    {
                        return 1;
                    }
                    else if (sleepDayInfo.getTime() < t1.getTime())
                    {
                        return -1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });

            calculateSleepDatas(sleepDayInfos);
        } else
        {
            if (sleepDatasDayInfos != null)
            {
                sleepDatasDayInfos.clear();
            }
            if (sleepDatasMonthInfos != null)
            {
                sleepDatasMonthInfos.clear();
            }
        }

        // UV entries sort ascending by their seconds time, which calculateUVDatas needs for its
        // gap arithmetic.
        if (uvDayInfos != null && uvDayInfos.size() > 0)
        {
            Collections.sort(uvDayInfos, new Comparator<UVDayInfo>()
            {
                @Override
                public int compare(UVDayInfo uvDayInfo, UVDayInfo t1)
                {
                    if (uvDayInfo.getTime() > t1.getTime())
                    {
                        return 1;
                    }
                    else if (uvDayInfo.getTime() < t1.getTime())
                    {
                        return -1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });

            calculateUVDatas(uvDayInfos);
        }
        else
        {
            if (uvDayDatas != null)
            {
                uvDayDatas.clear();
            }

            if (uvListInfos != null)
                uvListInfos.clear();
        }

        if (checkAllInfos != null && checkAllInfos.size() > 0)
        {
            // Descending by start time, unlike the others. calculateTimeLineDatas treats index 0
            // as the newest entry.
            Collections.sort(checkAllInfos, new Comparator<CheckAllInfo>()
            {
                @Override
                public int compare(CheckAllInfo checkAllInfo, CheckAllInfo t1)
                {
                    if (checkAllInfo.getStatTime() > t1.getStatTime())
                    {
                        return -1;
                    }
                    else if (checkAllInfo.getStatTime() < t1.getStatTime())
                    {
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });
            calculateTimeLineDatas(checkAllInfos);
        }
        else
        {
            if (timeLineDatas != null)
            {
                timeLineDatas.clear();
            }
        }

        // Called at the end of every run, including when every source was empty and all lists were
        // cleared.
        if (mCallBack != null)
        {
            mCallBack.onDatasQuerySuccesful(sportDatasDayInfos, sleepDatasDayInfos, timeLineDatas, uvDayDatas);
        }
    }

    /**
     * Sport getTime is a yyyyMMdd day number, which is parsed with that pattern. Example: rows for
     * day D and D+3, with today D+5, give D, D+1 and D+2 (empty), D+3, and D+4 and D+5 (empty).
     * Entries after today stop the loop.
     */
    private void calculateSportDatas(List<SportDayInfo> sportDayInfos)
    {

        // Rows with time 0 have no day and are left out before any date arithmetic.
        List<SportDayInfo> delZeroList = new ArrayList<>();
        for (int i = 0; (sportDayInfos != null && i < sportDayInfos.size()); i++)
        {
            SportDayInfo sportDayInfo = sportDayInfos.get(i);
            int time = sportDayInfo.getTime();
            if (time == 0)
            {

            }
            else
            {
                delZeroList.add(sportDayInfo);
            }
        }

        if (delZeroList != null && delZeroList.size() > 0)
        {
            // Start of the oldest day, as milliseconds from the same user-to-UTC conversion that
            // is used for today below.
            long firstDayTime = DateConvertUtils.convertUserToUTCMill(delZeroList.get(0).getTime() + "", "yyyyMMdd");
            int firstDaySeconds = (int) (firstDayTime / 1000);

            // Today is formatted to yyyyMMdd and parsed back, which gives the start of today. This
            // lets it be compared with entry days at whole-day boundaries.
            long todayTime = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd");
            int todaySeconds = (int) (todayTime / 1000);
            // dayCount is used only as the initial capacity and for the negative check below.
            int dayCount = com.zenvaza.basecomm.util.DateConvertUtils.countDay(firstDaySeconds * 1000l, todaySeconds * 1000l);


            // Both non-negative branches assign a fresh list, so earlier content is dropped rather
            // than merged. A negative count clears both sport lists and skips the rebuild.
            if (sportDatasDayInfos == null && dayCount >= 0)
            {
                sportDatasDayInfos = new ArrayList<>(dayCount);
            } else if (dayCount < 0)
            {
                if (sportDatasDayInfos != null)
                    sportDatasDayInfos.clear();

                if (sportDatasMonthInfos != null)
                {
                    sportDatasMonthInfos.clear();
                }
                return;
            } else
            {
                sportDatasDayInfos = new ArrayList<>();
            }

            for (int i = 0; i < delZeroList.size(); i++)
            {


                long time = DateConvertUtils.convertUserToUTCMill(delZeroList.get(i).getTime() + "", "yyyyMMdd");

                int timeSecond = (int) (time / 1000);
                // Because the list is ascending, the first entry after today means that all later
                // entries are too, so the loop stops.
                if (todaySeconds < timeSecond)
                {
                    break;
                }

                // The newest entry is padded forward to today. A list with one entry always takes
                // this branch.
                if (delZeroList.size() == 1 || delZeroList.size() - 1 == i)
                {
                    sportDatasDayInfos.add(delZeroList.get(i));

                    long _time = DateConvertUtils.convertUserToUTCMill(delZeroList.get(i).getTime() + "", "yyyyMMdd");
                    int _timeSecond = (int) (_time / 1000);

                    int count = todaySeconds - _timeSecond;
                    // Rounded to whole days, so a day with a clock change counts as one.
                    count = (count + 12 * 60 * 60) / (24 * 60 * 60) * (24 * 60 * 60);

                    // Example of the rounding: a 23-hour span of 82800 s gives (82800 + 43200) /
                    // 86400 = 1 day, and a 25-hour span of 90000 s also gives 1 day. An entry
                    // dated today gives 0, so nothing is padded.
                    if (count >= 24 * 60 * 60)
                    {
                        int countDay = count / (24 * 60 * 60);
                        for (int j = 0; j < countDay; j++)
                        {
                            SportDayInfo sportDayInfo = new SportDayInfo();
                            // Filler day j+1 after the entry's day, as a yyyyMMdd number. It
                            // carries only the time, and every other field keeps the SportDayInfo
                            // defaults.
                            int delayday = Integer.parseInt(com.zenvaza.basecomm.util.DateConvertUtils.getNextOrPreDay(delZeroList.get(i).getTime(), j + 1));

                            sportDayInfo.setTime(delayday);

                            sportDatasDayInfos.add(sportDayInfo);
                        }
                    }
                } else
                {

                    long _time = com.zenvaza.basecomm.util.DateConvertUtils.convertUserToUTCMill(delZeroList.get(i).getTime() + "", "yyyyMMdd");
                    int _timeSecond = (int) (_time / 1000);

                    long next_time = com.zenvaza.basecomm.util.DateConvertUtils.convertUserToUTCMill(delZeroList.get(i + 1).getTime() + "", "yyyyMMdd");
                    int next_timeSecond = (int) (next_time / 1000);

                    // Days between this entry and the next, rounded like the last-entry case.
                    int count = next_timeSecond - _timeSecond;
                    // Rounded to whole days, so a day with a clock change counts as one.
                    count = (count + 12 * 60 * 60) / (24 * 60 * 60) * (24 * 60 * 60);


                    // Strictly more than one day. Consecutive days, or two rows for the same day
                    // (count 0), add just the entry. Example: a 3-day gap adds the entry plus 2
                    // fillers, and the next entry covers the third day.
                    if (count > 24 * 60 * 60)
                    {
                        sportDatasDayInfos.add(delZeroList.get(i));
                        int countDay = count / (24 * 60 * 60);
                        for (int j = 0; j < countDay - 1; j++)
                        {
                            SportDayInfo sportDayInfo = new SportDayInfo();
                            int delayday = Integer.parseInt(com.zenvaza.basecomm.util.DateConvertUtils.getNextOrPreDay(delZeroList.get(i).getTime(), j + 1));

                            sportDayInfo.setTime(delayday);

                            sportDatasDayInfos.add(sportDayInfo);
                        }
                    } else
                    {
                        sportDatasDayInfos.add(delZeroList.get(i));
                    }
                }
            }

        }
        else
        {
            if (sportDatasDayInfos != null)
                sportDatasDayInfos.clear();

            if (sportDatasMonthInfos != null)
            {
                sportDatasMonthInfos.clear();
            }
        }

    }


    /**
     * Same algorithm as calculateSportDatas on yyyyMMdd sleep days. A negative day count likewise
     * clears both sleep lists and returns.
     */
    private void calculateSleepDatas(List<SleepDayInfo> sleepDayInfos)
    {

        List<SleepDayInfo> delZeroList = new ArrayList<>();
        for (int i = 0; (sleepDayInfos != null && i < sleepDayInfos.size()); i++)
        {
            SleepDayInfo sleepDayInfo = sleepDayInfos.get(i);
            int time = sleepDayInfo.getTime();
            if (time == 0)
            {

            }
            else
            {
                delZeroList.add(sleepDayInfo);
            }
        }

        if (delZeroList.size() > 0)
        {

            long firstDayTime = DateConvertUtils.convertUserToUTCMill(delZeroList.get(0).getTime() + "", "yyyyMMdd");
            int firstDaySeconds = (int) (firstDayTime / 1000);

            long todayTime = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd");
            int todaySeconds = (int) (todayTime / 1000);

            int dayCount = com.zenvaza.basecomm.util.DateConvertUtils.countDay(firstDaySeconds * 1000l, todaySeconds * 1000l);

            if (sleepDatasDayInfos == null && dayCount >= 0)
            {
                sleepDatasDayInfos = new ArrayList<>(dayCount);
            } else if (dayCount < 0)
            {
                if (sleepDatasDayInfos != null)
                    sleepDatasDayInfos.clear();
                if (sleepDatasMonthInfos != null)
                {
                    sleepDatasMonthInfos.clear();
                }
                return;
            } else
            {
                sleepDatasDayInfos = new ArrayList<>();
            }

            for (int i = 0; i < delZeroList.size(); i++)
            {
                long time = DateConvertUtils.convertUserToUTCMill(delZeroList.get(i).getTime() + "", "yyyyMMdd");
                int timeSecond = (int) (time / 1000);
                if (todaySeconds < timeSecond)
                {
                    // Future entries are skipped one by one. Since the list is ascending, every
                    // later one is skipped as well.
                    continue;
                }

                if (delZeroList.size() == 1 || delZeroList.size() - 1 == i)
                {
                    sleepDatasDayInfos.add(delZeroList.get(i));

                    long _time = DateConvertUtils.convertUserToUTCMill(delZeroList.get(i).getTime() + "", "yyyyMMdd");
                    int _timeSecond = (int) (_time / 1000);

                    int count = todaySeconds - _timeSecond;
                    // Rounded to whole days, so a day with a clock change counts as one.
                    count = (count + 12 * 60 * 60) / (24 * 60 * 60) * (24 * 60 * 60);

                    if (count >= 24 * 60 * 60)
                    {
                        int countDay = count / (24 * 60 * 60);
                        for (int j = 0; j < countDay; j++)
                        {
                            SleepDayInfo sleepDayInfo = new SleepDayInfo();
                            int delayday = Integer.parseInt(com.zenvaza.basecomm.util.DateConvertUtils.getNextOrPreDay(delZeroList.get(i).getTime(), j + 1));
                            sleepDayInfo.setTime(delayday);

                            sleepDatasDayInfos.add(sleepDayInfo);
                        }
                    }
                } else
                {

                    long _time = com.zenvaza.basecomm.util.DateConvertUtils.convertUserToUTCMill(delZeroList.get(i).getTime() + "", "yyyyMMdd");
                    int _timeSecond = (int) (_time / 1000);

                    long next_time = com.zenvaza.basecomm.util.DateConvertUtils.convertUserToUTCMill(delZeroList.get(i + 1).getTime() + "", "yyyyMMdd");
                    int next_timeSecond = (int) (next_time / 1000);

                    int count = next_timeSecond - _timeSecond;
                    // Rounded to whole days, so a day with a clock change counts as one.
                    count = (count + 12 * 60 * 60) / (24 * 60 * 60) * (24 * 60 * 60);


                    if (count > 24 * 60 * 60)
                    {
                        sleepDatasDayInfos.add(delZeroList.get(i));
                        int countDay = count / (24 * 60 * 60);
                        for (int j = 0; j < countDay - 1; j++)
                        {
                            SleepDayInfo sleepDayInfo = new SleepDayInfo();
                            int delayday = Integer.parseInt(com.zenvaza.basecomm.util.DateConvertUtils.getNextOrPreDay(delZeroList.get(i).getTime(), j + 1));

                            sleepDayInfo.setTime(delayday);

                            sleepDatasDayInfos.add(sleepDayInfo);
                        }
                    } else
                    {
                        sleepDatasDayInfos.add(delZeroList.get(i));
                    }
                }
            }


        }
        else
        {
            if (sleepDatasDayInfos != null)
                sleepDatasDayInfos.clear();

            if (sleepDatasMonthInfos != null)
            {
                sleepDatasMonthInfos.clear();
            }
        }
    }


    /**
     * UV getTime is a time in seconds, compared directly with the start of today and stepped in
     * 86400 s units. Unlike sport and sleep, the gaps are not rounded, so a short day from a clock
     * change truncates to one day fewer.
     */
    private void calculateUVDatas(List<UVDayInfo> uvDayInfos)
    {
        List<UVDayInfo> delZeroList = new ArrayList<>();
        for (int i = 0; (uvDayInfos != null && i < uvDayInfos.size()); i++)
        {
            UVDayInfo uvDayInfo = uvDayInfos.get(i);
            int time = uvDayInfo.getTime();
            if (time == 0)
            {

            }
            else
            {
                delZeroList.add(uvDayInfo);
            }
        }

        if (delZeroList.size() > 0)
        {
            // No yyyyMMdd parsing here, because UV times are already seconds.
            int firstDaySeconds = delZeroList.get(0).getTime();
            int todaySeconds = (int) (DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd") / 1000);
            // Example: a first entry exactly 3 days before today gives 259200 / 86400 + 1 = 4.
            int dayCount = (todaySeconds - firstDaySeconds) / (24 * 60 * 60) + 1;

            if (uvDayDatas == null && dayCount >= 0)
            {
                uvDayDatas = new ArrayList<>(dayCount);
            }
            else if (dayCount < 0)
            {
                // A negative count returns before calculateUVListInfo. uvDayDatas then stays the
                // sorted query result, and uvListInfos keeps its previous content.
                delZeroList.clear();
                return;
            }
            else
            {
                uvDayDatas = new ArrayList<>();
            }

            for (int i = 0; i < delZeroList.size(); i++)
            {
                if (todaySeconds < delZeroList.get(i).getTime())
                {
                    continue;
                }

                if (delZeroList.size() == 1 || delZeroList.size() - 1 == i)
                {
                    uvDayDatas.add(delZeroList.get(i));

                    // Seconds from this entry to the start of today. For instance 2 × 86400 adds
                    // two fillers.
                    int count = todaySeconds - delZeroList.get(i).getTime();

                    if (count >= 24 * 60 * 60)
                    {
                        int countDay = count / (24 * 60 * 60);
                        for (int j = 0; j < countDay; j++)
                        {
                            UVDayInfo sleepDayInfo = new UVDayInfo();
                            // Each filler is the entry's time plus whole days, so fillers line up
                            // with the entry's time of day.
                            sleepDayInfo.setTime(delZeroList.get(i).getTime() + (j + 1) * 24 * 60 * 60);

                            uvDayDatas.add(sleepDayInfo);
                        }
                    }
                }
                else
                {
                    // Example: entries 216000 s apart (2.5 days) give countDay 2, which adds the
                    // entry and one filler 86400 s later.
                    int count = delZeroList.get(i + 1).getTime() - delZeroList.get(i).getTime();


                    if (count > 24 * 60 * 60)
                    {
                        uvDayDatas.add(delZeroList.get(i));
                        int countDay = count / (24 * 60 * 60);
                        for (int j = 0; j < countDay - 1; j++)
                        {
                            UVDayInfo sleepDayInfo = new UVDayInfo();
                            sleepDayInfo.setTime(delZeroList.get(i).getTime() + (j + 1) * 24 * 60 * 60);

                            uvDayDatas.add(sleepDayInfo);
                        }
                    }
                    else
                    {
                        uvDayDatas.add(delZeroList.get(i));
                    }
                }
            }
        }
        else
        {
            delZeroList.clear();
        }

        /**
         * 最后对 uvDayDatas 解析成 uvListInfos列表数据
         */
        calculateUVListInfo();
    }

    /**
     * 根据每天的数据库数据信息 重新生成 列表数据
     */
    private void calculateUVListInfo()
    {
        if (uvDayDatas != null && uvDayDatas.size() > 0)
        {
            uvListInfos = new ArrayList<>();

            if (uvDayDatas != null && uvDayDatas.size() > 0)
            {
                for (int i = 0; i < uvDayDatas.size(); i++)
                {
                    List<UVInfo> daysUVList = uvDayDatas.get(i).getListInfos();
                    if(daysUVList != null && daysUVList.size() > 0)
                    {
                        uvListInfos.addAll(daysUVList);
                    }
                }
            }

            if (uvListInfos != null && uvListInfos.size() > 0)
            {
                // Descending by time, the opposite of the ascending uvDayDatas order.
                Collections.sort(uvListInfos, new Comparator<UVInfo>()
                {
                    @Override
                    public int compare(UVInfo uvInfo, UVInfo t1)
                    {
                        if (uvInfo.getTime() > t1.getTime())
                        {
                            return -1;
                        }
                        else if (uvInfo.getTime() < t1.getTime())
                        {
                            return 1;
                        }
                        else
                        {
                            return 0;
                        }
                    }
                });
            }
        }else
        {
            if(uvListInfos != null)
                uvListInfos.clear();
        }
    }


    /**
     * Drops entries whose time is 0. Sleep entries are kept only if they last more than 180
     * seconds or isNoonSleep accepts them. Among other types, only the newest entry goes through
     * the last-minute check, which may trim it or drop it.
     */
    private void calculateTimeLineDatas(List<CheckAllInfo> checkAllInfos)
    {

        List<CheckAllInfo> delZeroList = new ArrayList<>();
        for (int i = 0; (checkAllInfos != null && i < checkAllInfos.size()); i++)
        {
            CheckAllInfo checkAllInfo = checkAllInfos.get(i);
            int time = checkAllInfo.getTime();
            if (time == 0)
            {

            }
            else
            {
                delZeroList.add(checkAllInfo);
            }
        }

        if (delZeroList.size() > 0)
        {
            // A fresh list each run, so entries from an earlier query never carry over.
            timeLineDatas = new ArrayList<>();
            for (int i = 0; i < delZeroList.size(); i++)
            {

                if (delZeroList.get(i).getTime() != 0)
                {
                    int startTime = delZeroList.get(i).getStatTime();

                    int endTime = delZeroList.get(i).getEndTime();

                    //睡眠类型的判断
                    if (delZeroList.get(i).getDataType() == CheckAllInfo.ValueType.SLEEP)
                    {
                        // 180 s is three minutes. Example: a 100-second sleep that starts at hour
                        // 13 is still kept because isNoonSleep accepts it.
                        if (endTime - startTime > 180
                                || isNoonSleep(startTime, endTime)
                                )
                        {
                            timeLineDatas.add(delZeroList.get(i));
                        }
                    }
                    else
                    {
                        //其他类型：最新的一条需判断最后一分钟是否已满
                        if (i == 0)
                        {
                            // Index 0 is the newest entry because of the descending sort. When
                            // that entry is sleep, no non-sleep entry is checked at all. A null
                            // result drops the entry from the timeline.
                            CheckAllInfo checkAllInfo = checkLastTimeLineIsEnoughOneMinuter(delZeroList.get(0));
                            if (checkAllInfo != null)
                            {
                                timeLineDatas.add(checkAllInfo);
                            }
                        }
                        else
                        {
                            // Older non-sleep entries are added as they are, with no duration
                            // filter.
                            timeLineDatas.add(delZeroList.get(i));
                        }
                    }
                }
            }
        }
        else
        {
            if (timeLineDatas != null)
                timeLineDatas.clear();
        }

    }

    /**
     * Maps the entry's type to a SynTimeUtils type and asks which type's last minute at the
     * entry's end time is not complete. Only when the two match is the entry trimmed by
     * removeOneMinuterInThisTimeLine, which can also drop it. In every other case the entry is
     * returned unchanged, and a null entry returns null.
     */
    private CheckAllInfo checkLastTimeLineIsEnoughOneMinuter(CheckAllInfo lastOneTimeLine)
    {
        if (mContext == null)

            return lastOneTimeLine;

        if (lastOneTimeLine != null)
        {
            // Stays 0 for SLEEP and for any type not listed.
            int allowrunType = 0;

            switch (lastOneTimeLine.getDataType())
            {
                case STEP:

                    allowrunType = SynTimeUtils.WALK_TYPE;
                    break;

                case RUN:
                    allowrunType = SynTimeUtils.RUN_TYPE;

                    break;

                case BIKE:
                    allowrunType = SynTimeUtils.RIDING_TYPE;
                    break;

                case SLEEP:
                    break;

                default:
                    break;
            }

            // A returned type with no case here leaves the entry as it is.
            switch (SynTimeUtils.getInastance().whichTypeisNotEnoughoOneMinuter(mContext, lastOneTimeLine.getEndTime()))
            {
                case SynTimeUtils.WALK_TYPE:
                    if (allowrunType == SynTimeUtils.WALK_TYPE)
                    {
                        lastOneTimeLine = removeOneMinuterInThisTimeLine(lastOneTimeLine);
                    }
                    break;

                case SynTimeUtils.RUN_TYPE:
                    if (allowrunType == SynTimeUtils.RUN_TYPE)
                    {
                        lastOneTimeLine = removeOneMinuterInThisTimeLine(lastOneTimeLine);
                    }
                    break;

                case SynTimeUtils.RIDING_TYPE:
                    if (allowrunType == SynTimeUtils.RIDING_TYPE)
                    {
                        lastOneTimeLine = removeOneMinuterInThisTimeLine(lastOneTimeLine);
                    }
                    break;
            }
        }
        else
        {
            lastOneTimeLine = null;
        }


        return lastOneTimeLine;

    }

    /**
     * realTime adds 60 s to the span. Example: start 1000 and end 1300 give 360 > 300, which
     * returns a copy ending at 1240. End 1200 gives 260, and null is returned, so the caller drops
     * the entry. The copy sets only the listed fields. Any other field keeps the CheckAllInfo
     * defaults, and the input is never modified.
     */
    public CheckAllInfo removeOneMinuterInThisTimeLine(CheckAllInfo lastOneTimeLine)
    {
        if (lastOneTimeLine != null)
        {
            int startTime = lastOneTimeLine.getStatTime();

            int endTime = lastOneTimeLine.getEndTime();

            int realTime = endTime + 60 - startTime;

            if (realTime > 300)
            {
                CheckAllInfo timeLineInfo = new CheckAllInfo();

                timeLineInfo.setDataType(lastOneTimeLine.getDataType());
                timeLineInfo.setDistanceValue(lastOneTimeLine.getDistanceValue());
                timeLineInfo.setEndTime(lastOneTimeLine.getEndTime() - 60);
                timeLineInfo.setKcalValue(lastOneTimeLine.getKcalValue());
                timeLineInfo.setStatTime(lastOneTimeLine.getStatTime());
                timeLineInfo.setStepValue(lastOneTimeLine.getStepValue());
                timeLineInfo.setTime(lastOneTimeLine.getTime());
                return timeLineInfo;
            }
        }
        return null;

    }

    /**
     * 获得按天整理后的运动数据
     */
    public List<SportDayInfo> getSportDayInfoList()
    {
        return sportDatasDayInfos;
    }

    /**
     * Like the other getters, this returns the field itself, not a copy. It is null until a
     * calculation creates it, and later runs replace or clear it.
     */
    public List<SleepDayInfo> getSleepDayInfoList()
    {
        return sleepDatasDayInfos;
    }

    /**
     * Month lists come straight from the query and are not gap-filled.
     */
    public List<SportMonthInfo> getSportDatasMonthInfos()
    {
        return sportDatasMonthInfos;
    }

    public List<SleepMonthInfo> getSleepDatasMonthInfos()
    {
        return sleepDatasMonthInfos;
    }


    public List<CheckAllInfo> getTimeLineInfos()
    {

        return timeLineDatas;
    }

    public List<UVDayInfo> getUVDayInfoList()
    {
        return uvDayDatas;
    }

    /**
     * Only filled through calculateUVDatas. It stays null until at least one UV day exists.
     */
    public List<UVInfo> getUVListInfos()
    {
        return uvListInfos;
    }

    /**
     * 清醒时间（分钟）
     *
     * @param sleepInfos
     * @return
     */
    public int getAwakeSleepTime(List<SleepInfo> sleepInfos)
    {
        // The samples must be sorted by ascending time in seconds. A gap of up to 60 s counts as
        // continuous sleep. A gap of 61 to 1200 s is counted as awake time in whole minutes. A
        // longer gap adds nothing. Examples: a 90 s gap gives gapMinutes 1 and adds 0; 150 s gives 2 and
        // adds 1; 600 s gives 10 and adds 8.
        int awakeSleepTime = 0;
        if (sleepInfos == null || sleepInfos.size() == 0)
        {
            return awakeSleepTime;
        }

        for (int i = 0; i < sleepInfos.size(); i++)
        {
            // The last sample has no successor, so it adds nothing.
            if (i < sleepInfos.size() - 1)
            {
                int currentTime = sleepInfos.get(i).getTime();
                int nextTime = sleepInfos.get(i + 1).getTime();

                int diff = nextTime - currentTime;
                if (diff <= 60)
                {
                    //连续的时间  当前睡眠状态
                    continue;
                }
                else if (diff > 60 && diff <= 1200)
                {

                    int gapMinutes = diff / 60;

                    // This branch is reached only for diffs from 61 to 179 s, so gapMinutes is 1
                    // or 2.
                    if (gapMinutes <= 2)
                    {
                        awakeSleepTime = awakeSleepTime + (gapMinutes - 1);
                    }
                    else
                    {
                        // Example: a 1200 s gap gives gapMinutes 20 and adds 18. A 1201 s gap is
                        // not counted.
                        awakeSleepTime = awakeSleepTime + gapMinutes - 2;
                    }
                }
            }

        }

        return awakeSleepTime;
    }

    
    /**
     * Empties the lists in place and leaves them non-null. Lists already handed to the callback or
     * returned by the getters are emptied too, because they are the same objects. mContext and
     * mCallBack are kept.
     */
    public void clearAllData()
    {

        if (sportDatasDayInfos != null)
        {
            sportDatasDayInfos.clear();
        }

        if (sleepDatasDayInfos != null)
        {
            sleepDatasDayInfos.clear();
        }

        if (sportDatasMonthInfos != null)
        {
            sportDatasMonthInfos.clear();
        }

        if (sleepDatasMonthInfos != null)
        {
            sleepDatasMonthInfos.clear();
        }


        if (timeLineDatas != null)
        {
            timeLineDatas.clear();
        }

        if (uvDayDatas != null)
            uvDayDatas.clear();

        if (uvListInfos != null)
            uvListInfos.clear();


    }


    /**
     * Package-visible and replaced on each queryDatasFromDB call. It is not cleared after the
     * notification.
     */
    ISleepSportDatasCallBack mCallBack;

    /**
     * Receives the live field lists, which can be null. The month lists and the flattened UV list
     * are only available through the getters.
     */
    public interface ISleepSportDatasCallBack
    {
        void onDatasQuerySuccesful(List<SportDayInfo> sportDayInfos, List<SleepDayInfo> sleepDayInfos, List<CheckAllInfo> checkAllInfos, List<UVDayInfo> uvDayInfos);
    }

    /**
     * 判断睡眠的开始或结束时间的小时是否在12~14之间（"HH"格式）
     *
     * @param statTime
     * @param endTime
     * @return
     */
    public boolean isNoonSleep(int statTime, int endTime)
    {
        try
        {
            // Both times are formatted with the "HH" pattern and parsed as integers. Any exception
            // makes the method return false. It returns true when either parsed hour is at least
            // 12 and below 14.
            int statHour = Integer.valueOf(DateConvertUtils.convertUTCToUser(statTime * 1000l, "HH"));
            int endHour = Integer.valueOf(DateConvertUtils.convertUTCToUser(endTime * 1000l, "HH"));

            // Example: a span from 11:50 to 12:10 gives endHour 12 and returns true. A span that
            // lies wholly within hour 14 returns false. The hours are those DateConvertUtils
            // produces for the user's time.
            if ((statHour>=12 && statHour<14 )
                    || (endHour>=12 && endHour<14 ))
            {
                return true;
            }
        } catch (Exception e)
        {
        }
        return false;
    }

}
