/*
 * Seeds the app's databases with sport, sleep and UV rows for chosen days. Each test then drives
 * the main screen into the day pages, the month page and the share screens, under Robolectric with
 * native graphics. Expected totals are computed from the same seed (daySteps, daySleep) and
 * compared with the shown text; charts are drawn into bitmaps and their bars counted by colour.
 * Sharing tests install the target package, capture the system intent the app sends, and compare
 * share.png and the MediaStore copy with the drawn card. Every test starts from
 * startAtTheMainScreen, so all of them share one seed and begin on MainActivity.
 */
package com.fd036.lidl.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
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
import com.fd036.lidl.db.info.SetGoalInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.db.info.SportInfo;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 9-11: the day pages, the month page and sharing them, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailJobsTest {
    /** Days with sport and sleep rows, counted back from today; the day between 2 and 0 has none. */
    private static final int[] DAYS_BACK = {3, 2, 0};
    /**
     * Stored on today, one reading per hour from 9:00, so the last one, level 11, is the newest.
     */
    private static final int[] UV_LEVELS = {2, 7, 11};
    /**
     * The URI the first MediaStore insert is expected to get; the share intent must carry it.
     */
    private static final Uri FIRST_IMAGE = Uri.parse("content://media/external/images/media/1");

    private AppRun run;
    /**
     * Collects whatever the app writes to FIRST_IMAGE; the not-installed test checks that it stays
     * empty.
     */
    private final ByteArrayOutputStream mediaStoreCopy = new ByteArrayOutputStream();

    @Before
    public void startAtTheMainScreen() throws Exception {
        run = new AppRun();
        // What a finished first run leaves: the guide passed, storage allowed, a profile and a goal.
        SharedPreferencesUtils.setSharedBooleanData(run.app, SharedPreferencesUtils.IS_FIRST_TIME_LAUNCH, true);
        shadowOf(run.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UseInfoData user = new UseInfoData();
        user.setUserName("Ann");
        user.setGender(UseInfoData.GENDER_FEMALE);
        UseInfoDB.getInstance(run.app).udapterData(user, DetailJobsTest.<Long>ignore());
        GoalStepDB.getIntance(run.app).insertData(new SetGoalInfo(8000, 300, 5000), DetailJobsTest.<Long>ignore());
        List<SportInfo> sports = new ArrayList<>();
        List<SleepInfo> sleeps = new ArrayList<>();
        for (int k = 0; k < DAYS_BACK.length; k++) {
            // Times below are seconds past this midnight.
            int midnight = (int) (day(k).getTimeInMillis() / 1000);
            for (int m = 0; m < 50; m++) { // 30 minutes' walk in the morning, 20 minutes' run at night
                // Each walking minute counts 100·(k+1) steps and each running minute 160, which is
                // how daySteps is built.
                SportInfo minute = m < 30 ? new SportInfo(SportInfo.SPORT_TYPE_STEP, 100 * (k + 1), 70, 40)
                        : new SportInfo(SportInfo.SPORT_TYPE_RUN, 160, 150, 120);
                // Walking fills 08:00-08:29 and running fills 18:00-18:19.
                minute.setTime(midnight + (m < 30 ? 8 * 3600 + m * 60 : 18 * 3600 + (m - 30) * 60));
                sports.add(minute);
            }
            // The stretches add up to 420 + 30k minutes. daySleep expects 410 + 30k, the total
            // without the 10-minute type 3 stretch.
            int[][] night = {{2, 60}, {1, 90 + 30 * k}, {3, 10}, {2, 120}, {1, 60}, {2, 80}}; // {type, minutes}
            // The night starts at 23:00 the evening before and adds one row per minute.
            int t = midnight - 3600;
            for (int[] stretch : night) {
                for (int m = 0; m < stretch[1]; m++, t += 60) {
                    SleepInfo minute = new SleepInfo();
                    minute.setSleepType(stretch[0]);
                    minute.setTime(t);
                    sleeps.add(minute);
                }
            }
        }
        SportAllDB.getInstance(run.app).udpteSportSet(sports, DetailJobsTest.<String>ignore());
        new SleepAllDB(run.app).insertSleepInfoList(sleeps, DetailJobsTest.<String>ignore());
        for (int i = 0; i < UV_LEVELS.length; i++) {
            UVInfo uv = new UVInfo();
            uv.setLevel(UV_LEVELS[i]);
            // All three readings go on day(2), today, at 9, 10 and 11 o'clock.
            uv.setTime((int) (day(2).getTimeInMillis() / 1000) + (9 + i) * 3600);
            UVDB.getIntance(run.app).insertUVInfo(uv, DetailJobsTest.<Long>ignore());
        }
        // The gallery's copy of the first image inserted through MediaStore lands here.
        shadowOf(run.app.getContentResolver()).registerOutputStream(FIRST_IMAGE, mediaStoreCopy);
        // One idle second lets queued database work finish before the app starts.
        run.idle(1);
        run.launch(10);
        run.top(MainActivity.class);
    }

    @Test
    public void mainPagesOpenTheirDayPagesAndStepBetweenDays() throws Exception {
        run.click(R.id.sport_bt);
        assertTab(0, R.id.radio_sport);
        // The sport page opens on today, day(2), whose steps are 3000·3 + 3200 = 12200.
        assertSportDay(2);
        assertEquals(2, bars(dayPage(R.id.gallery_sport_day).findViewById(R.id.detail_sport_chartview), 0xFF0079B7)); // 8 and 18 h
        run.click(R.id.detail_sports_calendar_pre); // yesterday, a day without rows
        assertEquals(date(daysAgo(1)), text(R.id.detail_sport_date));
        assertEquals(View.VISIBLE, dayPage(R.id.gallery_sport_day).findViewById(R.id.detail_sport_zero_sport_note).getVisibility());
        // A second step back reaches two days ago, day(1); each step moves one calendar day, empty
        // days included.
        run.click(R.id.detail_sports_calendar_pre);
        assertSportDay(1);
        run.click(R.id.detail_sports_calendar_next);
        run.click(R.id.detail_sports_calendar_next);
        assertSportDay(2);
        run.back();

        run.click(R.id.sleep_bt);
        assertTab(1, R.id.radio_sleep);
        assertSleepDay(2);
        run.click(R.id.detail_sleep_calendar_pre);
        // Sleep likewise needs two steps back to reach day(1).
        run.click(R.id.detail_sleep_calendar_pre);
        assertSleepDay(1);
        run.back();

        // Two strokes from 90% to 10% of the pager's width page it on twice before the UV button
        // is clicked.
        stroke(R.id.main_viewpager, 0.9f, 0.1f);
        stroke(R.id.main_viewpager, 0.9f, 0.1f);
        run.click(R.id.uv_bt);
        assertTab(2, R.id.radio_uv);
        ListView readings = (ListView) run.top().findViewById(R.id.detail_uv_listview);
        assertEquals(UV_LEVELS.length, readings.getCount());
        assertEquals(11, ((UVInfo) readings.getItemAtPosition(0)).getLevel()); // newest first
        assertEquals(FoodAndSleepQualityNoteUtils.getUVLevelQuality(run.app, 11), text(R.id.detail_uv_level));
        // The third row is the oldest reading, level 2, and clicking it changes the level text to
        // that quality.
        readings.performItemClick(readings.getChildAt(2), 2, 2);
        assertEquals(FoodAndSleepQualityNoteUtils.getUVLevelQuality(run.app, 2), text(R.id.detail_uv_level));
    }

    @Test
    public void eachEndOfTheDaysShowsItsMessage() throws Exception {
        run.click(R.id.sport_bt);
        // Today is the newest seeded day, so stepping forward is refused with the
        // detail_sport_no_data_in_pre toast.
        run.click(R.id.detail_sports_calendar_next);
        assertEquals(run.app.getString(R.string.detail_sport_no_data_in_pre), toast());
        // Of four steps back from today, three reach day(0), three days ago. The fourth is refused
        // with the no_data_in_next toast and leaves day(0) shown.
        for (int i = 0; i < 4; i++) {
            run.click(R.id.detail_sports_calendar_pre);
        }
        assertSportDay(0);
        assertEquals(run.app.getString(R.string.detail_sport_no_data_in_next), toast());
        // A stroke from 0 to 0 is a tap at the view's left edge; the today button acts on it and
        // returns to day(2).
        stroke(R.id.detail_sport_today, 0, 0);
        assertSportDay(2);

        // The sleep tab follows the same rules at both ends.
        run.click(R.id.radio_sleep);
        run.click(R.id.detail_sleep_calendar_next);
        assertEquals(run.app.getString(R.string.detail_sport_no_data_in_pre), toast());
        for (int i = 0; i < 4; i++) {
            run.click(R.id.detail_sleep_calendar_pre);
        }
        assertSleepDay(0);
        assertEquals(run.app.getString(R.string.detail_sleep_no_data_in_next), toast());
    }

    @Test
    public void monthPageShowsTheMonthsBarsAndAverages() throws Exception {
        run.click(R.id.sleep_bt);
        // The month button is worked by touch and opens DetailMonthActivity.
        stroke(R.id.detail_sleep_month, 0, 0);
        Activity month = run.top(DetailMonthActivity.class);
        Calendar now = Calendar.getInstance();
        int steps = 0, sleep = 0, days = 0;
        for (int k = 0; k < DAYS_BACK.length; k++) {
            // Only seeded days inside the current month count, and early in a month some fall in
            // the previous one. With all three counted, steps average (6200 + 9200 + 12200) / 3 =
            // 9200 and sleep (410 + 440 + 470) / 3 = 440 minutes.
            if (day(k).get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                steps += daySteps(k);
                sleep += daySleep(k);
                days++;
            }
        }
        // The date reads as a two-digit month, a slash and the year.
        assertEquals(String.format("%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)), text(R.id.detail_month_date));
        assertEquals("" + steps / days, text(R.id.detail_month_ver_step)); // over the days with rows only
        assertEquals(TextSpannableUtils.CreateMonthSleepValueForm(run.app, sleep / days).toString(), text(R.id.detail_month_ver_sleep));
        // Each chart shows one bar per counted day.
        assertEquals(days, bars(month.findViewById(R.id.detail_month_sport_chartview), 0xFF0079B7));
        assertEquals(days, bars(month.findViewById(R.id.detail_month_sleep_chartview), 0xFF005080)); // deep sleep

        // The current month is the newest, so next is refused with the same toast as on the day
        // pages.
        run.click(R.id.detail_month_next);
        assertEquals(run.app.getString(R.string.detail_sport_no_data_in_pre), toast());
    }

    @Test
    public void sharingADayHandsAPngOfTheCardToTheChosenApp() throws Exception {
        // The target package must be known to the package manager; without it the share stops at a
        // not-installed toast, as the last test shows.
        install("com.whatsapp");
        run.click(R.id.sport_bt);
        // Two steps back select day(1), whose date and steps the card must show: 3000·2 + 3200 =
        // 9200.
        run.click(R.id.detail_sports_calendar_pre);
        run.click(R.id.detail_sports_calendar_pre);
        stroke(R.id.detail_sport_share, 0, 0);
        Activity share = run.top(ShareSportActivity.class);
        assertEquals(date(day(1)), text(R.id.step_time_txt));
        assertEquals("" + daySteps(1), text(R.id.step_note_txt));
        run.click(R.id.share_sport_whatsapp);
        assertSharedCard(share, R.id.share_sport_content_lly, "com.whatsapp");
    }

    @Test
    public void sharingANightHandsAPngOfTheCardToTheChosenApp() throws Exception {
        install("jp.naver.line.android");
        run.click(R.id.sleep_bt);
        stroke(R.id.detail_sleep_share, 0, 0);
        Activity share = run.top(ShareSleepActivity.class);
        // The card shows tonight's sleep, daySleep(2) = 470 minutes, in the main circle's format.
        assertEquals(TextSpannableUtils.CreateMainSleepCircleValueForm(run.app, daySleep(2)).toString(), text(R.id.share_sleep_time_txt));
        run.click(R.id.share_sleep_line_tv);
        assertSharedCard(share, R.id.share_sleep_content_lly, "jp.naver.line.android");
    }

    @Test
    public void sharingAUvReadingHandsAPngOfTheCardToTheChosenApp() throws Exception {
        install("com.tencent.mm");
        stroke(R.id.main_viewpager, 0.9f, 0.1f);
        stroke(R.id.main_viewpager, 0.9f, 0.1f);
        run.click(R.id.uv_bt);
        ListView readings = (ListView) run.top().findViewById(R.id.detail_uv_listview);
        // Row 1 is the middle reading, level 7.
        readings.performItemClick(readings.getChildAt(1), 1, 1);
        run.click(R.id.uv_share);
        Activity share = run.top(ShareUVActivity.class);
        assertEquals(FoodAndSleepQualityNoteUtils.getUVLevelQuality(run.app, 7), text(R.id.uv_note_txt));
        run.click(R.id.share_uv_wechat);
        assertSharedCard(share, R.id.share_uv_content_lly, "com.tencent.mm");
    }

    @Test
    public void sharingTheMonthHandsAPngOfThePageToTheChosenApp() throws Exception {
        install("com.facebook.lite");
        run.click(R.id.sport_bt);
        stroke(R.id.detail_sport_month, 0, 0);
        Activity month = run.top(DetailMonthActivity.class);
        run.click(R.id.month_share);
        // The month share goes through a dialog of target buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_month_facebook).performClick();
        assertSharedCard(month, R.id.month_layout, "com.facebook.lite");
    }

    @Test
    public void sharingToAnAppThatIsNotInstalledShowsItsMessage() throws Exception {
        run.click(R.id.sport_bt);
        stroke(R.id.detail_sport_share, 0, 0);
        // Without the target package installed, this toast shows at once.
        run.click(R.id.share_sport_whatsapp_tv);
        assertEquals(run.app.getString(R.string.whatsapp_show), toast());
        run.back();

        stroke(R.id.detail_sport_month, 0, 0);
        run.click(R.id.month_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_month_vk).performClick();
        // This path shows its toast only after idling, so three seconds are waited.
        run.idle(3);
        assertEquals(run.app.getString(R.string.vk_show), toast());
        // Neither path sends an intent or writes an image to MediaStore.
        assertEquals(0, run.systemIntents.size());
        assertEquals(0, mediaStoreCopy.size());
    }

    /** The share waits two seconds, then hands the captured card to the one app by ACTION_SEND. */
    private void assertSharedCard(Activity screen, int cardId, String app) throws Exception {
        // Three idle seconds cover the two-second wait.
        run.idle(3);
        assertEquals(1, run.systemIntents.size());
        // The one system intent carries the send intent as its EXTRA_INTENT.
        Intent send = run.systemIntents.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app, send.getPackage());
        assertEquals("image/png", send.getType());
        assertEquals(FIRST_IMAGE, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The card is drawn the same way as the charts, so any animated parts have settled.
        Bitmap card = drawn(screen.findViewById(cardId));
        byte[] png = Files.readAllBytes(new File(run.app.getFilesDir(), "share.png").toPath());
        // The file must begin with the PNG signature bytes 0x89 'P' 'N' 'G'.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // Every row of the card must match the decoded file pixel for pixel; a file of a different
        // width gives arrays of a different length and fails.
        assertArrayEquals("the PNG shows the card", pixels(card, 0, card.getHeight()),
                pixels(BitmapFactory.decodeByteArray(png, 0, png.length), 0, card.getHeight()));
        Bitmap stream = BitmapFactory.decodeByteArray(mediaStoreCopy.toByteArray(), 0, mediaStoreCopy.size());
        // The MediaStore copy only has to match the card's size.
        assertEquals(card.getWidth() + "x" + card.getHeight(), stream.getWidth() + "x" + stream.getHeight());
    }

    private void assertTab(int page, int tabId) {
        assertEquals(page, ((ViewPager) run.top(DetailDataActivity.class).findViewById(R.id.detail_viewpager)).getCurrentItem());
        assertTrue(run.top().findViewById(tabId).isSelected());
    }

    private void assertSportDay(int k) {
        assertEquals(date(day(k)), text(R.id.detail_sport_date));
        // The total is formatted with the default locale's grouping, for example 12200 as 12,200
        // in an English locale.
        assertEquals(NumberFormat.getIntegerInstance().format(daySteps(k)),
                ((TextView) dayPage(R.id.gallery_sport_day).findViewById(R.id.detail_total_value)).getText().toString());
    }

    private void assertSleepDay(int k) {
        assertEquals(date(day(k)), text(R.id.detail_sleep_date));
        assertEquals(TextSpannableUtils.CreateDetailSleepCircleValueForm(run.app, daySleep(k)).toString(),
                ((TextView) dayPage(R.id.gallery_sleep_day).findViewById(R.id.detail_total_sleep_value)).getText().toString());
    }

    private static int daySteps(int k) {
        // Thirty walking minutes of 100·(k+1) steps plus twenty running minutes of 160 steps: k=0
        // gives 6200, k=1 gives 9200, k=2 gives 12200.
        return 3000 * (k + 1) + 3200;
    }

    private static int daySleep(int k) {
        // k=0 gives 410 minutes, k=1 gives 440, k=2 gives 470.
        return 410 + 30 * k;
    }

    /** Midnight of seeded day k. */
    private static Calendar day(int k) {
        return daysAgo(DAYS_BACK[k]);
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // Subtracting from the day-of-month relies on Calendar's lenient fields to roll back
        // across month and year ends; 3 days before the 2nd gives the previous month's
        // second-to-last day.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE) - days, 0, 0, 0);
        // set(...) leaves milliseconds as they were, so they are cleared here to reach exact
        // midnight.
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private String date(Calendar day) {
        return TextSpannableUtils.CreateDetailViewDateStringForm(run.app, day.getTimeInMillis());
    }

    private View dayPage(int galleryId) {
        // The gallery's selected view is the page of the day being shown.
        return ((Gallery) run.top().findViewById(galleryId)).getSelectedView();
    }

    private String text(int id) {
        return ((TextView) run.top().findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** Counts the bars of this colour on a row a few pixels above the lowest one it shows on. */
    private static int bars(View chart, int color) {
        Bitmap drawn = drawn(chart);
        // Scans up from the bottom row for the first row that holds the colour, stopping at row 3,
        // then counts three rows higher. If the colour is never found, row 0 is counted.
        int y = drawn.getHeight() - 1;
        while (y > 3 && bars(pixels(drawn, y, 1), color) == 0) {
            y--;
        }
        return bars(pixels(drawn, y - 3, 1), color);
    }

    private static int bars(int[] row, int color) {
        int count = 0;
        // Counts each place where a run of the colour starts, that is, a pixel of it after one
        // that is not. A run starting at x = 0 is not counted, so a row 0,C,C,0,C gives 2.
        for (int x = 1; x < row.length; x++) {
            count += row[x] == color && row[x - 1] != color ? 1 : 0;
        }
        return count;
    }

    /** Draws a view as the screen would, frame after frame, until its bars have risen. */
    private static Bitmap drawn(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Forty draws with 25 ms of main-looper time after each cover one second of animation;
        // each draw paints over the same bitmap.
        for (int frame = 0; frame < 40; frame++) {
            view.draw(new Canvas(drawn));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        return drawn;
    }

    private static int[] pixels(Bitmap bitmap, int y, int rows) {
        int[] pixels = new int[bitmap.getWidth() * rows];
        // Reads the full width for rows y to y + rows - 1.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), rows);
        return pixels;
    }

    /** Makes an app visible to the package manager, as if the user had installed it. */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Robolectric's package manager then reports the package as installed.
        shadowOf(run.app.getPackageManager()).installPackage(info);
    }

    /** A finger put on the view and drawn across it from one fraction of its width to another. */
    private void stroke(int id, float from, float to) throws Exception {
        View view = run.top().findViewById(id);
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The finger goes down at fraction from of the width, at mid-height.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from * view.getWidth(), y, 0));
        // Eight events 10 ms apart reach fraction to, and the eighth is the up event, so from ==
        // to makes a tap.
        for (int i = 1; i <= 8; i++) {
            float x = (from + (to - from) * i / 8) * view.getWidth();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, i < 8 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
        }
        // One idle second runs what the gesture posted.
        run.idle(1);
    }

    private static <T> DBListener<T> ignore() {
        // The listener discards its result; the type parameter only matches the listener type each
        // call expects.
        return new DBListener<T>() {
            public void restult(T result) { }
        };
    }
}
