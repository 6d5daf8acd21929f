/*
 * Stores UV readings (a time in seconds, a grade and an upload flag) in one table and reads them
 * back as today's readings grouped by day, or as the single latest row. Each public method wraps a
 * private synchronized worker in a RequestMoudle and gives it a Handler on the main looper, and
 * the worker's result is passed to the caller's DBListener. Workers open the database through
 * helper, share the inherited db field, and close it before returning. One static instance serves
 * all callers until release clears it.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.fd036.lidl.db.AwBaseDB;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.RequestInterface;
import com.fd036.lidl.db.RequestMoudle;
import com.fd036.lidl.db.info.UVDayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UVDB extends AwBaseDB {
    /**
     * Shared instance, null until getIntance first runs and again after release.
     */
    static UVDB intance;
    private String tag = "UVDB";

    protected UVDB(Context context) {
        super(context);
        table = tableUtil.TABLE_UVINFO;
    }

    /**
     * Builds the instance from the given context on the first call; later calls ignore their
     * argument and return the same object.
     */
    public static synchronized UVDB getIntance(Context context) {
        if (intance == null) {
            intance = new UVDB(context);
        }
        return intance;
    }

    /**
     * 插入一条当天数据
     */
    public synchronized void insertUVInfo(final UVInfo infos, final DBListener<Long> listener) {
        // The insert runs in requstDbDoing, and resultObj forwards 1 on success or -1 on failure
        // to listener, so listener must not be null.
        new RequestMoudle<Long>(new RequestInterface<Long>() {
            @Override
            public Long requstDbDoing() {
                return insertData(infos);
            }

            @Override
            public void resultObj(Long result) {
                listener.restult(result);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));

    }

    private synchronized long insertData(UVInfo info) {
        // Returns -1 once release has cleared the instance, or when there is nothing to store.
        if (intance == null || info == null) {
            return -1;
        }
        db = helper.openDB();
        if (db == null) {
            return -1;
        }
        long result = -1;

        try {
            // Deleting any row with the same TIME first keeps at most one row per timestamp, so
            // saving a reading again replaces it.
            db.delete(table, tableUtil.TIME + " =? ", new String[]{info.getTime() + ""});
            ContentValues values = new ContentValues();
            values.put(tableUtil.TIME, info.getTime());
            values.put(tableUtil.UV_GRADE, info.getLevel());
            // The boolean is stored as 1 or 0, and the readers map only 1 back to true.
            values.put(tableUtil.UPLOAD_FLAG, info.isIsisUpload() ? 1 : 0);
            db.insert(table, null, values);
            // Success is reported as 1 whatever row id insert returns.
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeDB runs on both the success and the failure path.
            helper.closeDB();
        }
        return result;

    }


    /**
     * 查询一天的数据
     */
    public synchronized void quertUVDayInfo(final DBListener<List<UVDayInfo>> dbListener) {
        // Delivers null when today has no readings; otherwise it delivers a list with one
        // UVDayInfo per day.
        new RequestMoudle<List<UVDayInfo>>(new RequestInterface<List<UVDayInfo>>() {
            @Override
            public List<UVDayInfo> requstDbDoing() {
                return selectUVDayinfos();
            }

            @Override
            public void resultObj(List<UVDayInfo> list) {
                dbListener.restult(list);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * @return 按天分组的UV信息
     */
    private synchronized List<UVDayInfo> selectUVDayinfos() {
        //查询当天数据
        List<UVInfo> ls = selectUVinfos();
        // Returning null rather than an empty list signals that there is no data.
        if (ls == null || ls.size() <= 0) {
            return null;
        }

        // Sorting in ascending time order puts the earliest reading at index 0, which startTime is
        // taken from.
        Collections.sort(ls, new Comparator<UVInfo>() {
            @Override
            public int compare(UVInfo lhs, UVInfo rhs) {
                if (lhs.getTime() > rhs.getTime()) {
                    return 1;
                } else if (lhs.getTime() < rhs.getTime()) {
                    return -1;
                } else {
                    return 0;
                }

            }
        });

        // Formats the earliest reading as a yyyyMMdd date in the user's zone and converts it back
        // to UTC, which gives that day's midnight in seconds.
        int startTime = (int) (DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(ls.get(0).getTime() * 1000L, "yyyyMMdd"), "yyyyMMdd") / 1000);
        // The day count from countDay sizes the bucket list, and each bucket starts as an empty
        // UVDayInfo.
        int dayflag = DateConvertUtils.countDay(startTime * 1000L, System.currentTimeMillis());
        int daySeconds = 24 * 3600;
        List<UVDayInfo> infosDay = new ArrayList<UVDayInfo>(dayflag);
        //初始化一个数据
        for (int i = 0; i < dayflag; i++) {
            infosDay.add(new UVDayInfo());
        }

        for (int i = 0; i < ls.size(); i++) {
            // The bucket index is the number of whole days since startTime. For example, a reading
            // at startTime + 90000 gives 90000 / 86400 = 1, and that bucket's time becomes
            // startTime + 86400.
            int flag = (ls.get(i).getTime() - startTime) / daySeconds;
            UVDayInfo info = infosDay.get(flag);
            info.getListInfos().add(ls.get(i));
            // Every reading in a bucket sets the same start-of-day time, so setting it again has
            // no effect.
            info.setTime(startTime + flag * daySeconds);
        }
        return infosDay;

    }

    /**
     * Delivers the newest stored reading, or null when the table is empty or cannot be opened.
     */
    public synchronized void quert(final DBListener<UVInfo> dbListener) {
        new RequestMoudle<UVInfo>(new RequestInterface<UVInfo>() {

            @Override
            public UVInfo requstDbDoing() {
                return quert();
            }

            @Override
            public void resultObj(UVInfo uvInfo) {
                dbListener.restult(uvInfo);
            }

        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }
    /**
     * 查询当前实时数据数据 是否上传
     */
    private synchronized UVInfo quert() {
        UVInfo info = new UVInfo();
        db = helper.openDB();
        if (db == null) {
            return null;

        }
        Cursor cur = null;
        // Sorting by TIME in descending order puts the latest reading first, so only the first row
        // is read.
        cur = db.query(table, null, null, null, null, null, tableUtil.TIME + " DESC");
        if (cur != null && cur.getCount() > 0) {
            try {
                if (cur.moveToFirst()) {
                    info.setLevel(cur.getInt(cur.getColumnIndex(tableUtil.UV_GRADE)));
                    info.setIsisUpload(cur.getInt(cur.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1 ? true : false);
                    info.setTime(cur.getInt(cur.getColumnIndex(tableUtil.TIME)));
                }
                if (cur != null) {
                    cur.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cur.close();
                helper.closeDB();
            }
        } else {
            if (cur != null) {
                cur.close();
            }
            helper.closeDB();
            return null;
        }
        // If reading the row throws, the UVInfo is still returned with whatever fields were
        // already set.
        return info;

    }

    /**
     * @return 当天的UV到当前时间的数值
     */
    public List<UVInfo> selectUVinfos() {
        // current is today's midnight in the user's zone, as UTC seconds. The query covers current
        // through current + 86400, both ends included.
        long current = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd") / 1000;
        StringBuffer sql = new StringBuffer("select * from ").append(table).append(" where ").append(tableUtil.TIME).
                append(" >= ").append("" + (current)).append(" and ").append(tableUtil.TIME).
                append(" <=").append("" + (current + 24 * 3600));
        return selectUVinfos(sql.toString());
    }

    /**
     * 根据语句获取到历史的记录
     *
     * @param queryString sql 语句
     * @return 返回查询到的对象实体类
     */
    private List<UVInfo> selectUVinfos(String queryString) {
        // Locks on the instance, as the synchronized methods do, so this query and the inserts
        // don't overlap on the shared db field.
        synchronized (this) {
            List<UVInfo> list = new ArrayList<UVInfo>();

            db = helper.openDB();
            if (db == null) {
                // Returns an empty list, never null, when the database cannot be opened.
                return list;
            }
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(queryString, null);
                if (cursor == null || cursor.getCount() < 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return list;
                }
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int courentTime = cursor.getInt(cursor.getColumnIndex(tableUtil.TIME));
                        // Today's midnight is recomputed for each row, and rows after the end of
                        // today are skipped whatever query was passed in.
                        long current = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd") / 1000;
                        if (current + 3600 * 24 < courentTime) {
                            continue;
                        }
                        UVInfo info = new UVInfo();
                        info.setLevel(cursor.getInt(cursor.getColumnIndex(tableUtil.UV_GRADE)));
                        info.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1 ? true : false);
                        info.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
                        list.add(info);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                helper.closeDB();
                if (cursor != null) {
                    cursor.close();
                }
            }

            return list;
        }
    }


    /**
     * Clears only the static reference, so the next getIntance call builds a new instance.
     */
    public void release() {
        intance = null;
    }

}
