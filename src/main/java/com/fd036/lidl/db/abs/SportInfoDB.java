/*
 * Stores sport records of the step, run and bike types in one table and rebuilds them into per-day
 * summaries. insertSportData writes a batch in one transaction and reports which local days it
 * touched. selecetInfoList reads a half-open time range through modeSecletSport and getSportDate.
 * getSportDayInfo folds that range into totals per sport type and into per-minute step and calorie
 * arrays. The data methods open the shared db through helper and close it again before returning,
 * and they lock the singleton, so their calls run one at a time.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fd036.lidl.db.AwSingleDB;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.SportInfo;
import com.fd036.lidl.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SportInfoDB extends AwSingleDB<SportInfo> {
    /**
     * Public, mutable singleton reference; release() clears it so the next getInstance builds a
     * fresh object.
     */
    public static SportInfoDB instance;

    private static final String tag = "SportDB";

    protected SportInfoDB(Context context) {
        super(context);
        table = tableUtil.T_SPORTINFO;
    }

    /**
     * Locks the class so two threads can't both construct the instance; once it exists, the
     * context passed to later calls is ignored.
     */
    public synchronized static SportInfoDB getInstance(Context context) {
        if (instance == null) {
            instance = new SportInfoDB(context);
        }
        return instance;
    }

    /**
     * Insert sport data set.<br>
     *
     * @param listSprort the list sprort to insert data
     * @param isisUpload Describe wether should upload when network is vailable
     * @return All the time of 0:00 on the day of the syncing to the database .
     */
    public synchronized Set<Long> insertSportData(List<SportInfo> listSprort, boolean isisUpload) {
        // A null list yields null, which differs from the empty set returned when every item is
        // skipped.
        if (null == listSprort) {

            return null;
        }
        if (null == (db = helper.openDB())) {
            return null;
        }
        Set<Long> daytimeSet = null;

        try {
            db.beginTransaction();
            daytimeSet = new HashSet<Long>();
            for (SportInfo info : listSprort) {
                if (null == info) {
                    continue;
                }
                // 步数大于30但没有卡路里的数据不载入数据库
                if (info.getSteps() > 30 && info.getkCalories() == 0) {
                    continue;
                }
                // Normalizes the record time (seconds) to the start of its local calendar day. The
                // UTC seconds are formatted as a local yyyyMMdd string, parsed back to
                // milliseconds for that day, then divided by 1000. Two records an hour apart on
                // the same local day therefore give the same key in the returned set.
                long daytime = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(
                        info.getTime() * 1000L,
                        "yyyyMMdd"),
                        "yyyyMMdd")
                        / 1000;

                if (!daytimeSet.contains(daytime)) {
                    daytimeSet.add(daytime);

                }

                // Deleting any row with the same TIME first makes the timestamp act as a unique
                // key, so re-syncing a record replaces it rather than duplicating it; the match is
                // on time only, not on MAC.
                String str = "delete from " + table + " where " + tableUtil.TIME + " = " + info.getTime();
                db.execSQL(str);
                ContentValues values = new ContentValues();
                values.put(tableUtil.MAC, info.getBtMAC());
                values.put(tableUtil.TIME, info.getTime());
                values.put(tableUtil.SPORT_TYPE, info.getSportType());
                values.put(tableUtil.SPORT_STEPS, info.getSteps());
                values.put(tableUtil.SPORT_METERS, info.getMeters());
                values.put(tableUtil.SPORT_KCALORIES, info.getkCalories());
                // Stores 0 when isisUpload is true and 1 otherwise; getSportDate reverses this
                // mapping when reading.
                values.put(tableUtil.UPLOAD_FLAG, isisUpload ? 0 : 1);
                db.insert(table, null, values);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is marked successful in finally, so rows inserted before an
            // exception are committed. The returned set then holds only the days reached before
            // the failure.
            db.setTransactionSuccessful();
            db.endTransaction();
            helper.closeDB();
        }

        return daytimeSet;
    }

    /**
     * 模式转化，查找时使用<br>
     *
     * @param cursor
     * @param sportType
     * @return
     */
    private synchronized SportInfo getSportDate(Cursor cursor, int sportType) {
        // Reads only the row the cursor is currently on; the caller positions it and passes in the
        // sport type it already read. If a column lookup throws, the exception is swallowed and
        // the partly filled object is still returned.
        SportInfo sportInfo = new SportInfo();

        try {
            sportInfo.setSportType(sportType);

            sportInfo.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
            sportInfo.setSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_STEPS)));
            sportInfo.setMeters(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_METERS)));
            sportInfo.setkCalories(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_KCALORIES)));
            // A stored UPLOAD_FLAG of 0 becomes true, matching the write in insertSportData.
            sportInfo.setIsisUpload((cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0) ? true
                    : false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sportInfo;
    }

    /**
     * 分解结果集转化为objectList<br>
     *
     * @param cursor
     * @return
     */
    private synchronized List<SportInfo> modeSecletSport(Cursor cursor) {
        // Consumes the cursor from its current position to the end, then closes both the cursor
        // and the database in finally, so callers must not use either afterwards.
        List<SportInfo> sportInfos = null;

        try {
            sportInfos = new ArrayList<SportInfo>();
            Cursor mCursor = cursor;
            int sportType = 0;
            while (mCursor.moveToNext()) {
                sportType = mCursor.getInt(mCursor.getColumnIndex(tableUtil.SPORT_TYPE));
                // All four branches build the row the same way, so a record of any sport type,
                // known or not, is added to the list.
                if (sportType == SportInfo.SPORT_TYPE_STEP) {
                    sportInfos.add(getSportDate(mCursor, sportType));
                } else if (sportType == SportInfo.SPORT_TYPE_RUN) {
                    sportInfos.add(getSportDate(mCursor, sportType));
                } else if (sportType == SportInfo.SPORT_TYPE_BIKE) {
                    sportInfos.add(getSportDate(mCursor, sportType));
                } else {
                    sportInfos.add(getSportDate(mCursor, sportType));
                }

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.closeDB();
        }
        return sportInfos;
    }


    /**
     * 查找  <br>
     *
     * @param startTime
     * @param endTime
     * @param firstDay  是否为第一天
     * @return 如果返回为null则是数据库无法打开或者命令格式错误
     */
    public List<SportInfo> selecetInfoList(int startTime, int endTime, boolean firstDay) {
        // Returns null only when the database can't be opened or the query fails; an empty range
        // gives an empty list. The range is half-open (TIME >= startTime and TIME < endTime), so
        // back-to-back ranges never share a row.
        synchronized (this) {
            if (null == (db = helper.openDB())) {
                return null;
            }
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("select * from ");
            sBuffer.append(table);
            sBuffer.append(" where ");
            sBuffer.append(tableUtil.TIME).append(" >= ").append(startTime);
            sBuffer.append(" and ");
            sBuffer.append(tableUtil.TIME).append(" < ").append(endTime);

            Cursor cursor = null;
            try {

                cursor = db.rawQuery(sBuffer.toString(), null);
            } catch (Exception e) {
                // a failed query leaves cursor null
            }
            if (cursor == null || cursor.getCount() < 0) {
                if (cursor == null) {
                    helper.closeDB();
                    return null;
                } else {
                    cursor.close();
                    helper.closeDB();
                    return null;
                }
            }
            // modeSecletSport closes the cursor and also the database opened above.
            List<SportInfo> mSportInfo = modeSecletSport(cursor);
            if (firstDay && ((int) (DateConvertUtils.convertUserToUTCMill("20160522", "yyyyMMdd") / 1000L)) == startTime) {
                for (int i = 0; mSportInfo != null && i < mSportInfo.size(); i++) {
                }
            }
            return mSportInfo;

        }
    }

    /**
     * 查询当天信息<br>
     *
     * @param startTime  UTC
     * @param endTime    UTC
     */
    public SportDayInfo getSportDayInfo(int startTime, int endTime) {
        synchronized (this) {
            SportDayInfo sportDayInfo = null;
            // The synchronized(this) inside selecetInfoList re-enters the lock already held here,
            // so this nested call can't deadlock.
            List<SportInfo> info = selecetInfoList(startTime, endTime, false);

            // One slot per minute of a day. On a 25-hour day (clocks go back) the last hour shares
            // slot 1439.
            int[] stepList = new int[24 * 60];
            int[] kCalList = new int[24 * 60];

            // No rows, or a query that failed, leave sportDayInfo null for the caller.
            if (info != null && info.size() > 0) {
                sportDayInfo = new SportDayInfo();
                int timeSize = info.size();
                int stepDuration = 0;
                int stepDistance = 0;
                int stepSteps = 0;
                int stepkCal = 0;
                int runDuration = 0;

                int bikeDuration = 0;
                int runDistance = 0;
                int runStep = 0, bikekCal = 0;
                int runkCal = 0;

                int bikeDistance = 0;

                for (int i = 0; i < timeSize; i++) {

                    int type = info.get(i).getSportType();
                    // The slot is whole minutes from startTime: a record at startTime + 3725 s
                    // lands in slot 62, and one at startTime + 90000 s gives 1500, which is capped
                    // to 1439. The query guarantees time >= startTime, so the slot is never
                    // negative. A later record in the same slot overwrites an earlier one.
                    int slot = Math.min((info.get(i).getTime() - startTime) / 60, 24 * 60 - 1);
                    stepList[slot] = info.get(i).getSteps();
                    kCalList[slot] = info.get(i).getkCalories();
                    if (type == SportInfo.SPORT_TYPE_STEP) {
                        stepSteps = stepSteps + info.get(i).getSteps();
                        stepkCal = stepkCal + info.get(i).getkCalories();
                        // Duration is the count of records of each type, not a sum of seconds.
                        stepDuration++;
                        stepDistance = stepDistance + info.get(i).getMeters();

                    } else if (type == SportInfo.SPORT_TYPE_RUN) {
                        runStep = info.get(i).getSteps() + runStep;
                        runkCal = info.get(i).getkCalories() + runkCal;
                        runDuration++;
                        runDistance = info.get(i).getMeters() + runDistance;

                    } else if (type == SportInfo.SPORT_TYPE_BIKE) {
                        bikekCal = info.get(i).getkCalories() + bikekCal;
                        bikeDuration++;
                        bikeDistance = info.get(i).getMeters() + bikeDistance;
                    }
                }
                sportDayInfo.setStep_kCal(stepkCal);
                sportDayInfo.setDaySteps_Step(stepSteps);
                sportDayInfo.setStep_distance(stepDistance);
                sportDayInfo.setStep_duration(stepDuration);

                sportDayInfo.setDaySteps_run(runStep);
                sportDayInfo.setRun_kCal(runkCal);
                sportDayInfo.setRun_distance(runDistance);
                sportDayInfo.setRun_duration(runDuration);

                sportDayInfo.setBike_distance(bikeDistance);
                sportDayInfo.setBike_duration(bikeDuration);
                sportDayInfo.setBike_kCal(bikekCal);

                sportDayInfo.setDay_kCalories(stepkCal + runkCal + bikekCal);
                sportDayInfo.setDay_meters(stepDistance + runDistance + bikeDistance);
                // Day steps add walk and run steps only; bike records add calories and distance
                // but no steps.
                sportDayInfo.setDay_steps(stepSteps + runStep);

                sportDayInfo.setStepList(stepList);
                sportDayInfo.setkCalList(kCalList);
                // The day key is the local yyyyMMdd of startTime, parsed as an integer.
                sportDayInfo.setTime(Integer.valueOf(DateConvertUtils.convertUTCToUser(startTime * 1000L, "yyyyMMdd")));

                sportDayInfo.setIsisUpload(false);


            }

            return sportDayInfo;
        }
    }

    /**
     * Drops the singleton reference only; it takes no lock and doesn't close the database.
     */
    public void release() {
        instance = null;
    }
}
