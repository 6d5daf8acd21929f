package com.fd036.lidl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.fd036.lidl.db.info.AlarmInfo;
import com.fd036.lidl.view.wheel.WheelView;
import com.zenvaza.map.view.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Job 14: the band's alarms, from the left drawer of a bound band's start, against the band stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class AlarmsTest {
    /**
     * The default zone as it was before the test changed it; restoreZone puts it back so other
     * tests see the real zone.
     */
    private TimeZone zone;
    private AppRun run;

    @Before
    public void noonAndABoundBand() throws Exception {
        // Read before RemindersTest.at changes the default, or the shifted zone would be the one
        // saved and restored.
        zone = TimeZone.getDefault();
        // A zone where it is now between 12:00 and 13:00, so which alarms have passed today is known.
        RemindersTest.at(12);
        run = new AppRun().bound();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void job14_alarmsAreAddedEditedSwitchedAndSwipedAwayOnTheBandAndAgainAfterAReconnect() throws Exception {
        toAlarms();
        add(7, 30);                        // Mon-Fri, as a new alarm starts
        add(21, 0, 2, 3, 4, 5, 6, 1, 7);   // the weekend instead
        add(18, 15, 2, 3, 4, 5, 6);        // once, later today
        // Three slots of three bytes, in the order the alarms were added: hour, minute, then a day
        // byte. 07 1E is 07:30 and 3E has bits 1-5 set, from the boxes 2-6 ticked by default. 41
        // has bits 0 and 6, from unticking 2-6 and ticking 1 and 7. 18:15 with every box unticked
        // gives 00.
        assertEquals("07 1E 3E 15 00 41 12 0F 00", alarms());
        // With all three slots used the add button is disabled; it is enabled again once one alarm
        // is swiped away.
        assertFalse(run.top().findViewById(R.id.act_alarm_add_bt).isEnabled());

        // Only the minute wheel is moved, so 07:30 becomes 07:45 and the slot's second byte
        // changes from 1E to 2D.
        tap(row(0).findViewById(R.id.time));
        run.top(AlarmAddActivity.class);
        pick(R.id.act_alarm_add_wv_r, 45);
        run.click(R.id.act_alarm_add_save);
        assertEquals("07 2D 3E 15 00 41 12 0F 00", alarms());

        assertEquals("Weekends ", text(row(1), R.id.alarm_days));
        // Switching the weekend alarm off empties its slot to FF FF FF and leaves the others in
        // place; switching it on again restores the same bytes.
        tap(toggle(1));
        assertEquals("07 2D 3E FF FF FF 12 0F 00", alarms());
        tap(toggle(1));
        assertEquals("07 2D 3E 15 00 41 12 0F 00", alarms());

        // Removing the first alarm moves the later slots up and leaves the last one empty.
        swipeAway(0);
        assertEquals("15 00 41 12 0F 00 FF FF FF", alarms());
        assertTrue(run.top().findViewById(R.id.act_alarm_add_bt).isEnabled());
        assertEquals(2, list().getAdapter().getCount());

        // Frames the band got before the drop are skipped, so only what arrives after the
        // reconnect is checked.
        int before = run.band.received().size();
        run.band.dropLink();
        run.idle(8);
        assertTrue(run.band.isConnected());
        String replayed = "";
        // Only frames whose first byte is 0x37 are kept; exactly one is expected, carrying the
        // current slots after that byte.
        for (byte[] frame : run.band.received().subList(before, run.band.received().size())) {
            replayed += frame[0] == 0x37 ? hex(frame) : "";
        }
        assertEquals("37 15 00 41 12 0F 00 FF FF FF", replayed);
    }

    // ---- rules ----

    @Test
    public void aOneOffAlarmPastTodayIsSavedOffAndStaysOffButOneFromAnEarlierDayMovesToTodayIfStillAhead() throws Exception {
        toAlarms();
        add(9, 0, 2, 3, 4, 5, 6);          // once, this morning
        // 09:00 is already past at the pinned 12:xx clock, and with every box unticked the alarm
        // is a one-off, so it is saved switched off.
        assertEquals("Once", text(row(0), R.id.alarm_days));
        assertFalse(toggle(0).isChecked());
        tap(toggle(0));
        assertFalse(toggle(0).isChecked());
        assertEquals(run.app.getString(R.string.act_alarm_out_time), toast());
        assertEquals("FF FF FF FF FF FF FF FF FF", alarms());

        // An alarm for 18:00 set yesterday, which went off then: the list shows it off. Switching
        // it on stores it again, with its name.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 18);
        yesterday.set(Calendar.MINUTE, 0);
        // Stored through AppRun rather than the screens. Its UTC time is yesterday 18:00, and
        // 18:00 today is still ahead of 12:xx, so switching it on is accepted.
        AlarmInfo old = new AlarmInfo((byte) 2, "Tea time", (byte) 18, (byte) 0, (byte) 0, (byte) 1, 0, (byte) 0);
        old.setUtcTime((int) (yesterday.getTimeInMillis() / 1000));
        old.setNotification("Tea");
        run.saveAlarms(old);
        // Leaving and reopening the list reloads it, so the stored alarm appears.
        run.back();
        run.click(R.id.left_fragment_clock_rlay);
        assertFalse(toggle(1).isChecked());
        tap(toggle(1));
        assertTrue(toggle(1).isChecked());
        // Only the 18:00 alarm reaches the band; the refused 09:00 one-off still holds no slot.
        assertEquals("FF FF FF 12 00 00 FF FF FF", alarms());
        List<String> names = new ArrayList<>();
        // Names are read from storage, not the list, to check that switching on kept the alarm's
        // name.
        for (AlarmInfo alarm : run.storedAlarms()) names.add(alarm.getAlarmName());
        assertTrue(names.contains("Tea time"));

        // One for 09:00 set yesterday: today's 09:00 has passed as well, so it is refused.
        yesterday.set(Calendar.HOUR_OF_DAY, 9);
        AlarmInfo morning = new AlarmInfo((byte) 3, null, (byte) 9, (byte) 0, (byte) 0, (byte) 0, 0, (byte) 0);
        morning.setUtcTime((int) (yesterday.getTimeInMillis() / 1000));
        morning.setNotification("Run");
        run.saveAlarms(morning);
        run.back();
        run.click(R.id.left_fragment_clock_rlay);
        // The third row is taken to be the 09:00 alarm; it is refused with the same toast and the
        // band's slots are unchanged.
        tap(toggle(2));
        assertFalse(toggle(2).isChecked());
        assertEquals(run.app.getString(R.string.act_alarm_out_time), toast());
        assertEquals("FF FF FF 12 00 00 FF FF FF", alarms());
    }

    @Test
    public void theListNamesTheRepeatDays() throws Exception {
        toAlarms();
        add(6, 0, 1, 7);                   // every day
        add(6, 5, 3, 4, 5, 6, 7);          // Monday and Saturday
        add(6, 10);                        // Monday to Friday
        // Ticking 1 and 7 on top of the default 2-6 sets all seven bits (7F), and the row shows
        // both labels.
        assertEquals("Weekends Weekdays", text(row(0), R.id.alarm_days));
        assertEquals("Mon Sat ", text(row(1), R.id.alarm_days));
        assertEquals("Weekdays ", text(row(2), R.id.alarm_days));
        // 06:05 has bits 1 and 6 (42), from unticking 3-6 and ticking 7; 0A is 10 minutes.
        assertEquals("06 00 7F 06 05 42 06 0A 3E", alarms());
    }

    @Test
    public void theEditScreenAsksBeforeDroppingAChangeAndItsDeleteButtonRemovesTheAlarm() throws Exception {
        toAlarms();
        add(7, 30);
        // Moving the hour wheel makes an unsaved change, so going back brings up the prompt.
        tap(row(0).findViewById(R.id.time));
        pick(R.id.act_alarm_add_wv_l, 8);
        run.click(R.id.act_alarm_add_back);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CustomDialog && prompt.isShowing());
        // The negative button keeps the edit screen open, as the next check shows; its delete
        // button then empties both the list and the band's slots.
        prompt.findViewById(R.id.custom_dialog_negative).performClick();
        run.top(AlarmAddActivity.class);
        run.click(R.id.alarm_delete_btn);
        run.top(AlarmSetActivity.class);
        assertEquals(0, list().getAdapter().getCount());
        assertEquals("FF FF FF FF FF FF FF FF FF", alarms());
    }

    // ---- driving the screens ----

    private void toAlarms() throws Exception {
        // The settings button opens the left drawer, and its clock row opens the alarm list.
        run.launch(10);
        run.click(R.id.main_setting_btn);
        run.click(R.id.left_fragment_clock_rlay);
        run.top(AlarmSetActivity.class);
    }

    private ToggleButton toggle(int position) {
        return row(position).findViewById(R.id.aram_remind_time_tbtn);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the latest toast through its custom text view; this throws if no toast has been
        // shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** Adds an alarm at this time, tapping the given day boxes on the way. */
    private void add(int hour, int minute, int... boxes) throws Exception {
        run.click(R.id.act_alarm_add_bt);
        Activity add = run.top(AlarmAddActivity.class);
        pick(R.id.act_alarm_add_wv_l, hour);
        pick(R.id.act_alarm_add_wv_r, minute);
        // Index 0 is a placeholder, so box numbers 1-7 map to alarm_cbox_1 to alarm_cbox_7. Each
        // number given taps that box once and toggles it, so a box that is ticked by default ends
        // up unticked.
        int[] ids = {0, R.id.alarm_cbox_1, R.id.alarm_cbox_2, R.id.alarm_cbox_3, R.id.alarm_cbox_4,
                R.id.alarm_cbox_5, R.id.alarm_cbox_6, R.id.alarm_cbox_7};
        for (int box : boxes) {
            ((CheckBox) add.findViewById(ids[box])).performClick();
        }
        run.click(R.id.act_alarm_add_save);
        run.top(AlarmSetActivity.class);
    }

    /** Drags the wheel a few pixels at a time until it shows this value, then lets go. */
    private void pick(int wheelId, int value) {
        pick((WheelView) run.top().findViewById(wheelId), value);
    }

    static void pick(WheelView wheel, int value) {
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // Moving the finger up (negative y) is taken to raise the shown item, and moving down to
        // lower it. The direction is fixed once, from the starting item.
        float step = wheel.getCurrentItem() < value ? -4 : 4;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move drags 4 px. The loop stops at the first move that shows the value, lifts the
        // finger there, and then checks that the up event did not move the wheel on.
        while (wheel.getCurrentItem() != value) {
            y += step;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(value, wheel.getCurrentItem());
    }

    private ListView list() {
        return run.top().findViewById(R.id.act_alarm_listview);
    }

    private View row(int position) {
        // getChildAt counts only the rows on screen, so the adapter position is made relative to
        // the first visible row.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    /** A finger's tap on this view, through the window, as the screen delivers it. */
    private void tap(View view) throws Exception {
        int[] at = new int[2];
        // Window coordinates match the decor view's own coordinates, where touch dispatches the
        // event, so it reaches whatever lies under the view's centre, as a real finger would.
        view.getLocationInWindow(at);
        touch(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
    }

    /** Swipes the row left past half its menu and taps the menu's delete item. */
    private void swipeAway(int position) throws Exception {
        View row = row(position);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        // The drag starts at 90% of the row's width and moves left by half the width, ending at
        // 40%.
        touch(at[0] + row.getWidth() * 0.9f, y, -row.getWidth() / 2f);
        // The tap lands 5 px inside the right edge, where the swipe left the row's menu open.
        touch(at[0] + row.getWidth() - 5, y, 0);
    }

    /** Down at (x, y), a move of dx in steps, up; dispatched to the top window. */
    private void touch(float x, float y, float dx) throws Exception {
        View window = run.top().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart spread dx evenly. When dx is 0 the loop is skipped and the gesture
        // is a plain tap.
        for (int i = 1; i <= 10 && dx != 0; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // The up event comes 120 ms after the down, at x + dx.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        // One idle second lets the work the gesture posted run before the test looks.
        run.idle(1);
    }

    /** The alarm slots the band holds. */
    private String alarms() {
        return hex(run.band.alarms());
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // %02X on a Byte prints its two's-complement byte, so -1 becomes FF rather than
            // FFFFFFFF. Bytes are separated by single spaces, with none at the start.
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return text.toString();
    }
}
