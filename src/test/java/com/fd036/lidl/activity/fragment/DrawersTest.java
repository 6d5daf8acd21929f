/*
 * Robolectric tests of the main screen's two drawers, each test building its own bound AppRun.
 * They cover the left drawer's band status, battery icon, alarms, reminder windows, and its
 * find-band, reset and unbind actions, plus the right drawer's entries. Tests set the run's
 * simulated band (battery, charging, range) and then read views, dialogs, toasts, notifications,
 * preferences and the frames the band received. Helpers open the left drawer, read the latest
 * dialog or toast, confirm a dialog, map the battery icon back to its resource, build alarms as
 * the app saves them, and render received frames as hex text.
 */
package com.fd036.lidl.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.AboutActivity;
import com.fd036.lidl.activity.BandUpgradePop;
import com.fd036.lidl.activity.GuideActivity;
import com.fd036.lidl.activity.MainActivity;
import com.fd036.lidl.activity.PersonalInfoActivity;
import com.fd036.lidl.activity.PremissActivity;
import com.fd036.lidl.activity.ScanActivity;
import com.fd036.lidl.activity.SetTargetActivity;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.SettingNoteDB;
import com.fd036.lidl.db.info.AlarmInfo;
import com.fd036.lidl.db.info.SettingNoteInfo;
import com.fd036.lidl.map.MapTrackActivity;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

/** The main screen's drawers (jobs 13, 17, 18 and the right drawer's entries) from a bound band's start. */
@RunWith(RobolectricTestRunner.class)
public class DrawersTest {

    /**
     * Launches main and taps the settings button, which opens the start-side drawer; returns main
     * so the drawer's views can be read through it.
     */
    private static Activity openLeftDrawer(AppRun run) throws Exception {
        Activity main = run.launch(10);
        run.click(R.id.main_setting_btn);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads dialog_context of the latest dialog, so the latest dialog must have that view.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_context)).getText().toString();
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After OK the dialog must be closed, or the test fails here.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String toast() {
        // Toasts here use a custom view, so the text comes from toast_tv.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    private static int batteryIcon(Activity main) {
        ImageView icon = main.findViewById(R.id.left_bluetooth_battary_logo);
        // The icon must be a BitmapDrawable; Robolectric's shadow bitmap records the resource it
        // was decoded from, which tests compare with the battery_xx ids.
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void headerButtonsOpenAndCloseTheirDrawers() throws Exception {
        AppRun run = new AppRun().bound();
        DrawerLayout drawers = run.launch(10).findViewById(R.id.main_content_drawer_layout);
        // The same button toggles: a second press closes the drawer it opened.
        run.click(R.id.main_setting_btn);
        assertTrue(drawers.isDrawerOpen(Gravity.START));
        run.click(R.id.main_setting_btn);
        assertFalse(drawers.isDrawerOpen(Gravity.START));
        run.click(R.id.main_personal_btn);
        assertTrue(drawers.isDrawerOpen(Gravity.END));
        run.click(R.id.main_personal_btn);
        assertFalse(drawers.isDrawerOpen(Gravity.END));
    }

    @Test
    public void leftDrawerShowsTheBandItsAlarmsAndReminders() throws Exception {
        // The offset below is 12 minus the current UTC hour: at 07:xx UTC it is GMT+05:00 and at
        // 20:xx it is GMT-08:00, both 12:xx local. The finally block restores the saved zone.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now past noon and before one, so that which alarms are still due today is known.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - System.currentTimeMillis() / 3600000 % 24)));
        try {
            AppRun run = new AppRun().bound();
            // Ids 1 to 4: daily 18:00, daily 06:00, one-off 19:30 and a switched-off daily 20:00;
            // 0x7F is every day, 0 is once.
            run.saveAlarms(alarm(1, 18, 0, 0x7F, true), alarm(2, 6, 0, 0x7F, true), alarm(3, 19, 30, 0, true), alarm(4, 20, 0, 0x7F, false));
            Activity main = openLeftDrawer(run);

            assertEquals(run.app.getString(R.string.left_fragment_band_connect), text(main, R.id.left_bluetooth_connect_stye));
            // 80% and V0.6.0 are the band's starting values in the bound run.
            assertEquals("Battery 80%", text(main, R.id.left_bluetooth_battery_number));
            assertEquals("V0.6.0", text(main, R.id.left_fragment_versinonumber_tv));
            // No newer version is bundled, so the upgrade row stays hidden.
            assertEquals(View.GONE, main.findViewById(R.id.left_fragment_new_version_layout).getVisibility());
            // Still due today, in id order: the daily 18:00 and the one-off 19:30 (not the past 06:00, not the one off).
            assertEquals("18:00,\t19:30", text(main, R.id.left_fragment_clock_tv));
            // With nothing stored, both switches start off and both windows read 08:00 to 22:00.
            assertFalse(((ToggleButton) main.findViewById(R.id.left_fragment_call_remind_tog)).isChecked());
            assertFalse(((ToggleButton) main.findViewById(R.id.left_fragment_sms_remind_tog)).isChecked());
            // Each window is three views (start, next-day label, end) joined; for a same-day
            // window the label adds no text.
            assertEquals("08:00 - 22:00", text(main, R.id.left_fragment_call_remind_time_l_tv)
                    + text(main, R.id.left_fragment_call_next_day) + text(main, R.id.left_fragment_call_remind_time_r_tv));
            assertEquals("08:00 - 22:00", text(main, R.id.left_fragment_sms_remind_time_l_tv)
                    + text(main, R.id.left_fragment_sms_next_day) + text(main, R.id.left_fragment_sms_remind_time_r_tv));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void reminderSwitchesFollowTheStoredSettingsAndThePermissionsGranted() throws Exception {
        AppRun run = new AppRun().bound();
        SettingNoteInfo settings = new SettingNoteInfo();
        settings.setTelStartString("07:00");
        settings.setTelEndString("23:30");
        // Both switches are stored on.
        settings.setTelSwitchType(true);
        settings.setSmsStartString("22:00");
        // The SMS window runs from 22:00 to 07:00, crossing midnight, so the next-day label shows
        // before its end.
        settings.setSmsEndString("07:00");
        settings.setNoteSwitchType(true);
        SettingNoteDB.getIntance(run.app).udapterData(settings, new DBListener<Long>() {
            public void restult(Long rows) { }
        });
        // Only phone state is granted, so the call switch follows its stored value while the SMS
        // switch shows off although stored on.
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_PHONE_STATE); // no notification access
        Activity main = openLeftDrawer(run);

        assertTrue(((ToggleButton) main.findViewById(R.id.left_fragment_call_remind_tog)).isChecked());
        assertEquals("07:00 - 23:30", text(main, R.id.left_fragment_call_remind_time_l_tv)
                + text(main, R.id.left_fragment_call_next_day) + text(main, R.id.left_fragment_call_remind_time_r_tv));
        assertFalse(((ToggleButton) main.findViewById(R.id.left_fragment_sms_remind_tog)).isChecked());
        assertEquals("22:00 - " + run.app.getString(R.string.act_call_next_day) + "07:00", text(main, R.id.left_fragment_sms_remind_time_l_tv)
                + text(main, R.id.left_fragment_sms_next_day) + text(main, R.id.left_fragment_sms_remind_time_r_tv));
    }

    @Test
    public void newVersionBadgeShowsForABandOlderThanTheBundledVersion() throws Exception {
        AppRun run = new AppRun().bound();
        // Makes the bundled version newer than the band's, so launch shows BandUpgradePop first.
        run.bandOlderThanBundled();
        // The main screen offers the newer version first; the wearer puts that off.
        run.launch(10);
        run.top(BandUpgradePop.class);
        // back() puts the offer away and returns main.
        Activity main = run.back();
        run.click(R.id.main_setting_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_fragment_new_version_layout).getVisibility());
        assertEquals(run.app.getString(R.string.left_fragment_upgrade), text(main, R.id.left_fragment_version_title));
        // The upgrade title takes the place of the version number, which is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.left_fragment_versinonumber_tv).getVisibility());
    }

    @Test
    public void batteryShowsInBandsChargingAndTheLowBatteryAlert() throws Exception {
        AppRun run = new AppRun().bound();
        Activity main = openLeftDrawer(run);
        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pairs of level and expected icon at each boundary: 95 and up gives battery_04, 75-94
        // battery_03, 45-74 battery_02, 15-44 battery_01 and 11-14 battery_05.
        int[][] bands = {{95, R.drawable.battery_04}, {94, R.drawable.battery_03}, {75, R.drawable.battery_03},
                {74, R.drawable.battery_02}, {45, R.drawable.battery_02}, {44, R.drawable.battery_01},
                {15, R.drawable.battery_01}, {14, R.drawable.battery_05}, {11, R.drawable.battery_05}};
        for (int[] band : bands) {
            run.band.setBattery(band[0], false);
            run.idle(1);
            // The level is the assertion message, so a failure names it.
            assertEquals(band[0] + "%", band[1], batteryIcon(main));
        }
        assertEquals("Battery 11%", text(main, R.id.left_bluetooth_battery_number));
        // At 11% no low-battery notification (tag Show, id 0x210) exists; dropping to 10% posts
        // it.
        assertNull(shadowOf(notifications).getNotification("Show", 0x210));
        run.band.setBattery(10, false);
        run.idle(1);
        assertNotNull(shadowOf(notifications).getNotification("Show", 0x210));

        // Charging at 60% shows battery_00 and the charging text, and the low-battery notification
        // is gone.
        run.band.setBattery(60, true);
        run.idle(1);
        assertEquals(R.drawable.battery_00, batteryIcon(main));
        assertEquals(run.app.getString(R.string.left_fragment_charging), text(main, R.id.left_bluetooth_battery_number));
        assertNull(shadowOf(notifications).getNotification("Show", 0x210));
        // A full band on charge shows battery_04 with the full text.
        run.band.setBattery(100, true);
        run.idle(1);
        assertEquals(R.drawable.battery_04, batteryIcon(main));
        assertEquals(run.app.getString(R.string.left_fragment_charging_full), text(main, R.id.left_bluetooth_battery_number));

        // Out of range, the icon becomes battery_0 and both the battery and the connection labels
        // say so.
        run.band.setInRange(false);
        run.idle(1);
        assertEquals(R.drawable.battery_0, batteryIcon(main));
        assertEquals(run.app.getString(R.string.left_fragment_cannot_battery), text(main, R.id.left_bluetooth_battery_number));
        assertEquals(run.app.getString(R.string.left_fragment_band_disconnect), text(main, R.id.left_bluetooth_connect_stye));
    }

    @Test
    public void findBandRingsTheBandWarnsWithinTenSecondsAndIsRefusedWhileCharging() throws Exception {
        AppRun run = new AppRun().bound();
        openLeftDrawer(run);
        // Each tap rings the band once; the first one shows the normal note.
        run.click(R.id.left_fragment_find_band_layout);
        assertEquals(1, run.band.ringCount());
        assertEquals(run.app.getString(R.string.left_fragment_find_band_normal_note), dialogText());
        confirm();
        // A second tap right after rings again but shows the power-use warning instead.
        run.click(R.id.left_fragment_find_band_layout);
        assertEquals(2, run.band.ringCount());
        assertEquals(run.app.getString(R.string.left_fragment_find_band_wastpower_note), dialogText());
        confirm();

        // While charging, the tap is refused with a toast and the ring count stays at 2.
        run.band.setBattery(50, true);
        run.idle(1);
        run.click(R.id.left_fragment_find_band_layout);
        assertEquals(run.app.getString(R.string.left_fragment_charging_no_allow_note), toast());
        assertEquals(2, run.band.ringCount());
    }

    @Test
    public void resetNeedsALinkTenPercentAndNoChargingAndFindNeedsALink() throws Exception {
        AppRun run = new AppRun().bound();
        openLeftDrawer(run);
        // At 9% and not charging, reset is refused for low battery.
        run.band.setBattery(9, false);
        run.idle(1);
        run.click(R.id.left_fragment_restore_rlay);
        assertEquals(run.app.getString(R.string.left_fragment_power_low_ten_person), toast());
        // At 9% and charging, the charging note is shown rather than the low-battery one.
        run.band.setBattery(9, true);
        run.idle(1);
        run.click(R.id.left_fragment_restore_rlay);
        assertEquals(run.app.getString(R.string.left_fragment_charging_no_allow_note), toast());

        // Out of range, reset shows the no-link toast and find shows not-connected without
        // ringing.
        run.band.setInRange(false);
        run.idle(1);
        run.click(R.id.left_fragment_restore_rlay);
        assertEquals(run.app.getString(R.string.left_fragment_resotre_but_no_net), toast());
        run.click(R.id.left_fragment_find_band_layout);
        assertEquals(run.app.getString(R.string.left_fragment_not_connected), toast());
        assertEquals(0, run.band.ringCount());
        // No frame starting with byte 0x34 was sent; the leading space in frames marks where a
        // frame starts.
        assertFalse(frames(run).contains(" 34"));
    }

    @Test
    public void unbindTellsTheBandAndOffersBind() throws Exception {
        AppRun run = new AppRun().bound();
        Activity main = openLeftDrawer(run);
        // While bound the button reads relieve_bind; after unbinding it reads relieve_unbind and
        // opens scanning.
        assertEquals(run.app.getString(R.string.left_fragment_relieve_bind), text(main, R.id.left_fragment_relieve_bind_bt));
        run.click(R.id.left_fragment_relieve_bind);
        confirm();
        // Idles twice before checking the frames, the link and the preference.
        run.idle(2);

        // The received frames include the bytes 33 44 55 88 in sequence.
        assertTrue(frames(run).contains("33445588"));
        assertFalse(run.band.isConnected());
        assertFalse(SharedPreferencesUtils.getSharedBooleanData(run.app, SharedPreferencesUtils.IS_BIND_BAND));
        assertEquals(run.app.getString(R.string.left_fragment_relieve_unbind), text(main, R.id.left_fragment_relieve_bind_bt));
        run.click(R.id.left_fragment_relieve_bind);
        run.top(ScanActivity.class);
    }

    @Test
    public void factoryResetWipesTheBandAndTheAppWhichStartsFresh() throws Exception {
        AppRun run = new AppRun().bound();
        // One alarm is stored first, so the wipe can be seen in the alarm table.
        run.saveAlarms(alarm(1, 18, 0, 0x7F, true));
        assertEquals(1, run.storedAlarms().size());
        openLeftDrawer(run);
        run.click(R.id.left_fragment_restore_rlay);
        confirm();
        run.idle(5);

        // The last two frames are a one-byte 0x34 frame and then one reading 33445588.
        assertTrue(frames(run).endsWith(" 34 33445588"));
        run.top(GuideActivity.class);
        // The first-launch flag is cleared, so the app starts over at the guide.
        assertFalse(SharedPreferencesUtils.getSharedBooleanData(run.app, SharedPreferencesUtils.IS_FIRST_TIME_LAUNCH));
        assertNull(run.storedAlarms()); // none: the table is empty
    }

    @Test
    public void rightDrawerEntriesOpenTheirScreens() throws Exception {
        AppRun run = new AppRun().bound();
        run.launch(10);
        // entries and screens are parallel arrays: entries[i] must open screens[i]. The head image
        // and personal info both open the profile.
        int[] entries = {R.id.fragment_right_headimg_iv, R.id.right_fragment_personal_info, R.id.right_fragment_map_track,
                R.id.right_fragment_set_target, R.id.right_fragment_premiss_set, R.id.right_fragment_about};
        Class<?>[] screens = {PersonalInfoActivity.class, PersonalInfoActivity.class, MapTrackActivity.class,
                SetTargetActivity.class, PremissActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Reopens the right drawer on each pass, since each pass ends back on main.
            run.click(R.id.main_personal_btn);
            assertEquals(screens[i], run.click(entries[i]).getClass());
            // Backs out until main is on top, so every entry starts from the same place even when
            // a screen needs more than one back.
            while (!(run.top() instanceof MainActivity)) {
                run.back();
            }
        }
    }

    /** An alarm as AlarmAddActivity saves it: at today's hour and minute, the given days (0: once). */
    private static AlarmInfo alarm(int id, int hour, int minute, int days, boolean on) {
        // Today's date at the given hour and minute with seconds cleared; the leftover
        // milliseconds are dropped by the division below.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, hour);
        today.set(Calendar.MINUTE, minute);
        today.set(Calendar.SECOND, 0);
        AlarmInfo alarm = new AlarmInfo();
        // Values are cast to byte as AlarmInfo takes them; 0x7F fits in a byte.
        alarm.setId((byte) id);
        alarm.setHour((byte) hour);
        alarm.setMinute((byte) minute);
        alarm.setDaysOfWeek((byte) days);
        alarm.setAlarmSwitch((byte) (on ? 1 : 0));
        alarm.setNotification("Alarm");
        // utcTime is the alarm's time today in epoch seconds.
        alarm.setUtcTime((int) (today.getTimeInMillis() / 1000));
        return alarm;
    }

    private static String frames(AppRun run) {
        StringBuilder all = new StringBuilder();
        // Each frame is written as a space followed by two uppercase hex digits per byte, so
        // {0x34} then {0x33,0x44} gives " 34 3344". %02X prints a negative byte unsigned, so
        // (byte) 0x88 gives 88.
        for (byte[] frame : run.band.received()) {
            all.append(' ');
            for (byte b : frame) {
                all.append(String.format("%02X", b));
            }
        }
        return all.toString();
    }
}
