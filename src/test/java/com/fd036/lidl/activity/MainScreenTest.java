/*
 * Exercises the main screen after a band has been bound, with AppRun's band object answering the
 * app's Bluetooth frames. The tests cover reconnecting, syncing history and live records, the
 * sport, sleep and UV pages, the notifications, the time-zone and language restarts, and the
 * parsing and day-padding rules under them. bindBand stores a goal and a profile, then works out
 * today's local midnight and an activity start time that the data builders and the padding test
 * depend on. Time moves only through run.idle and run.watch, and screen state is always read from
 * run.top(), so after a restart the helpers see the new activity.
 */
package com.fd036.lidl.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.GoalStepDB;
import com.fd036.lidl.db.abs.UVDB;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.imp.SleepAllDB;
import com.fd036.lidl.db.imp.SportAllDB;
import com.fd036.lidl.db.info.CheckAllInfo;
import com.fd036.lidl.db.info.SetGoalInfo;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.SportInfo;
import com.fd036.lidl.db.info.UVDayInfo;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.view.MainViewPager;
import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.service.BandDataParse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.band.BandStandIn;

/**
 * The centre of the main screen (jobs 6, 7, 8, 12, 20, 25) from the app's start with a bound band,
 * against the band stand-in. The UV ring counts down from its own drawing, which needs real graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private AppRun run;
    private BandStandIn band;
    /** Local midnight today, and the first minute of today's activity (up to an hour ago), in seconds. */
    private int today;
    private int start;

    @Before
    public void bindBand() throws Exception {
        // As ScanActivity leaves them after a bind, with the profile and goal of the first launch.
        run = new AppRun().bound();
        band = run.band;
        // Sets a 2000-step goal, the one the "More than halfway" note is measured against.
        GoalStepDB.getIntance(run.app).insertData(new SetGoalInfo(2000, 300, 0));
        UseInfoData profile = new UseInfoData();
        // Height 180, weight 75, age 40 and the female gender are what the sync test expects the
        // app to send to the band, as the bytes 180, 75, 40, 0.
        profile.setHeight((byte) 180).setWeight(75);
        profile.setAge((byte) 40).setGender(UseInfoData.GENDER_FEMALE);
        UseInfoDB.getInstance(run.app).udapterData(profile, new DBListener<Long>() {
            public void restult(Long row) { }
        });
        // Lets the asynchronous writes finish before any test launches the app.
        run.idle(1);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // The milliseconds field is left as it is, but dividing by 1000 drops it, so today is a
        // whole second.
        today = (int) (midnight.getTimeInMillis() / 1000);
        // The current time is floored to the minute and moved back an hour, but not before
        // midnight: at 10:37:20 start is 09:37:00, while at 00:20 it becomes today's midnight.
        start = Math.max(today, (int) (System.currentTimeMillis() / 1000) / 60 * 60 - 3600);
    }

    // ---- jobs ----

    @Test
    public void job6_reconnectsOnBindAfterADropAndOnResume() throws Exception {
        run.launch(8);
        // bandIcon returns the drawable's resource entry name, so the check does not depend on how
        // the icon looks.
        assertEquals("icon_watch", bandIcon());

        // After the link drops, the bar reports the failure and the second sync button turns into
        // Retry.
        band.dropLink();
        run.idle(1);
        assertEquals("icon_watch_off", bandIcon());
        assertEquals("Connection failed.", bar());
        assertEquals("Retry", text(R.id.syn_btn_2));
        // Eight seconds covers the 5-second retry plus the reconnect itself.
        run.idle(8); // the link retries after 5 s
        assertTrue(band.isConnected());
        assertEquals("icon_watch", bandIcon());

        run.home();
        band.setInRange(false);
        run.idle(40); // the link's retry times out
        assertEquals("icon_watch_off", bandIcon());
        band.setInRange(true);
        // Even after the retry has given up, returning to the app must find and connect to the
        // band again.
        run.reopen(); // back from the background: a refresh that scans for the band and connects
        run.idle(3);
        assertTrue(band.isConnected());
        assertEquals("icon_watch", bandIcon());
    }

    @Test
    public void job7_firstSyncMovesTheHistoryIntoTheDbAndAPullTakesTheLiveRecord() throws Exception {
        dayOnTheBand();
        run.launch(3);
        within(12, "Sync successful");
        // The test asserts that the band's record list is empty once the sync has taken it.
        assertEquals(0, band.recordCount()); // B5: the band forgets what was taken
        assertArrayEquals(new byte[]{(byte) 180, 75, 40, 0}, band.profile()); // sent before the sync
        // Adding the steps of the 16 minutes gives 6 × 100 + 5 × 160 + 5 × 0 = 1400.
        assertEquals(1400, todaysSport().getDay_steps());
        // One record per minute over two hours makes 120 minutes of sleep.
        assertEquals(120, todaysSleep().getDaySleeps());
        assertEquals("1,400", text(R.id.main_step));
        run.idle(3);
        // Three seconds later the bar is hidden, which bar() reports as an empty string.
        assertEquals("", bar());

        // The frame count is taken before the pull, so only the frames the pull sends are
        // compared.
        int frames = band.received().size();
        band.addSport(start + 20 * 60, BandStandIn.WALK_FAST, 90, 60, 30);
        pullDown();
        assertEquals("[62, 3c]", hex(band.received().subList(frames, band.received().size())));
        within(3, "Sync successful");
        // The new live record adds its 90 steps: 1400 + 90 = 1490.
        assertEquals(1490, todaysSport().getDay_steps());
        assertEquals("1,490", text(R.id.main_step));
    }

    @Test
    public void job8_pagesShowTodayFromTheDbWithTheTimelineAndTheOngoingNotification() throws Exception {
        List<SportInfo> sport = new ArrayList<>();
        for (int m = 0; m < 16; m++) {
            // Minutes 0–5 are type 1 with 100 steps, 6–10 type 2 with 160 and 11–15 type 3 with
            // none; the calories, in tenths, come to 6 × 40 + 10 × 90 = 1140, shown as 114.0 kcal.
            sport.add(sport(start + m * 60, m < 6 ? 1 : m < 11 ? 2 : 3, m < 6 ? 100 : m < 11 ? 160 : 0, m < 6 ? 40 : 90));
        }
        List<SleepInfo> sleep = new ArrayList<>();
        int sleepEnd = lastNight();
        for (int t = sleepEnd - 7200; t < sleepEnd; t += 60) {
            SleepInfo info = new SleepInfo();
            info.setTime(t);
            // Every minute whose index is divisible by 3 is type 1, which is 40 of the 120
            // minutes, matching the 40min of deep sleep below.
            info.setSleepType(t / 60 % 3 == 0 ? 1 : 2);
            sleep.add(info);
        }
        UVInfo uv = new UVInfo();
        uv.setLevel(7);
        // A level-7 reading from ten minutes ago is what the UV page shows as High in the 6-9
        // range.
        uv.setTime((int) (System.currentTimeMillis() / 1000) - 600);
        // The data goes straight into the database rather than onto the band, so these pages are
        // shown from the stored data alone.
        SportAllDB.getInstance(run.app).udpteSportSet(sport, ignore());
        new SleepAllDB(run.app).insertSleepInfoList(sleep, ignore());
        UVDB.getIntance(run.app).insertUVInfo(uv, new DBListener<Long>() {
            public void restult(Long row) { }
        });
        run.idle(1);

        run.launch(10);
        assertEquals("1,400", text(R.id.main_step));
        // 1400 steps against the 2000-step goal is 70%.
        assertEquals("More than halfway there.", text(R.id.main_sport_quality_note)); // 70% of 2000
        assertEquals("6min", text(R.id.main_walk_time));
        assertEquals("5min", text(R.id.main_run_time));
        assertEquals("5min", text(R.id.main_cyding_time));
        assertEquals("114.0 kcal", text(R.id.main_cal));
        assertEquals("2h0min", text(R.id.main_sleep_time));
        assertEquals("40min", text(R.id.main_deep_sleep_time));
        assertEquals("Poor", text(R.id.main_sleep_quality));
        // The timeline: the newest segment on the drawer's handle, the rest in its list.
        assertEquals("Cycling", text(R.id.time_line_first_style));
        assertEquals("5 min", text(R.id.time_line_first_time));
        assertEquals(3, ((ListView) run.top().findViewById(R.id.sliding_content)).getAdapter().getCount());

        Notification ongoing = notification(0x211);
        // The band reports 80% battery whenever a test has not called setBattery.
        assertEquals("1400  steps", ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Battery 80%", ongoing.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        page(2);
        // The first visit to the UV page opens the hint dialog, and its button has to be pressed
        // before the page can be read.
        ShadowDialog.getLatestDialog().findViewById(R.id.uv_test_bt).performClick(); // the UV hint
        assertEquals("High", text(R.id.main_cicrl_uv_level));
        assertEquals("6-9", text(R.id.main_uv_level_rate));
        assertEquals("Last measurement", text(R.id.main_cicrl_uv_level_note));
        assertEquals("High risk of harm from unprotected sun exposure.", text(R.id.main_uv_advice_note));
    }

    @Test
    public void job12_uvMeasurementCountsDownKeepsTheHighestReadingAndStoresIt() throws Exception {
        run.launch(8);
        page(2);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.uv_test_bt).performClick();
        // The ring is drawn only with native graphics, which is why this class uses that mode.
        run.idle(6); // Start is taken once the ring has filled (50 ticks, one a clock step of AppRun's)

        band.setUv(0, 256, 256);
        // Counting frames here limits the later check to the frames sent between Start and the end
        // of the measurement.
        int frames = band.received().size();
        run.click(R.id.main_uv_tv_btn);
        assertTrue(band.isMeasuringUv());
        run.watch(3); // the ring fills again, then counts down
        // During the countdown the level slot shows the seconds left, a single digit from 1 to 5,
        // and the rate slot shows the seconds unit.
        assertTrue(text(R.id.main_cicrl_uv_level).matches("[1-5]")); // seconds left
        assertEquals(run.app.getString(R.string.unit_seconde), text(R.id.main_uv_level_rate));
        band.setUv(60000, 256, 256); // into the sun
        run.watch(6);
        assertFalse(band.isMeasuringUv());
        // Exactly two frames reach the band from pressing Start to the end of the measurement.
        assertEquals("[a2, a7]", hex(band.received().subList(frames, band.received().size())));
        assertEquals("Start", text(R.id.main_uv_tv_btn));
        // The strong reading maps to level 15, the cap shown in the UV scaling test, which is why
        // it reads Very high.
        assertEquals("Very high", text(R.id.main_cicrl_uv_level));
        assertEquals("Current UV", text(R.id.main_cicrl_uv_level_note));
        assertEquals("Very high risk. Avoid the sun at midday.", text(R.id.main_uv_advice_note));

        List<UVDayInfo> days = query(new Query<List<UVDayInfo>>() {
            public void run(DBListener<List<UVDayInfo>> result) { UVDB.getIntance(run.app).quertUVDayInfo(result); }
        });
        assertEquals(1, days.size());
        assertEquals(1, days.get(0).getListInfos().size());
        // Only one reading is stored for the day, and it is the highest level, 15, not each sample
        // taken during the countdown.
        assertEquals(15, days.get(0).getListInfos().get(0).getLevel());
    }

    @Test
    public void job20_aTimeZoneChangeBringsTheRestartPrompt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            run.launch(10);
            assertNull(ShadowDialog.getLatestDialog());
            run.home();
            // Picks Tokyo unless the default zone is already at +9 hours, in which case it picks
            // Berlin, so the raw offset always changes.
            TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 9 * 3600000 ? "Europe/Berlin" : "Asia/Tokyo"));
            run.reopen(); // the return syncs; the prompt comes when the refresh closes
            run.idle(3);
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertEquals("Time zone changed", ((TextView) prompt.findViewById(R.id.reboot_dialog_title)).getText().toString());

            run.click(prompt.findViewById(R.id.reboot_dialog_ok));
            assertRelaunched();
            // After the restart the stored offset is the new zone's raw offset, as a string.
            assertEquals("" + TimeZone.getDefault().getRawOffset(), SharedPreferencesUtils.getSharedStringData(run.app, "timeZoom"));
        } finally {
            // The default zone belongs to the whole JVM, so it is put back even when the test
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void job25_aLanguageChangeRestartsTheAppWhenItComesBack() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            run.launch(8);
            run.home();
            // The system switches the language and tells the running app.
            Locale.setDefault(Locale.GERMANY);
            // A copy of the current configuration with the German locale is handed to the
            // application while it is in the background, as the system would on a language switch.
            Configuration config = new Configuration(run.app.getResources().getConfiguration());
            config.setLocale(Locale.GERMANY);
            run.app.onConfigurationChanged(config);

            run.reopen();
            assertRelaunched();
            // The relaunch leaves the reboot flag cleared.
            assertFalse(SharedPreferencesUtils.getSharedBooleanData(run.app, SharedPreferencesUtils.IS_REBOOT));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void notificationsShowStepsAndBatteryALowBatteryAndATapReopensTheApp() throws Exception {
        run.launch(10);
        assertEquals("Battery 80%", notification(0x211).extras.getString(Notification.EXTRA_TEXT));

        // The battery falls to 8%, which updates the ongoing notification and also posts a
        // separate low-battery notification under another id.
        band.setBattery(8, false);
        run.idle(1);
        assertEquals("Battery 8%", notification(0x211).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("The band's battery is low. Please charge it.", notification(0x210).extras.getString(Notification.EXTRA_TEXT));

        Activity main = run.top();
        run.home();
        // Only the frames after the tap are checked; endsWith is used because other frames may
        // come before the sync pair.
        int frames = band.received().size();
        notification(0x211).contentIntent.send();
        run.idle(4);
        assertTrue(run.top() == main); // the splash saw the main screen alive and stepped aside
        assertTrue(hex(band.received().subList(frames, band.received().size())).endsWith("62, 3c]")); // and it synced
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void theThirdFailedReconnectInARowOffersToSwitchBluetoothOff() throws Exception {
        band.setInRange(false);
        // With the band out of range, the scan at start counts as the first failure.
        run.launch(10); // the scan at the start finds no band: 1
        assertEquals("Connection failed.", bar());
        pullDown();
        // Nine seconds let each pull's attempt fail completely before the next pull begins.
        run.idle(9); // 2
        // Two failures in a row are not yet enough for the dialog.
        assertNull(ShadowDialog.getLatestDialog());
        pullDown();
        run.idle(9); // 3
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The band failed to connect several times. Turning Bluetooth off and on again may help.",
                ((TextView) dialog.findViewById(R.id.dialog_context)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Confirming the dialog turns the Bluetooth adapter off.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void aPullPushedBackUpBeforeLettingGoSyncsNothing() throws Exception {
        run.launch(10);
        int frames = band.received().size();
        // The drag goes down to 700 and then back up to 100 before the finger lifts, so no refresh
        // starts.
        pullDown(100);
        run.idle(3);
        assertEquals("[]", hex(band.received().subList(frames, band.received().size())));
        // main_dot is visible when no refresh is running, as in the timeout test.
        assertEquals(View.VISIBLE, run.top().findViewById(R.id.main_dot).getVisibility());
    }

    @Test
    public void aSyncTheBandLeavesUnansweredTimesOutAndRetries() throws Exception {
        run.launch(10);
        band.setAnswering(false);
        pullDown();
        // Twelve seconds in, the bar is still hidden while the app waits for the band's answer.
        run.idle(12);
        assertEquals("", bar());
        run.idle(3); // 15 s without an answer
        assertEquals("Sync timed out.", bar());
        assertEquals(View.VISIBLE, run.top().findViewById(R.id.main_dot).getVisibility()); // the refresh is over

        band.setAnswering(true);
        // The same sync is started again from the bar's Retry button, and this time the band
        // answers.
        run.click(R.id.syn_btn_2); // Retry
        within(3, "Sync successful");
    }

    @Test
    public void aShortSleepCountsAfterMiddayNotAfterMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            RemindersTest.at(15);
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            int day = (int) (midnight.getTimeInMillis() / 1000);
            // Ten light-sleep minutes from 00:30 and ten deep-sleep minutes from 13:05 are loaded
            // onto the band before the sync.
            for (int minute = 0; minute < 10; minute++) {
                band.addSleep(day + 1800 + minute * 60, BandStandIn.LIGHT_SLEEP); // 00:30, too short for a night
            }
            for (int minute = 0; minute < 10; minute++) {
                band.addSleep(day + 13 * 3600 + 300 + minute * 60, BandStandIn.DEEP_SLEEP); // 13:05, a nap
            }
            run.launch(3);
            within(12, "Sync successful");
            // Both totals are 10, so only the 13:05 nap counted; the ten light minutes after
            // midnight were dropped.
            assertEquals(10, todaysSleep().getDeepDuration());
            assertEquals(10, todaysSleep().getDaySleeps());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void uvLevelScalesByTheHourAndTheChannelRatioAndStopsAt15() {
        BandDataParse parse = BandDataParse.getInstance(run.app);
        int withDpu = BandDataParse.UV_WITH_DPU;
        // The arguments are the mode, the hour, the minute, the raw reading and the channel ratio,
        // as the expected values below show.
        assertEquals(5.5f, parse.convertUVLevel(withDpu, 13, 0, 600, 1), 0.001f); // 600 / 300 = 2, + 3.5 at midday
        assertEquals(5.5f, parse.convertUVLevel(withDpu, 14, 30, 600, 1), 0.001f); // 14:30 still midday
        // Just outside the midday window, at 14:31 and at 11:00, the same reading gives 5 instead
        // of 5.5.
        assertEquals(5f, parse.convertUVLevel(withDpu, 14, 31, 600, 1), 0.001f);
        assertEquals(5f, parse.convertUVLevel(withDpu, 11, 0, 600, 1), 0.001f);
        assertEquals(3f, parse.convertUVLevel(withDpu, 9, 0, 1000, 1), 0.001f); // 1000 / 500 = 2, + 1
        assertEquals(3f, parse.convertUVLevel(withDpu, 20, 0, 1800, 1), 0.001f); // evening: up to 3 unchanged
        assertEquals(1.5f, parse.convertUVLevel(withDpu, 20, 0, 1800, 2), 0.001f); // the channel ratio divides
        assertEquals(15f, parse.convertUVLevel(withDpu, 13, 0, 300 * 20, 1), 0.001f); // 16 is capped
        // The mode without DPU gives the same 5.5 for this input.
        assertEquals(5.5f, parse.convertUVLevel(BandDataParse.UV_WITHOUT_DPU, 13, 0, 600, 1), 0.001f);
    }

    @Test
    public void daysWithoutDataArePaddedUpToTodayAndLaterDaysLeftOut() throws Exception {
        int day = 24 * 3600;
        // Records at 10:00 three days ago, yesterday and tomorrow; 36000 seconds is ten hours.
        SportAllDB.getInstance(run.app).udpteSportSet(Arrays.asList(
                sport(today - 3 * day + 36000, 1, 100, 10), sport(today - day + 36000, 1, 200, 20),
                sport(today + day + 36000, 1, 300, 30)), ignore());
        run.idle(1);
        final List<String> days = new ArrayList<>();
        HealthDatasManagerUtils.getInstance().queryDatasFromDB(run.app, new HealthDatasManagerUtils.ISleepSportDatasCallBack() {
            public void onDatasQuerySuccesful(List<SportDayInfo> sport, List<SleepDayInfo> sleep, List<CheckAllInfo> timeline, List<UVDayInfo> uv) {
                for (SportDayInfo info : sport) {
                    days.add(info.getTime() + ":" + info.getDay_steps());
                }
            }
        });
        run.idle(1);
        // The missing day two days ago and today are filled in with 0 steps, and tomorrow's record
        // does not appear, so the list ends on today.
        assertEquals(Arrays.asList(ymd(today - 3 * day) + ":100", ymd(today - 2 * day) + ":0",
                ymd(today - day) + ":200", ymd(today) + ":0"), days);
    }

    // ---- helpers ----

    /** Today's activity and last night's sleep on the band: walk 6, run 5 and ride 5 minutes. */
    private void dayOnTheBand() {
        int sleepEnd = lastNight();
        for (int t = sleepEnd - 7200; t < sleepEnd; t += 60) {
            // Every third minute is deep sleep, so the two hours hold 40 deep minutes, as the page
            // test expects.
            band.addSleep(t, t / 60 % 3 == 0 ? BandStandIn.DEEP_SLEEP : BandStandIn.LIGHT_SLEEP);
        }
        for (int m = 0; m < 16; m++) {
            int type = m < 6 ? BandStandIn.WALK_FAST : m < 11 ? BandStandIn.RUN_SLOW : BandStandIn.RIDING;
            // The steps are 100, 160 and 0 for walking, running and riding, giving the 1400 steps
            // the sync test checks.
            band.addSport(start + m * 60, type, m < 6 ? 100 : m < 11 ? 160 : 0, m < 6 ? 70 : m < 11 ? 150 : 300, m < 6 ? 40 : 90);
        }
    }

    /** The end of two hours of sleep before today's activity, inside today's sleep day (from 20:00 the evening before). */
    private int lastNight() {
        // If activity starts at 09:37, the sleep runs from 07:37 to 09:37; if start is later than
        // 20:00 today, the sleep ends at 20:00 instead.
        return Math.min(start, today + 20 * 3600);
    }

    private static SportInfo sport(int time, int type, int steps, int kcalTenths) {
        SportInfo info = new SportInfo();
        info.setTime(time);
        info.setSportType(type);
        info.setSteps(steps);
        // The meters are set equal to the steps, and the kcal argument is in tenths, so 40 means
        // 4.0 kcal.
        info.setMeters(steps);
        info.setkCalories(kcalTenths);
        return info;
    }

    /** A finger drags the current page's list down and lets go. */
    private void pullDown() throws Exception {
        pullDown(700);
    }

    /** Pulls the page's list down to y 700 and lets go at {@code releaseAt}. */
    private void pullDown(int releaseAt) throws Exception {
        MainViewPager pager = (MainViewPager) run.top().findViewById(R.id.main_viewpager);
        // Each page's list is found by its tag, and the array is indexed by the current page: 0 is
        // sport, 1 is sleep and 2 is UV.
        View list = pager.findViewWithTag(new String[]{"SportView", "SleepView", "UVView"}[pager.getCurrentItem()]);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger moves down in 50 px steps from 150 to 700, with event times growing alongside
        // y, then makes one last move to releaseAt and lifts there.
        for (int y = 150; y <= 700; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 750, MotionEvent.ACTION_MOVE, 100, releaseAt, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, releaseAt, 0));
        // One idle second lets the app react to the release, for example by starting a sync.
        run.idle(1);
    }

    /** The pager settles on this page, as after a swipe. */
    private void page(int index) throws Exception {
        ((MainViewPager) run.top().findViewById(R.id.main_viewpager)).setCurrentItem(index);
        run.idle(1);
    }

    /** Lets the app run until the sync bar says this, for at most the given seconds. */
    private void within(int seconds, String barText) throws Exception {
        // Stops early as soon as the bar matches; the final assert then shows the actual text if
        // it never did.
        for (int s = 0; s < seconds && !barText.equals(bar()); s++) {
            run.idle(1);
        }
        assertEquals(barText, bar());
    }

    private String bar() {
        // A hidden bar reads as an empty string; otherwise the text comes from whichever of the
        // note or the success view is visible.
        if (run.top().findViewById(R.id.syn_state_bar).getVisibility() != View.VISIBLE) {
            return "";
        }
        View note = run.top().findViewById(R.id.syn_datas_note);
        return text(note.getVisibility() == View.VISIBLE ? R.id.syn_datas_note : R.id.syn_datas_successful);
    }

    private String text(int id) {
        return ((TextView) run.top().findViewById(id)).getText().toString();
    }

    private String bandIcon() {
        ImageView icon = (ImageView) run.top().findViewById(R.id.main_setting_btn);
        return run.app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("Show", id);
        // The message gives the id in hex, so a failure shows which notification was missing.
        assertNotNull("notification " + Integer.toHexString(id), notification);
        return notification;
    }

    private static String hex(List<byte[]> frames) {
        List<String> first = new ArrayList<>();
        for (byte[] frame : frames) {
            // Keeps the first two hex characters of each frame, its first byte, so a list reads
            // like "[62, 3c]".
            first.add(ConvertUtils.byteArrayTohexString(frame).substring(0, 2));
        }
        return first.toString();
    }

    private static String ymd(int seconds) {
        // The cast to long comes before multiplying, because about 1.7 billion seconds times 1000
        // would overflow an int.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(seconds * 1000L));
    }

    private SportDayInfo todaysSport() throws Exception {
        List<SportDayInfo> days = query(new Query<List<SportDayInfo>>() {
            public void run(DBListener<List<SportDayInfo>> result) { new SportAllDB(run.app).selectSportDayData(result); }
        });
        // Days are padded up to today, so the last day in the list is today's.
        return days.get(days.size() - 1);
    }

    private SleepDayInfo todaysSleep() throws Exception {
        List<SleepDayInfo> days = query(new Query<List<SleepDayInfo>>() {
            public void run(DBListener<List<SleepDayInfo>> result) { new SleepAllDB(run.app).selectDayList(result); }
        });
        return days.get(days.size() - 1);
    }

    private interface Query<T> {
        void run(DBListener<T> result);
    }

    /**
     * Runs an asynchronous DB query and takes the first value delivered during one idle second; if
     * the callback has not run by then, get(0) throws.
     */
    private <T> T query(Query<T> query) throws Exception {
        final List<T> result = new ArrayList<>();
        query.run(new DBListener<T>() {
            public void restult(T data) { result.add(data); }
        });
        run.idle(1);
        return result.get(0);
    }

    private static DBListener<String> ignore() {
        return new DBListener<String>() {
            public void restult(String state) { }
        };
    }

    /** The app ended its process and started itself afresh: the launcher's activity in a cleared new task. */
    private void assertRelaunched() {
        // Exactly one process end must have been recorded before the launcher activity is shown
        // again.
        assertEquals(1, run.processEnds);
        Activity relaunched = run.top(WelcomeActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags are required, so the relaunch starts a new task and clears the old one.
        assertEquals(flags, relaunched.getIntent().getFlags() & flags);
    }
}
