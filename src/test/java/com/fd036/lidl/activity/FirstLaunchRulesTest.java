/*
 * Checks, under Robolectric with a British English locale, the separate rules the first-run
 * screens rely on: blank names are refused and long ones cut, the camera avatar goes through the
 * crop screen, the BMI band and bar follow the weight, the birthday picker clamps its dates, and
 * the goal ring maps to steps, kcal and km. Four of the five tests start PersonalInfoInitActivity
 * or SetTargetInitActivity directly through AppRun, press views by id and read the results back
 * through FirstLaunchTest's static helpers text, wheel, touch and query. The birthday test instead
 * builds its picker from three bare WheelViews, with no activity.
 */
package com.fd036.lidl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.fd036.lidl.view.wheel.WheelBirthdayPicker;
import com.fd036.lidl.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

/** The rules the first-run screens rest on: name refusal, BMI bands, the birthday clamp, the goal mapping. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class FirstLaunchRulesTest {

    @Test
    public void emptyOrBlankNameIsRefusedAndANameIsCutAtFifteen() throws Exception {
        AppRun run = new AppRun();
        Activity profile = run.start(new Intent(run.app, PersonalInfoInitActivity.class), 1);
        // Next is pressed on an untouched name field, so the refusal toast must show; toast()
        // reads its text from the custom toast layout.
        run.click(R.id.act_personal_info_next_bt);
        assertEquals("Please enter your name.", toast());
        run.click(R.id.act_personal_info_name_lay); // the row puts a space in the empty field
        assertEquals(" ", FirstLaunchTest.text(profile, R.id.act_personal_info_name_et));
        // A single space still counts as no name: Next leaves the activity open and nothing is
        // written, so query finds no profile and returns null.
        run.click(R.id.act_personal_info_next_bt);
        assertFalse(profile.isFinishing());
        assertNull(FirstLaunchTest.query(run));

        // Setting twenty letters in one call comes back as the first fifteen, so the limit is
        // applied to the field as the text is set, not when Next is pressed.
        EditText name = (EditText) profile.findViewById(R.id.act_personal_info_name_et);
        name.setText("Abcdefghijklmnopqrst");
        assertEquals("Abcdefghijklmno", name.getText().toString());
    }

    @Test
    public void cameraPictureIsCroppedLikeAPickedOneAndACancelledCropKeepsTheOldAvatar() throws Exception {
        AppRun run = new AppRun();
        Activity profile = run.start(new Intent(run.app, PersonalInfoInitActivity.class), 1);
        // Tapping the avatar first asks for storage permission and only then opens the photo
        // dialog, which is why the permission is answered before the dialog is read.
        run.click(R.id.act_personal_info_head_iv);
        run.answerPermissions(true); // storage
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        run.idle(1);
        // AppRun records the intents the app sends outward in systemIntents, so the last entry is
        // the camera request the button just made.
        Intent camera = run.systemIntents.get(run.systemIntents.size() - 1);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.fd036.lidl.file/files/temp_photo.jpg", output.toString());
        // Writes a 120 x 160 PNG at the path behind the content URI, as the camera app would
        // before returning.
        try (OutputStream out = new FileOutputStream(new File(run.app.getFilesDir(), "temp_photo.jpg"))) { // as the camera
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries RESULT_OK with no data intent, so the app has to load the photo from
        // the file it named itself.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        run.idle(1);
        run.click(R.id.crop_image_save);
        Bitmap avatar = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.act_personal_info_head_iv)).getDrawable()).getBitmap();
        // Height 120 is the shorter side of the 120 x 160 shot, the same square crop that
        // FirstLaunchTest checks with a picked 300 x 200 picture.
        assertEquals(120, avatar.getHeight());

        // A second round reuses the same temp file, but this time the crop screen is cancelled and
        // the avatar must still be the bitmap from the first crop.
        run.click(R.id.act_personal_info_head_iv);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        run.idle(1);
        shadowOf(profile).receiveResult(run.systemIntents.get(run.systemIntents.size() - 1), Activity.RESULT_OK, null);
        run.idle(1);
        run.click(R.id.crop_image_cancel);
        assertEquals(avatar, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.act_personal_info_head_iv)).getDrawable()).getBitmap());
    }

    @Test
    public void bmiBarFollowsTheFourBandsOfTheChosenWeight() throws Exception {
        AppRun run = new AppRun();
        Activity profile = run.start(new Intent(run.app, PersonalInfoInitActivity.class), 1);
        // These limits are 18.5, 24 and 28 times 1.70 squared, rounded to one decimal place; for
        // example 18.5 × 2.89 = 53.465, shown as 53.5.
        assertEquals("53.5 kg", FirstLaunchTest.text(profile, R.id.personal_init_weight1)); // 170 cm
        assertEquals("69.4 kg", FirstLaunchTest.text(profile, R.id.personal_init_weight2));
        assertEquals("80.9 kg", FirstLaunchTest.text(profile, R.id.personal_init_weight3));
        // Weight 200 is a second Obese case, so the bar must keep rising inside the top band: 100
        // kg sits at 79 and 200 kg at 97.
        String[] bands = {"Underweight", "Normal", "Overweight", "Obese", "Obese"};
        int[] weights = {50, 60, 70, 100, 200};
        int[] progress = {23, 35, 51, 79, 97};
        SeekBar bar = (SeekBar) profile.findViewById(R.id.personal_init_seekbar);
        for (int i = 0; i < weights.length; i++) {
            run.click(R.id.act_personal_info_weight_tv);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The weight wheel's index is kilograms minus 20, so 50 kg is index 30.
            FirstLaunchTest.wheel(dialog, R.id.dialog_date_choice_dp1).setCurrentItem(weights[i] - 20);
            dialog.findViewById(R.id.ok_bt).performClick();
            assertEquals(bands[i], FirstLaunchTest.text(profile, R.id.personal_init_weight_standard));
            // The message names the weight, so a failing run shows which of the five steps broke.
            assertEquals(weights[i] + " kg", progress[i], bar.getProgress());
        }
    }

    @Test
    public void birthdayDayIsClampedToTheMonthAndAFutureDateGoesBackToToday() {
        WheelView year = new WheelView(RuntimeEnvironment.getApplication());
        WheelView month = new WheelView(RuntimeEnvironment.getApplication());
        WheelView day = new WheelView(RuntimeEnvironment.getApplication());
        WheelBirthdayPicker picker = new WheelBirthdayPicker(year, month, day);
        // Starts on 31 January 2000, so each later move has a day 31 that may not fit the new
        // month.
        picker.initDateTimePicker("2000", "01", "31");
        // Month index 1 is February, and because 2000 is a leap year the day 31 falls back to 29.
        month.setCurrentItem(1);
        assertEquals("2000/02/29", picker.getTime());
        // The year wheel's index is the year minus 1915; in 2001 February has 28 days, so 29
        // becomes 28.
        year.setCurrentItem(2001 - 1915);
        assertEquals("2001/02/28", picker.getTime());
        // Day index 30 in March is the 31st; moving to April (index 3) clamps it to 30.
        month.setCurrentItem(2);
        day.setCurrentItem(30);
        month.setCurrentItem(3);
        assertEquals("2001/04/30", picker.getTime());

        Calendar now = Calendar.getInstance();
        // Starting in January of the current year and then choosing 31 December gives a date after
        // today on all but the last day of the year, and either way the expected result is today's
        // date.
        picker.initDateTimePicker("" + now.get(Calendar.YEAR), "01", "01");
        day.setCurrentItem(30);
        month.setCurrentItem(11); // 31 December of this year is not yet born
        // Locale.US keeps the digits and padding in plain ASCII, matching the picker's
        // slash-separated year/month/day form.
        assertEquals(String.format(Locale.US, "%d/%02d/%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DATE)), picker.getTime());
    }

    @Test
    public void goalRingMapsItsThreeStretchesToStepsKcalAndKm() throws Exception {
        AppRun run = new AppRun();
        SetTargetInitActivity target = (SetTargetInitActivity) run.start(new Intent(run.app, SetTargetInitActivity.class), 1);
        // The ring starts on the 10,000-step goal with its kcal and km, joined by goal() into one
        // string.
        assertEquals("10,000 323 4.80", goal(target));
        View ring = target.findViewById(R.id.act_set_target_circle_seekbar);
        float[] angles = {30, 57.9f, 92.5f, 180};
        String[] goals = {"3,700 119 1.78", "6,200 200 2.98", "10,000 323 4.80", "19,800 640 9.50"};
        for (int i = 0; i < angles.length; i++) {
            double a = Math.toRadians(angles[i]);
            // Each angle becomes a touch on a circle 10 px inside the ring's edge, measured
            // clockwise from twelve o'clock: x grows with the sine and y falls with the cosine, so
            // 180 degrees lands straight below the centre.
            float r = ring.getWidth() / 2f - 10;
            FirstLaunchTest.touch(ring, (float) (ring.getWidth() / 2f + r * Math.sin(a)),
                    (float) (ring.getHeight() / 2f - r * Math.cos(a)));
            // For example, 30 degrees reads 3,700 steps, 119 kcal and 1.78 km, and 92.5 degrees
            // gets back to the starting 10,000.
            assertEquals(angles[i] + " degrees", goals[i], goal(target));
        }
    }

    private static String goal(Activity target) {
        // Joins the three readouts with single spaces, the same layout as the expected strings
        // above.
        return FirstLaunchTest.text(target, R.id.act_set_target_step_tv) + " "
                + FirstLaunchTest.text(target, R.id.act_set_target_cal_tv) + " "
                + FirstLaunchTest.text(target, R.id.act_set_target_km_tv);
    }

    private static String toast() {
        // The toast uses a custom layout from the basecomm library, so its text is read from that
        // layout's toast_tv view rather than from a plain toast message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.zenvaza.basecomm.R.id.toast_tv))
                .getText().toString();
    }
}
