/*
 * Drives the app from its launch through the map tracking flow under Robolectric: the right
 * drawer's map entry, the target dialog, the slide-to-start control, simulated GPS fixes on the
 * live screen, the finish summary with its map and values, and the share to another app. The
 * helpers build on each other in a fixed order. targetScreen stores a profile, grants location and
 * opens the target screen. chooseDistance sets a 1 km target on it. liveTrack turns GPS on and
 * slides to the end. walk feeds one fix at a time. The run, the location manager and the fix
 * counter are fields these helpers share within one test.
 */
package com.fd036.lidl.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.info.UseInfoData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.map.modle.MapSegmentInfo;
import com.zenvaza.map.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.List;

/** Job 22: a GPS track from the right drawer's map entry to the shared summary. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store decodes the shared PNG
@Config(qualifiers = "en-rGB") // kilometres; a US locale shows miles
public class MapTrackTest {
    /**
     * The app driver each test works through; targetScreen and
     * theShareOfTheTargetIsCountedInItsUnitAndShownUpTo100 create a new one, and the other helpers
     * read it.
     */
    private AppRun run;
    /**
     * The system location manager; its shadow turns the GPS provider on or off and delivers the
     * fixes that walk builds.
     */
    private LocationManager gps;
    /**
     * Fixes sent so far in this test; it sets the next fix's latitude and time, and it starts at 0
     * because JUnit makes a new instance for each test.
     */
    private int fixes;

    /** From the start with a finished first run and a profile: the drawer's map entry. */
    private Activity targetScreen() throws Exception {
        run = new AppRun();
        // The first-launch flag and the stored profile are set before the app starts; the name Ann
        // comes back on the share card in sharingHandsAPngToTheChosenApp.
        SharedPreferencesUtils.setSharedBooleanData(run.app, SharedPreferencesUtils.IS_FIRST_TIME_LAUNCH, true);
        UseInfoData profile = new UseInfoData();
        profile.setUserName("Ann");
        // The save's result is not used by the test.
        UseInfoDB.getInstance(run.app).udapterData(profile, new DBListener<Long>() {
            public void restult(Long result) { }
        });
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        run.launch(6);
        Activity main = run.click(R.id.main_personal_btn);
        // The personal button must have opened the drawer on the end side before its map entry can
        // be clicked.
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_content_drawer_layout)).isDrawerOpen(Gravity.END));
        return run.click(R.id.right_fragment_map_track);
    }

    /** Picks the distance row from the target dialog and types 1 (km). */
    private Activity chooseDistance() throws Exception {
        Activity screen = targetScreen();
        run.click(R.id.act_map_track_choice_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Row 2 is the third entry of the dialog's list; aTargetIsChosenFromTheDialog shows it as
        // Distance in km, saved as unit 3.
        shadowOf((ListView) dialog.findViewById(R.id.listview)).performItemClick(2);
        ((EditText) screen.findViewById(R.id.act_map_track__num_tv)).setText("1");
        // Returns the activity on top after one idle step, from which the tests read the label,
        // the unit and the number.
        return run.idle(1);
    }

    /** A finger drags the handle this share of the slider's width to the right and lets go. */
    private Activity slide(float share) throws Exception {
        Activity screen = run.top();
        View slider = screen.findViewById(R.id.sliderLayout);
        View handle = screen.findViewById(R.id.slider_handle);
        int[] at = new int[2];
        // Window coordinates, the same space as the touch events that are dispatched to the
        // activity below.
        handle.getLocationInWindow(at);
        // The finger starts at the handle's centre so that the down event lands on it.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves spread the drag evenly; with share 0.6 and a 1000 px slider the finger is
            // at +150, +300, +450 and +600 px, 50 ms apart.
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + i * share * slider.getWidth() / 4, y, 0));
        }
        // The release at 250 ms ends at the full offset; whether the handle stays, slides back or
        // starts tracking is left to the screen.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x + share * slider.getWidth(), y, 0));
        // The activity on top after the release is returned; when the slide started tracking, it
        // is the live screen.
        return run.idle(1);
    }

    private Activity liveTrack() throws Exception {
        chooseDistance();
        // GPS must be on before the slide, otherwise the slide brings up the turn-on prompt that
        // withGpsOffSlidingAsksToTurnItOn checks.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A full slide with the 1 km distance target and Robolectric's connected network opens the
        // live screen.
        return slide(1);
    }

    /** A GPS fix 0.0002° (22 m) north of the last, 10 s after it (8 km/h). */
    private Activity walk() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Latitude grows by 0.0002° per fix, so the first fix sits at 52.52 and the fifth at
        // 52.5208.
        fix.setLatitude(52.52 + 0.0002 * fixes);
        fix.setLongitude(13.40);
        // The post-increment lets both latitude and time use the same count n, so fix n comes n ×
        // 10 s after the base time.
        fix.setTime(1700000000000L + 10000L * fixes++);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
        // Gives the live screen time to take the fix before the next one, and returns the activity
        // then on top.
        return run.idle(10);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theRightDrawersMapEntryOpensTheTargetScreen() throws Exception {
        Activity screen = targetScreen();
        // The drawer entry leads to MapTrackActivity, which starts preset to a time target of 30.
        assertTrue(screen instanceof MapTrackActivity);
        assertEquals("Time", text(screen, R.id.act_map_track_choice_tv));
        assertEquals("30", text(screen, R.id.act_map_track__num_tv));
    }

    @Test
    public void aTargetIsChosenFromTheDialog() throws Exception {
        Activity screen = chooseDistance();
        assertEquals("Distance", text(screen, R.id.act_map_track_choice_tv));
        assertEquals("km", text(screen, R.id.act_map_track_choice_comp_tv));
        // Distance is saved as unit 3; theShareOfTheTargetIsCountedInItsUnitAndShownUpTo100 uses
        // the same number to run a distance target.
        assertEquals(3, SharedPreferencesUtils.getSharedIntData(screen, SharedPreferencesUtils.MAP_TEMP_TARGET_UNIT));
        // Choosing a row also closes the dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withGpsOffSlidingAsksToTurnItOn() throws Exception {
        chooseDistance();
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        slide(1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CustomDialog && prompt.isShowing());
        // The prompt opens over the target screen without leaving it.
        assertTrue(run.top() instanceof MapTrackActivity);
        prompt.findViewById(R.id.custom_dialog_positive).performClick();
        run.idle(1);
        // The positive button leaves the app for the system's location settings, which the run
        // records as the last intent sent out.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, run.systemIntents.get(run.systemIntents.size() - 1).getAction());
    }

    @Test
    public void slidingStartsNothingWithoutATargetNumberOrANetwork() throws Exception {
        Activity screen = chooseDistance();
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((EditText) screen.findViewById(R.id.act_map_track__num_tv)).setText("0");
        // With 0 in the number field, the slide is refused with the empty-value toast.
        slide(1);
        assertEquals(screen.getString(R.string.act_map_track_real_value_noallow_null), toast());
        ((EditText) screen.findViewById(R.id.act_map_track__num_tv)).setText("1");
        // With no active network, connectivity is the only reason left to refuse the slide.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        slide(1);
        assertEquals(screen.getString(R.string.act_upgrade_network_invalid), toast());
        // Neither refused slide leaves the screen, and the handle is back at its start.
        assertEquals(screen, run.top());
        assertEquals(0, screen.findViewById(R.id.slider_handle).getTranslationX(), 0);
    }

    @Test
    public void withGpsAndNetworkOnSlidingToTheEndStartsTheLiveTrack() throws Exception {
        Activity screen = chooseDistance();
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(screen, slide(0.6f)); // let go halfway: the handle slides back
        assertEquals(0, screen.findViewById(R.id.slider_handle).getTranslationX(), 0);
        Activity live = slide(1); // Robolectric's network is connected
        assertTrue(live instanceof GoogleMapTrackRealActivity);
        // The live screen repeats the target chosen on the screen before, the 1 km distance typed
        // in chooseDistance.
        assertEquals("Distance: 1 km", text(live, R.id.act_map_track_real_target_tv));
    }

    @Test
    public void fixesMoveTheDistanceTimeAndKcal() throws Exception {
        Activity live = liveTrack(); // it opened on the frame after the release: less than a second ago
        // The time reference is taken just after the live screen opened; the clock shown counts
        // from slightly earlier but within the same second, so the whole seconds agree.
        long walking = SystemClock.uptimeMillis();
        walk();
        walk();
        // Two fixes make one 22.24 m move: 0.02224 km shows as 0.02, and the 8 km/h pace gives 1.7
        // kcal for it.
        assertEquals("0.02km", text(live, R.id.act_map_track_real_distance_tv));
        // Whole seconds since the reference, so 20 s shows as 0h0min20s.
        assertEquals("0h0min" + (SystemClock.uptimeMillis() - walking) / 1000 + "s", text(live, R.id.act_map_track_real_time_tv));
        assertEquals("1.7kcal", text(live, R.id.act_map_track_real_kcal_tv));
        walk();
        // A third fix adds another 22.24 m and 1.7 kcal: 44.48 m shows as 0.04 km, with 3.4 kcal.
        assertEquals("0.04km", text(live, R.id.act_map_track_real_distance_tv));
        assertEquals("0h0min" + (SystemClock.uptimeMillis() - walking) / 1000 + "s", text(live, R.id.act_map_track_real_time_tv));
        assertEquals("3.4kcal", text(live, R.id.act_map_track_real_kcal_tv));
    }

    @Test
    public void finishingShowsTheTrackAndWhatItCameTo() throws Exception {
        liveTrack();
        // Five fixes from 52.52 to 52.5208 make four moves of 22.24 m.
        for (int i = 0; i < 5; i++) {
            walk();
        }
        Activity summary = run.click(R.id.act_map_track_real_finish_bt);
        assertTrue(summary instanceof GoogleMapTrackShowActivity);
        // The start and end markers sit at the first and last fix and carry their own icons.
        List<MarkerOptions> markers = drawn(summary, "markers");
        assertEquals(2, markers.size());
        assertEquals(52.52, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(R.drawable.map_icon_start, markers.get(0).getIcon().getResourceId());
        assertEquals(52.5208, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(R.drawable.map_icon_end, markers.get(1).getIcon().getResourceId());
        List<PolylineOptions> lines = drawn(summary, "polylines");
        assertEquals(1, lines.size());
        // The line runs through all five fixes.
        assertEquals(5, lines.get(0).getPoints().size());
        assertEquals("0.09km", text(summary, R.id.act_map_track_show_progress)); // the target's value
        // Four moves of 1.7 kcal each give 6.8, and 22.24 m per 10 s gives 8.0 km/h.
        assertEquals("6.8kcal", text(summary, R.id.act_map_track_show_tv_2));
        assertEquals("8.0 km/h", text(summary, R.id.act_map_track_show_speed));
        // About 0.09 km of the 1 km target is expected to show as 9%.
        assertEquals("9%", text(summary, R.id.act_map_track_show_percent_tv));
    }

    @Test
    public void sharingHandsAPngToTheChosenApp() throws Exception {
        liveTrack();
        walk();
        walk();
        run.click(R.id.act_map_track_real_finish_bt);
        // A package is installed so that the share button has an app to hand the image to.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(run.app.getPackageManager()).installPackage(whatsapp);
        // Storage permissions are granted so that the image can be written out.
        shadowOf(run.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric has no media store: what the app writes into it lands here
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        // The URI the share is expected to write to and send; the bytes written to it are captured
        // in media.
        Uri image = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(run.app.getContentResolver()).registerOutputStream(image, media);

        // The share button keeps the summary on top, and its card now carries the profile name.
        Activity summary = run.click(R.id.show_whatsapp_txt);
        assertEquals("Ann", text(summary, R.id.map_show_name));
        // Three idle steps let the image be written and the chooser be sent before the intents are
        // read.
        run.idle(3);

        // The last intent sent out is the system chooser, which wraps the real send intent in
        // EXTRA_INTENT.
        Intent chooser = run.systemIntents.get(run.systemIntents.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/png", send.getType());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        BitmapFactory.Options png = new BitmapFactory.Options();
        Bitmap shared;
        // The app also keeps the image as share.png in its files directory; reading it back shows
        // that it is a real PNG.
        try (FileInputStream in = new FileInputStream(new File(run.app.getFilesDir(), "share.png"))) {
            shared = BitmapFactory.decodeStream(in, null, png);
        }
        assertEquals("image/png", png.outMimeType);
        View map = ((FragmentActivity) summary).getSupportFragmentManager().findFragmentById(R.id.googleMap).getView();
        // The image is as tall as the map and the data panel together, so it holds both.
        assertEquals(map.getHeight() + summary.findViewById(R.id.data_layout).getHeight(), shared.getHeight());
        // Bytes reached the media stream, so the URI in the send intent points at written content.
        assertTrue(media.size() > 0);
    }

    @Test
    public void theShareOfTheTargetIsCountedInItsUnitAndShownUpTo100() throws Exception {
        // A fresh run starts straight on the live screen, without the target screen; the target is
        // put into preferences by hand.
        run = new AppRun();
        gps = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        // each run: 100 s, 3.4 kcal, 0.04 km against 1 min, 2 kcal, 1 km
        int[][] unitTargetPercent = {{1, 1, 166}, {2, 2, 170}, {3, 1, 4}};
        // Rows are {unit, target number, expected percent}. 100 s of a 1 min target gives 166
        // (166.7 without its fraction), 3.4 of 2 kcal gives 170, and 0.04 of 1 km gives 4.
        for (int[] row : unitTargetPercent) {
            SharedPreferencesUtils.setSharedIntData(run.app, SharedPreferencesUtils.MAP_TEMP_TARGET_UNIT, row[0]);
            SharedPreferencesUtils.setSharedIntData(run.app, SharedPreferencesUtils.MAP_TEMP_TARGET_NUM, row[1]);
            run.start(new Intent(run.app, GoogleMapTrackRealActivity.class), 70);
            // Resets the counter so that each run's first fix is again the start at 52.52; without
            // this, the field would carry on from the previous row.
            fixes = 0;
            walk();
            walk();
            walk();
            Activity summary = run.click(R.id.act_map_track_real_finish_bt);
            // The summary's intent carries the segment under the key list, with the uncapped
            // percent.
            MapSegmentInfo segment = (MapSegmentInfo) summary.getIntent().getSerializableExtra("list");
            assertEquals(row[2], segment.getPercent());
            // The label caps at 100%, so 166 and 170 show as 100% while the segment keeps the full
            // values.
            assertEquals(Math.min(row[2], 100) + "%", text(summary, R.id.act_map_track_show_percent_tv));
            // Going back ends this row's screens before the next row starts its own live screen.
            run.back();
        }
    }

    private static String toast() {
        // The app's toasts use a custom view, and the text is read from its toast_tv.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** What the summary gave its map to draw. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> drawn(Activity summary, String what) throws Exception {
        // The map fragment's view is taken to be the MapView whose private map field holds the
        // GoogleMap.
        View view = ((FragmentActivity) summary).getSupportFragmentManager().findFragmentById(R.id.googleMap).getView();
        Field map = MapView.class.getDeclaredField("map");
        map.setAccessible(true);
        // The what argument names a private list field of GoogleMap (markers or polylines here),
        // and the cast to List<T> below is unchecked.
        Field list = GoogleMap.class.getDeclaredField(what);
        list.setAccessible(true);
        return (List<T>) list.get(map.get(view));
    }
}
