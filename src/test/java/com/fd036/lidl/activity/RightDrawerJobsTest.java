/*
 * Robolectric tests that start from a bound band with a stored profile (Ann, 165 cm, 60 kg) and
 * drive the right drawer's goal, profile, about and UV hint screens through AppRun. They check
 * what each screen shows, what it stores, and what the profile save sends to the band. The @Before
 * method writes the profile first, so every test reads it back. walkToday seeds fourteen sport
 * minutes, which the main page and the profile turn into steps and distance. Helpers read text
 * views, send a synthetic tap to the goal ring, and read the stored profile back through the
 * database listener.
 */
package com.fd036.lidl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.imp.SportAllDB;
import com.fd036.lidl.db.info.SportInfo;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.view.wheel.WheelView;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.map.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 4, 21 and 23: goal, profile, about, legal and UV hint screens, from a bound band's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class RightDrawerJobsTest {
    private AppRun run;

    @Before
    public void boundBandWithAProfile() throws Exception {
        run = new AppRun().bound();
        UseInfoData profile = new UseInfoData();
        profile.setUserName("Ann");
        profile.setUserAgeDate("1990/05/21");
        // (byte) 165 carries the bit pattern of 165, which is -91 as a signed byte; the profile
        // screen still shows 165 cm, so the stored height is read as unsigned.
        profile.setHeight((byte) 165).setWeight(60);
        profile.setGender(UseInfoData.GENDER_FEMALE);
        // The row id comes back through the listener, which setup ignores; the idle below runs
        // before any test reads the profile.
        UseInfoDB.getInstance(run.app).udapterData(profile, new DBListener<Long>() {
            public void restult(Long row) { }
        });
        run.idle(1);
    }

    @Test
    public void job4_aNewGoalShowsOnTheMainPage() throws Exception {
        // Seeds 1,400 steps for today before the main page is launched, so the page shows them
        // against the default goal.
        walkToday();
        Activity main = run.launch(10);
        // 14 minutes × 100 steps = 1,400, printed with the en-GB grouping separator.
        assertEquals("1,400", text(main, R.id.main_step));
        assertEquals(run.app.getString(R.string.main_sport_quality_note1), text(main, R.id.main_sport_quality_note));

        run.click(R.id.main_personal_btn);
        // click returns the activity that ends up on top, here the goal screen, so its views can
        // be read.
        Activity target = run.click(R.id.right_fragment_set_target);
        View ring = target.findViewById(R.id.act_set_target_circle_seekbar);
        touch(ring, ring.getWidth() / 2f + 1, 2); // at the top: the smallest goal
        assertEquals("1,000", text(target, R.id.act_set_target_step_tv));
        // Saving returns to the same main instance; with the goal now 1,000 and 1,400 steps
        // walked, the quality note changes from note1 to note5.
        run.click(R.id.act_set_target_save_ib);
        assertTrue(run.top() == main);
        assertEquals(run.app.getString(R.string.main_sport_quality_note5), text(main, R.id.main_sport_quality_note));
    }

    @Test
    public void job21_theProfileEditSavesAndSendsItAndAsksBeforeDroppingChanges() throws Exception {
        Activity main = run.launch(10);
        run.click(R.id.main_personal_btn);
        Activity profile = run.click(R.id.right_fragment_personal_info);
        assertEquals("Ann", text(profile, R.id.act_personal_info_name_et));
        run.click(R.id.act_personal_info_weight_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking wheel index 64 - 20 yields 64 kg, as the assertions below show, so the weight
        // wheel's first entry is 20.
        AlarmsTest.pick((WheelView) dialog.findViewById(R.id.dialog_date_choice_dp1), 64 - 20);
        dialog.findViewById(R.id.ok_bt).performClick();
        run.click(R.id.act_personal_info_save_ib);
        assertTrue(run.top() == main);
        // The save both stores the weight and sends it: the band's profile data carries it at
        // index 1.
        assertEquals(64, saved().getWeight());
        assertEquals(64, run.band.profile()[1]);

        run.click(R.id.main_personal_btn);
        profile = run.click(R.id.right_fragment_personal_info);
        ((EditText) profile.findViewById(R.id.act_personal_info_name_et)).setText("Anna");
        // The name was edited to Anna, so back asks first through a CustomDialog.
        run.click(R.id.act_personal_info_back_ib);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CustomDialog);
        // The negative button keeps the same profile screen instance on top.
        prompt.findViewById(R.id.custom_dialog_negative).performClick();
        run.idle(1);
        assertTrue(run.top() == profile);
        run.click(R.id.act_personal_info_back_ib);
        // The positive button leaves without saving, so the stored name stays Ann.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        run.idle(1);
        assertTrue(run.top() == main);
        assertEquals("Ann", saved().getUserName());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void theUsShowsTheDistanceHeightAndWeightInUsUnits() throws Exception {
        // Same data as the metric test: 980 m is 1071.7 yd, 165 cm is 65.0 in and 60 kg is about
        // 132 lb.
        assertEquals(Arrays.asList("1071.7 yd", "65.0 in", "132 lb", "110 lb"), distanceHeightWeightAndLowestBmiLimit());
    }

    @Test
    public void otherCountriesShowThemInMetricUnits() throws Exception {
        // 980 m is 14 minutes × 70 m; 50.4 kg equals 18.5 × 1.65 × 1.65 rounded to one decimal.
        assertEquals(Arrays.asList("980 m", "165 cm", "60 kg", "50.4 kg"), distanceHeightWeightAndLowestBmiLimit());
    }

    /** Today's distance on the main page; the height, the weight and the first BMI limit on the profile. */
    private List<String> distanceHeightWeightAndLowestBmiLimit() throws Exception {
        walkToday();
        Activity main = run.launch(10);
        // The number and its unit are separate views, joined here as they read side by side.
        String distance = text(main, R.id.main_distance) + text(main, R.id.main_distance_unit);
        run.click(R.id.main_personal_btn);
        Activity profile = run.click(R.id.right_fragment_personal_info);
        return Arrays.asList(distance, text(profile, R.id.act_personal_info_height_tv),
                text(profile, R.id.act_personal_info_weight_tv), text(profile, R.id.personal_weight1));
    }

    @Test
    public void job23_aboutShowsTheVersionAndTheLegalTextAndTheUvHintOpensByItsIntent() throws Exception {
        run.launch(10);
        run.click(R.id.main_personal_btn);
        Activity about = run.click(R.id.right_fragment_about);
        // The expected text is built from the installed package's versionName, so the check holds
        // for whatever version the build sets.
        String version = run.app.getPackageManager().getPackageInfo(run.app.getPackageName(), 0).versionName;
        assertEquals("V" + version, text(about, R.id.version_tv));
        run.click(R.id.act_about_law);
        // top(Class) checks that the legal screen is in front; its back button then returns to the
        // very same about instance.
        run.top(APPLawActivity.class);
        run.click(R.id.act_app_law_back);
        assertTrue(run.top() == about);

        // The UV hint is started directly by its intent on top of about, not through a drawer
        // entry.
        run.start(new Intent(run.app, UVTestActivity.class), 1);
        run.top(UVTestActivity.class);
        // Ticking the remind box writes IS_NEED_REMIND before the screen is closed.
        run.click(R.id.uv_test_remind_cb);
        assertTrue(SharedPreferencesUtils.getSharedBooleanData(run.app, SharedPreferencesUtils.IS_NEED_REMIND));
        run.click(R.id.uv_test_bt);
        assertTrue(run.top() == about);
    }

    // ---- rules ----

    @Test
    public void theGoalScreenAsksBeforeDroppingAChangeAndOpensOnTheSavedGoal() throws Exception {
        run.launch(10);
        run.click(R.id.main_personal_btn);
        Activity target = run.click(R.id.right_fragment_set_target);
        // With no goal saved, the screen opens on the 10,000 default.
        assertEquals("10,000", text(target, R.id.act_set_target_step_tv));
        View ring = target.findViewById(R.id.act_set_target_circle_seekbar);
        touch(ring, ring.getWidth() / 2f, ring.getHeight() - 1); // half round: 180 of 360 degrees
        // The bottom of the ring, 180 degrees, gives 19,800 steps and 640 kcal.
        assertEquals("19,800", text(target, R.id.act_set_target_step_tv));
        assertEquals("640", text(target, R.id.act_set_target_cal_tv));
        // A changed goal makes back ask; the positive button discards the change and returns to
        // main.
        run.click(R.id.act_set_target_back_ib);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CustomDialog && prompt.isShowing());
        prompt.findViewById(R.id.custom_dialog_positive).performClick();
        run.idle(1);
        run.top(MainActivity.class);

        run.click(R.id.main_personal_btn);
        target = run.click(R.id.right_fragment_set_target);
        assertEquals("10,000", text(target, R.id.act_set_target_step_tv)); // nothing was kept
        touch(ring = target.findViewById(R.id.act_set_target_circle_seekbar), ring.getWidth() / 2f, ring.getHeight() - 1);
        // This time the same half-round goal is saved, so the screen reopens on 19,800.
        run.click(R.id.act_set_target_save_ib);
        run.click(R.id.main_personal_btn);
        target = run.click(R.id.right_fragment_set_target);
        assertEquals("19,800", text(target, R.id.act_set_target_step_tv));
        run.click(R.id.act_set_target_back_ib); // unchanged: no question
        run.top(MainActivity.class);
    }

    @Test
    public void aProfileWithoutANameIsNotSaved() throws Exception {
        run.launch(10);
        run.click(R.id.main_personal_btn);
        Activity profile = run.click(R.id.right_fragment_personal_info);
        ((EditText) profile.findViewById(R.id.act_personal_info_name_et)).setText("  ");
        // A name of spaces only counts as empty: save shows the toast and the profile screen stays
        // on top.
        run.click(R.id.act_personal_info_save_ib);
        assertTrue(run.top() == profile);
        // The toast uses a custom view, so its text is read from toast_tv.
        assertEquals(run.app.getString(R.string.act_personal_info_is_null),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
        // The stored profile keeps the name written in setup.
        assertEquals("Ann", saved().getUserName());
    }

    @Test
    public void theUvHintMarksTheBandTypeInUse() throws Exception {
        // Set before the screen starts, so the screen reads it when it opens.
        SharedPreferencesUtils.setSharedBooleanData(run.app, SharedPreferencesUtils.UVSTATE_LEATHER, true);
        Activity hint = run.start(new Intent(run.app, UVTestActivity.class), 1);
        ImageView leather = hint.findViewById(R.id.uv_test_leather_iv);
        ImageView plastic = hint.findViewById(R.id.uv_test_plastic_iv);
        // Robolectric records the resource each drawable came from; leather gets point_sel and
        // plastic gets point.
        assertEquals(R.drawable.point_sel, shadowOf(leather.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.point, shadowOf(plastic.getDrawable()).getCreatedFromResId());
    }

    private UseInfoData saved() throws Exception {
        // A one-element array lets the anonymous listener hand its result out, since a captured
        // local must be effectively final.
        final UseInfoData[] found = new UseInfoData[1];
        UseInfoDB.getInstance(run.app).quert(new DBListener<UseInfoData>() {
            public void restult(UseInfoData info) { found[0] = info; }
        });
        // Idles once so the query's listener has run and filled found[0] before it is returned.
        run.idle(1);
        return found[0];
    }

    /** Fourteen minutes of 100 steps and 70 m today, as a sync stores them. */
    private void walkToday() {
        // Only hour and minute are cleared, so midnight keeps the current second; dividing by 1000
        // drops the milliseconds.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // Starts one hour before the current whole minute (/ 60 * 60 drops the seconds), but not
        // before midnight. For example, at 09:37:20 the walk runs from 08:37 through 08:50.
        int start = Math.max((int) (midnight.getTimeInMillis() / 1000), (int) (System.currentTimeMillis() / 1000) / 60 * 60 - 3600);
        List<SportInfo> walk = new ArrayList<>();
        // 14 minutes give 1,400 steps, 980 m and 560 kcal in all.
        for (int m = 0; m < 14; m++) {
            SportInfo minute = new SportInfo();
            minute.setTime(start + m * 60);
            minute.setSportType(1);
            minute.setSteps(100);
            minute.setMeters(70);
            minute.setkCalories(40);
            walk.add(minute);
        }
        // The result string is ignored; callers launch the main page only after this call.
        SportAllDB.getInstance(run.app).udpteSportSet(walk, new DBListener<String>() {
            public void restult(String done) { }
        });
    }

    private static String text(Activity activity, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass of it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, float x, float y) {
        // Down and up at the same point and time make a tap rather than a drag; both go straight
        // to the view, not through the activity's window.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
