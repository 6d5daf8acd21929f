/*
 * Drives the band app's call and SMS reminders under Robolectric, both through their screens and
 * through stored settings. It then fakes phone-state broadcasts and posted notifications and
 * checks which one-byte frames the band receives. Each test starts from a bound band with the
 * clock made to read noon by swapping the JVM's default time zone, and that zone is put back
 * afterwards. The calls and post helpers note how many frames the band had before the event and
 * pass that count to sent. sent renders only the newer one-byte frames as hex, so each check sees
 * just the alerts from its own event.
 */
package com.fd036.lidl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.SettingNoteDB;
import com.fd036.lidl.db.info.SettingNoteInfo;
import com.fd036.lidl.notification.NotificationService;
import com.fd036.lidl.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/** Jobs 15 and 16: the call and SMS reminders, set from the left drawer of a bound band's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class RemindersTest {
    /**
     * The default zone found before the test, restored after it because at changes the zone for
     * the whole JVM.
     */
    private TimeZone zone;
    private AppRun run;

    @Before
    public void boundBand() throws Exception {
        zone = TimeZone.getDefault();
        // Noon, so the 11:30 to 13:00 windows that job15 and job16 set hold the current time.
        at(12);
        run = new AppRun().bound();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void job15_aCallInsideTheWindowRingsTheBandAndItsEndStopsItOutsideNothing() throws Exception {
        run.launch(10);
        run.click(R.id.main_setting_btn);
        run.click(R.id.left_fragment_call_remind_rlay);
        CallRemindActivity screen = run.top(CallRemindActivity.class);
        // The first tap asks for the phone permission; once it is granted, a second tap leads to
        // PremissRemindActivity, whose back button returns to this screen with the toggle on.
        run.click(R.id.act_call_remind_tb);
        run.answerPermissions(true);
        run.click(R.id.act_call_remind_tb);
        run.top(PremissRemindActivity.class);
        run.click(R.id.act_premiss_back);
        assertTrue(((ToggleButton) screen.findViewById(R.id.act_call_remind_tb)).isChecked());
        window(R.id.act_call_remind_time_lay, 11, 30, 13, 0);
        // With the clock at noon, a ringing call and then its end yield two one-byte frames, 02
        // then 01.
        assertEquals("02 01", calls("RINGING IDLE"));

        // Reversed, the window runs from 13:00 over midnight to 11:30, so the screen marks its end
        // as the next day and noon falls outside it.
        window(R.id.act_call_remind_time_lay, 13, 0, 11, 30);
        assertEquals(" - " + run.app.getString(R.string.act_call_next_day), ((TextView) screen.findViewById(R.id.call_next_day)).getText().toString());
        assertEquals("", calls("RINGING IDLE"));
    }

    @Test
    public void job16_anSmsNotificationInsideTheWindowReachesTheBand() throws Exception {
        run.launch(10);
        run.click(R.id.main_setting_btn);
        run.click(R.id.left_fragment_sms_remind_rlay);
        SMSRemindActivity screen = run.top(SMSRemindActivity.class);
        run.click(R.id.act_sms_remind_tb);
        // Without listener access, the toggle opens the system's notification listener settings.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", run.systemIntents.get(run.systemIntents.size() - 1).getAction());
        allowNotificationAccess(); // there, and comes back
        run.click(R.id.act_sms_remind_tb);
        run.top(PremissRemindActivity.class);
        run.click(R.id.act_premiss_back);
        assertTrue(((ToggleButton) screen.findViewById(R.id.act_sms_remind_tb)).isChecked());
        window(R.id.act_sms_remind_time_lay, 11, 30, 13, 0);

        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        // A new notification from a messaging app, not ongoing and posted at noon, sends the
        // single frame 04.
        assertEquals("04", post(listener, "com.google.android.apps.messaging", false));
    }

    // ---- rules ----

    @Test
    public void theCallWindowCountsBothEndsWrapsPastMidnightAndIsAllDayWhenItsEndsMeet() throws Exception {
        // Granting the permission up front lets the settings stored below take effect without
        // going through the screen.
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        run.launch(10);
        // In the 22:00 to 07:00 rows, 23 and 6 lie inside the wrapped window and 12 lies outside;
        // 09:00 to 09:00 covers the whole day, so 3 is inside.
        String[][] cases = { // window, hour now, what the band is sent
                {"12:00", "13:00", "12", "02 01"}, {"22:00", "07:00", "23", "02 01"}, {"22:00", "07:00", "6", "02 01"},
                {"22:00", "07:00", "12", ""}, {"09:00", "09:00", "3", "02 01"}};
        for (String[] c : cases) {
            // The SMS half stays off and fixed; only the call window changes from case to case.
            settings(true, c[0], c[1], false, "08:00", "22:00");
            at(Integer.parseInt(c[2]));
            assertEquals(c[0] + "-" + c[1] + " at " + c[2], c[3], calls("RINGING IDLE"));
        }
        settings(false, "00:00", "00:00", false, "08:00", "22:00");
        assertEquals("switched off", "", calls("RINGING IDLE"));
    }

    @Test
    public void theBandIsToldOnceThatAnAlertedCallEndedAndNothingOfOtherCalls() throws Exception {
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        settings(true, "08:00", "22:00", false, "08:00", "22:00");
        run.launch(10);
        String[][] calls = { // the phone's states in turn, what the band is sent
                {"RINGING OFFHOOK IDLE", "02 01"},   // answered, then hung up
                {"RINGING IDLE", "02 01"},           // missed
                {"OFFHOOK IDLE", ""},                // an outgoing call
                {"OFFHOOK RINGING IDLE", ""}};       // a second call rings during one
        // Each row calls the helper afresh and counts only the frames sent since its own start, so
        // one row never sees another row's alerts.
        for (String[] c : calls) {
            assertEquals(c[0], c[1], calls(c[0]));
        }
    }

    @Test
    public void theCallReminderStaysOffWhenThePhonePermissionIsRefused() throws Exception {
        run.launch(10);
        run.click(R.id.main_setting_btn);
        CallRemindActivity screen = (CallRemindActivity) run.click(R.id.left_fragment_call_remind_rlay);
        run.click(R.id.act_call_remind_tb);
        run.answerPermissions(false);
        // Refusing the permission sends the user to the app's details page in system settings and
        // leaves the toggle off.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, run.systemIntents.get(run.systemIntents.size() - 1).getAction());
        assertFalse(((ToggleButton) screen.findViewById(R.id.act_call_remind_tb)).isChecked());
        assertEquals("", calls("RINGING IDLE"));
    }

    @Test
    public void onlyANewNotificationOfAnSmsAppInsideTheWindowReachesTheBand() throws Exception {
        // Only the SMS reminder is on, with a window that wraps past midnight.
        settings(false, "08:00", "22:00", true, "22:00", "07:00");
        allowNotificationAccess();
        run.launch(10);
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        // One listener serves every case; the noon row fails only on the window, the ongoing row
        // only on the flag, and com.example.chat only on its package.
        Object[][] cases = { // package, ongoing, hour now, what the band is sent
                {"com.android.mms", false, 23, "04"}, {"com.samsung.android.messaging", false, 6, "04"},
                {"com.android.mms.service", false, 23, "04"}, {"com.google.android.apps.messaging", true, 23, ""},
                {"com.example.chat", false, 23, ""}, {"com.google.android.apps.messaging", false, 12, ""}};
        for (Object[] c : cases) {
            at((Integer) c[2]);
            assertEquals(c[0] + " ongoing " + c[1] + " at " + c[2], c[3], post(listener, (String) c[0], (Boolean) c[1]));
        }
    }

    // ---- helpers ----

    /** The user allows the app's notification listener in the system's settings. */
    private void allowNotificationAccess() {
        // The platform records granted listener access as the listener's flattened component name
        // in this secure setting.
        Settings.Secure.putString(run.app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(run.app, NotificationService.class).flattenToString());
    }

    /** The reminders' settings, as their screens store them. */
    private void settings(boolean call, String callFrom, String callTo, boolean sms, String smsFrom, String smsTo) throws Exception {
        SettingNoteInfo info = new SettingNoteInfo();
        info.setTelSwitchType(call);
        info.setTelStartString(callFrom);
        info.setTelEndString(callTo);
        info.setNoteSwitchType(sms);
        info.setSmsStartString(smsFrom);
        info.setSmsEndString(smsTo);
        // The result listener ignores the row count, and the run is idled before the test goes on.
        SettingNoteDB.getIntance(run.app).udapterData(info, new DBListener<Long>() {
            public void restult(Long rows) { }
        });
        run.idle(0);
    }

    /** Sets the reminder's window in its dialog, as the user turns the wheels. */
    private void window(int row, int fromHour, int fromMinute, int toHour, int toMinute) throws Exception {
        run.click(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The four wheels are the start hour and minute, then the end hour and minute; the SMS
        // screen's dialog uses the same ids.
        AlarmsTest.pick((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpl1), fromHour);
        AlarmsTest.pick((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpl2), fromMinute);
        AlarmsTest.pick((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpr1), toHour);
        AlarmsTest.pick((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpr2), toMinute);
        dialog.findViewById(R.id.ok_bt).performClick();
        run.idle(1);
    }

    /** The phone goes through these states (RINGING, OFFHOOK, IDLE), as the telephony service broadcasts them; returns the alerts sent. */
    private String calls(String states) throws Exception {
        int before = run.band.received().size();
        // Each state is broadcast separately with a fixed incoming number, and the run idles after
        // each one, so the receiver handles the states in order.
        for (String state : states.split(" ")) {
            run.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
            run.idle(1);
        }
        return sent(before);
    }

    /** An app posts a notification: the system hands it to the app's listener; returns the alerts sent. */
    private String post(NotificationService listener, String pkg, boolean ongoing) throws Exception {
        int before = run.band.received().size();
        // This Builder constructor takes a channel id; the title and text are arbitrary, and only
        // the package and the ongoing flag vary between calls.
        Notification notification = new Notification.Builder(run.app, "sms")
                .setContentTitle("Ann").setContentText("See you at 8").setOngoing(ongoing).build();
        // The arguments are package, op package, id, tag, uid, initial pid, notification, user,
        // override group key and post time.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        run.idle(1);
        return sent(before);
    }

    /** The one-byte alert frames sent since {@code from}. */
    private String sent(int from) {
        StringBuilder text = new StringBuilder();
        for (byte[] frame : run.band.received().subList(from, run.band.received().size())) {
            // Longer frames are skipped, and each one-byte frame becomes two uppercase hex digits
            // separated by spaces: frames {2} and {1} give "02 01", and no frames give "".
            if (frame.length == 1) {
                text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", frame[0]));
            }
        }
        return text.toString();
    }

    /** A zone where it is now between {@code hour}:00 and {@code hour}:59. */
    static void at(int hour) {
        // The offset is the wanted hour minus the current UTC hour, brought into -12..+11. For
        // example, at 20 UTC with hour 12, (12 - 20 + 36) % 24 - 12 = -8 gives GMT-08:00, where it
        // is 12 o'clock. Adding 36 keeps the remainder non-negative, and whole-hour offsets leave
        // the minutes unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((hour - System.currentTimeMillis() / 3600000 % 24) + 36) % 24 - 12)));
    }
}
