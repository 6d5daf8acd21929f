/*
 * Robolectric tests for opening a database written at an older schema version. createOldDatabase
 * makes the file with the current tables minus the columns the upgrade adds, at a chosen version.
 * The first two tests seed raw sport and sleep rows, launch the app, and check the day and month
 * rows its start-up rebuild fills in. The last test opens old files through DBHelper and checks
 * the version and the added columns.
 */
package com.fd036.lidl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.activity.GuideActivity;
import com.fd036.lidl.db.abs.SleepDayDB;
import com.fd036.lidl.db.abs.SleepInfoDB;
import com.fd036.lidl.db.abs.SleepMonthDB;
import com.fd036.lidl.db.abs.SportDayDB;
import com.fd036.lidl.db.abs.SportInfoDB;
import com.fd036.lidl.db.abs.SportMonthDB;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.SportInfo;
import com.fd036.lidl.db.info.SportMonthInfo;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Job 26: an old database opens, and the splash's one-time rebuild fills the day and month tables. */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

    @Test
    public void splashRebuildsDayAndMonthTablesFromTheRawRowsOfAnUpgradedDatabase() throws Exception {
        AppRun run = new AppRun();
        // Version 10, so the sleep columns are missing as well as the sport type column.
        createOldDatabase(run.app, SharedPreferencesUtils.TMEP_USERID, 10);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Epoch seconds of today's midnight; the raw rows below are offsets from it.
        int today = (int) (midnight.getTimeInMillis() / 1000);
        // as a sync leaves them: two walks and a run this morning, and last night's sleep from 23:00
        SportInfoDB.getInstance(run.app).insertSportData(Arrays.asList(
                sport(today + 600, SportInfo.SPORT_TYPE_STEP, 100, 70, 5),
                sport(today + 1200, SportInfo.SPORT_TYPE_STEP, 200, 140, 9),
                sport(today + 1800, SportInfo.SPORT_TYPE_RUN, 300, 300, 20)), false);
        // Sixty one-minute samples from 23:00: minutes 0-29 deep, 30-54 light and 55-59 awake.
        List<SleepInfo> night = new ArrayList<>();
        for (int minute = 0; minute < 60; minute++) {
            SleepInfo sample = new SleepInfo();
            sample.setTime(today - 3600 + minute * 60);
            sample.setSleepType(minute < 30 ? 1 : minute < 55 ? 2 : 3); // deep, light, awake
            night.add(sample);
        }
        SleepInfoDB.getInstance(run.app).insertListData(night, false);
        // The day table is empty before launch, so any row afterwards comes from the rebuild.
        assertNull(SportDayDB.getInstance(run.app).selectSportDayData());

        run.launch(10);
        run.top(GuideActivity.class);
        // The flag records that the one-time rebuild ran.
        assertTrue(SharedPreferencesUtils.getSharedBooleanData(run.app, SharedPreferencesUtils.IS_UPGRADE_DB));
        // Days are yyyyMMdd integers; day / 100 drops the day digits and gives the yyyyMM month
        // key.
        int day = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(midnight.getTime()));
        SportDayInfo sportDay = SportDayDB.getInstance(run.app).selectSportDayData().get(0);
        assertEquals(day, sportDay.getTime());
        // 100 + 200 + 300 = 600 steps in all, 300 of them running, and 5 + 9 + 20 = 34 kcal.
        assertEquals(600, sportDay.getDay_steps());
        assertEquals(300, sportDay.getDaySteps_run());
        assertEquals(34, sportDay.getDay_kCalories());
        SportMonthInfo sportMonth = SportMonthDB.getInstance(run.app).selectSportMonthList().get(0);
        assertEquals(day / 100, sportMonth.getMonthTime());
        // With a single day in the month, the monthly average is that day's 600.
        assertEquals(600, sportMonth.getAveTotalSteps());
        SleepDayInfo sleepDay = SleepDayDB.getInstance(run.app).selectSleepDayList(day, day + 1).get(0);
        // 30 deep + 25 light = 55 minutes asleep, the 5 awake minutes left out; the night starting
        // at 23:00 counts for today.
        assertEquals(30, sleepDay.getDeepDuration());
        assertEquals(25, sleepDay.getLightDuration());
        assertEquals(55, sleepDay.getDaySleeps());
        assertEquals(55, SleepMonthDB.getInsatance(run.app).selectAllMonthList().get(0).getAveSleepTime());
    }

    @Test
    public void theRebuildKeepsAWalkAtTheFirstMidnightOfItsWindowAndTheSleepOfTheEveningBefore() throws Exception {
        AppRun run = new AppRun();
        createOldDatabase(run.app, SharedPreferencesUtils.TMEP_USERID, 10);
        // The rebuild goes back to the first of this month from the 15th on, else to the first of last month.
        Calendar first = Calendar.getInstance();
        if (first.get(Calendar.DAY_OF_MONTH) < 15) {
            first.add(Calendar.MONTH, -1);
        }
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        // Epoch seconds of the window's first midnight.
        int start = (int) (first.getTimeInMillis() / 1000);
        // A walk exactly at that midnight and one ten minutes later, 300 steps in all, both
        // counted for the first day.
        SportInfoDB.getInstance(run.app).insertSportData(Arrays.asList(
                sport(start, SportInfo.SPORT_TYPE_STEP, 100, 70, 5),
                sport(start + 600, SportInfo.SPORT_TYPE_STEP, 200, 140, 9)), false);
        List<SleepInfo> night = new ArrayList<>();
        for (int minute = 0; minute < 240; minute++) { // deep sleep from 22:00 to 02:00
            SleepInfo sample = new SleepInfo();
            // start - 7200 is 22:00 the evening before; the 240 minutes run to 02:00.
            sample.setTime(start - 7200 + minute * 60);
            sample.setSleepType(1);
            night.add(sample);
        }
        SleepInfoDB.getInstance(run.app).insertListData(night, false);

        run.launch(10);
        run.top(GuideActivity.class);
        int day = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(first.getTime()));
        SportDayInfo sportDay = SportDayDB.getInstance(run.app).selectSportDayData().get(0);
        assertEquals(day, sportDay.getTime());
        assertEquals(300, sportDay.getDay_steps());
        // All 240 minutes, the two before midnight included, count for the first day.
        assertEquals(240, SleepDayDB.getInstance(run.app).selectSleepDayList(day, day + 1).get(0).getDeepDuration());
    }

    @Test
    public void upgradeAddsTheSleepColumnsOnlyUpToVersionTenAndTheSportTypeColumnAlways() {
        Context app = RuntimeEnvironment.getApplication();
        // Version 10 lacks the sleep columns and version 11 has them, so both paths through the
        // upgrade are checked.
        for (int version : new int[] {10, 11}) {
            createOldDatabase(app, "v" + version, version);
            SQLiteDatabase db = DBHelper.getInstant(app, "v" + version).openDB();
            // DBHelper opens each old file and brings it to version 12.
            assertEquals(12, db.getVersion());
            assertTrue(columns(db, "t_sleep_day").containsAll(Arrays.asList("isFromBT", "awakeTime")));
            assertTrue(columns(db, "table_checkall").contains("e_sport_type"));
            // Closes this file before the next version's file is opened.
            DBHelper.getReference().closeDB();
        }
    }

    /** A database of an older version: today's schema without the columns that onUpgrade adds. */
    private static void createOldDatabase(Context context, String userId, final int version) {
        // onCreate runs because the file is new, so onUpgrade is never reached here;
        // getWritableDatabase creates the file at the given version, and close frees it for the
        // app.
        new SQLiteOpenHelper(context, userId + ".db", null, version) {
            public void onCreate(SQLiteDatabase db) {
                TableUtils.getInstance().CreatTables(db);
                // Dropping after creating leaves today's tables minus the column the upgrade adds.
                db.execSQL("ALTER TABLE table_checkall DROP COLUMN e_sport_type");
                if (version <= 10) {
                    db.execSQL("ALTER TABLE t_sleep_day DROP COLUMN isFromBT");
                    db.execSQL("ALTER TABLE t_sleep_day DROP COLUMN awakeTime");
                }
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        }.getWritableDatabase().close();
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names;
    }

    private static SportInfo sport(int time, int type, int steps, int meters, int kcal) {
        SportInfo info = new SportInfo(type, steps, meters, kcal);
        info.setTime(time);
        return info;
    }
}
