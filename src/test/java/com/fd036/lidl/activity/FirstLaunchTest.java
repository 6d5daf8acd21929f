/*
 * Drives the first launch end to end through AppRun, starting from the launcher intent on a fresh
 * install: the splash, the guide with its permission and notification-access requests, the
 * permission screen, the profile, the goal, and later starts that go straight to the main screen.
 * A call to run.stop() followed by a new AppRun ends one run and starts another over the same
 * stored data, and that is how the tests check what was saved. The static helpers at the bottom
 * are shared with FirstLaunchRulesTest in the same package, so changing them changes both classes.
 */
package com.fd036.lidl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.GoalStepDB;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.info.SetGoalInfo;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.notification.NotificationExtend;
import com.fd036.lidl.notification.PushMessageUtils;
import com.fd036.lidl.utils.simplecropimage.CropImage;
import com.fd036.lidl.view.wheel.WheelView;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 1-4: the first launch, from the launcher intent on a fresh install, driven as a new user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class FirstLaunchTest {

    @Test
    public void splashGivesWayToTheGuideOnceAndToTheMainScreenLaterAndTheNotificationReopensIt() throws Exception {
        AppRun run = new AppRun();
        // launch hands back the activity shown after its wait, and here that is still the splash.
        assertTrue(run.launch(3) instanceof WelcomeActivity);
        run.idle(2);
        // Two more seconds are enough for the splash to give way to the guide, and pressing the
        // guide's Next marks it as seen.
        run.top(GuideActivity.class);
        run.click(R.id.next);

        run.stop();
        run = new AppRun();
        // The new run goes from the splash to MainActivity even though no profile was entered,
        // because the guide has already been passed once.
        run.launch(15);
        run.top(MainActivity.class);
        // Posts the ongoing steps-and-battery notification with 1234 steps and 80%; it is read
        // back by the same tag and id that MainScreenTest uses.
        PushMessageUtils.getInstance(run.app).setPushNotify(run.app, 1234, 80, NotificationExtend.STEP_AND_POWER_NOTIFICATION);
        Notification ongoing = shadowOf((NotificationManager) run.app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification("Show", 0x211);

        run.back(); // the main screen goes to the background
        // The notification's PendingIntent opens the splash, which carries the extra
        // from=NotificationExtend and then hands over to the main screen and finishes.
        ongoing.contentIntent.send();
        WelcomeActivity splash = (WelcomeActivity) run.idle(1);
        assertEquals("NotificationExtend", splash.getIntent().getStringExtra("from"));
        run.idle(1);
        run.top(MainActivity.class);
        assertTrue(splash.isDestroyed());

        run.stop(); // the notification stays after the app has gone, and starts it again
        run = new AppRun();
        // The PendingIntent kept from the stopped run still fires in the new run and starts again
        // from the splash.
        ongoing.contentIntent.send();
        assertTrue(run.idle(1) instanceof WelcomeActivity);
        run.idle(1);
        run.top(MainActivity.class);
    }

    @Test
    public void guideAsksForPermissionsAndNotificationAccessThenLeadsToTheProfile() throws Exception {
        AppRun run = new AppRun();
        GuideActivity guide = (GuideActivity) run.launch(5);
        // The guide pager has four pages, and on first start it asks for runtime permissions
        // before anything else.
        assertEquals(4, guide.guideViewPager.getAdapter().getCount());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", run.systemIntents.get(0).getAction());
        run.answerPermissions(true);
        // Only after the permissions are answered does the guide open the notification-listener
        // settings, as the second outgoing intent.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", run.systemIntents.get(1).getAction());
        guide.guideViewPager.setCurrentItem(3);
        ImageView lastDot = (ImageView) guide.dotImageView.getChildAt(3);
        // On the last page the fourth dot is drawn from the focus drawable; the shadow drawable's
        // resource id shows which drawable it was made from.
        assertEquals(R.drawable.banner_dian_focus, shadowOf(lastDot.getDrawable()).getCreatedFromResId());

        run.click(R.id.next);
        run.top(PremissInitActivity.class);
        // Leaving the guide finishes it, so Back from the permission screen cannot return to it.
        assertTrue(guide.isDestroyed());
        run.click(R.id.premiss_next_init);
        run.top(PersonalInfoInitActivity.class);
        // The first-launch flag is already set to true when the profile screen opens, before any
        // profile is saved.
        assertTrue(SharedPreferencesUtils.getSharedBooleanData(run.app, SharedPreferencesUtils.IS_FIRST_TIME_LAUNCH));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's mode
    public void profileWithAPickedAvatarIsSavedEncryptedAndReadsBackAfterARestart() throws Exception {
        AppRun run = new AppRun();
        Activity profile = toProfile(run, "Ann");
        run.click(R.id.act_personal_info_sex_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the girl row is what later reads back as gender 1.
        dialog.findViewById(R.id.dialog_sex_choice_girl_tv).performClick();
        dialog.findViewById(R.id.ok_bt).performClick();
        run.click(R.id.act_personal_info_date_tv);
        dialog = ShadowDialog.getLatestDialog();
        // The year wheel's index is the year minus 1915, the month index 4 is May and the day
        // index 20 is the 21st, so the screen shows 21/05/1990 in the en-GB order.
        wheel(dialog, R.id.dialog_date_choice_dp1).setCurrentItem(1990 - 1915);
        wheel(dialog, R.id.dialog_date_choice_dp2).setCurrentItem(4);
        wheel(dialog, R.id.dialog_date_choice_dp3).setCurrentItem(20);
        dialog.findViewById(R.id.ok_bt).performClick();
        run.click(R.id.act_personal_info_height_tv);
        dialog = ShadowDialog.getLatestDialog();
        // The height wheel's index is centimetres minus 70 and the weight wheel's is kilograms
        // minus 20; 80 kg at 185 cm gives a BMI of about 23.4, inside Normal.
        wheel(dialog, R.id.dialog_height_choice_snp).setCurrentItem(185 - 70);
        dialog.findViewById(R.id.ok_bt).performClick();
        run.click(R.id.act_personal_info_weight_tv);
        dialog = ShadowDialog.getLatestDialog();
        wheel(dialog, R.id.dialog_date_choice_dp1).setCurrentItem(80 - 20);
        dialog.findViewById(R.id.ok_bt).performClick();
        assertEquals("21/05/1990", text(profile, R.id.act_personal_info_date_tv));
        assertEquals("Normal", text(profile, R.id.personal_init_weight_standard));

        run.click(R.id.act_personal_info_head_iv);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        run.idle(1);
        Intent pick = run.systemIntents.get(run.systemIntents.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(run.app.getCacheDir(), "picked.png");
        // A solid-colour 300 x 200 picture saved as a PNG in the cache dir plays the gallery's
        // file, returned as a file Uri.
        Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        run.idle(1);
        run.top(CropImage.class);
        run.click(R.id.crop_image_save);
        // Saving the crop returns to the same profile activity instance, not a new one.
        assertTrue(run.top() == profile);

        // Next saves the profile and opens the goal screen; stopping here means the data must
        // already be on disk.
        run.click(R.id.act_personal_info_next_bt);
        run.top(SetTargetInitActivity.class);
        run.stop();

        run = new AppRun();
        run.launch(15);
        run.top(MainActivity.class);
        UseInfoData saved = query(run);
        assertEquals("Ann", saved.getUserName());
        assertEquals(1, saved.getGender());
        assertEquals("1990/05/21", saved.getUserAgeDate());
        // The height comes back as a byte, and 185 does not fit a signed byte: it is stored as
        // -71, and -71 & 0xFF gives 185 again.
        assertEquals(185, saved.getHeight() & 0xFF);
        assertEquals(80, saved.getWeight());
        Bitmap avatar = saved.getHeadImgBitmap();
        assertEquals(200, avatar.getWidth()); // the 300 x 200 picture cropped square
        assertEquals(200, avatar.getHeight());
        // Opens the user's database file directly, named after the stored USERID, to see the raw
        // stored bytes without going through UseInfoDB.
        SQLiteDatabase db = run.app.openOrCreateDatabase(
                SharedPreferencesUtils.getSharedStringData(run.app, SharedPreferencesUtils.USERID) + ".db", 0, null);
        Cursor row = db.rawQuery("SELECT userName FROM t_userInfo", null);
        row.moveToFirst();
        assertEquals(256, row.getBlob(0).length); // one RSA-2048 block, not the name
        row.close();
        db.close();
    }

    @Test
    public void chosenGoalIsSavedAndTheConnectGuideOpens() throws Exception {
        AppRun run = new AppRun();
        toProfile(run, "Bo");
        run.click(R.id.act_personal_info_next_bt);
        SetTargetInitActivity target = run.top(SetTargetInitActivity.class);
        assertEquals("10,000", text(target, R.id.act_set_target_step_tv));
        View ring = target.findViewById(R.id.act_set_target_circle_seekbar);
        // A tap at the right edge, half-way down, is 90 degrees; the default 10,000 lies slightly
        // past that point (92.5 degrees in FirstLaunchRulesTest), so the goal drops to 9,700.
        touch(ring, ring.getWidth() - 1, ring.getHeight() / 2f); // a quarter round: 90 of 360 degrees
        assertEquals("9,700", text(target, R.id.act_set_target_step_tv));
        assertEquals("313", text(target, R.id.act_set_target_cal_tv));

        run.click(R.id.act_set_target_next_bt);
        run.top(ConnectGuideActivity.class);
        final AtomicReference<SetGoalInfo> goal = new AtomicReference<>();
        // GoalStepDB answers asynchronously, so the callback only fills the reference during the
        // following run.idle(1).
        GoalStepDB.getIntance(run.app).quert(new DBListener<SetGoalInfo>() {
            public void restult(SetGoalInfo result) { goal.set(result); }
        });
        run.idle(1);
        assertEquals(9700, goal.get().getGoalSteps());
        assertEquals(313, (int) goal.get().getGoalCalorie());
    }

    /** Drives a fresh install from the launcher to the profile screen, and types the name. */
    static Activity toProfile(AppRun run, String name) throws Exception {
        // Waiting 5 seconds after launch gets past the splash to the guide, whose permission
        // request is answered before Next is pressed.
        run.launch(5);
        run.answerPermissions(true);
        run.click(R.id.next);
        run.click(R.id.premiss_next_init);
        Activity profile = run.top(PersonalInfoInitActivity.class);
        ((EditText) profile.findViewById(R.id.act_personal_info_name_et)).setText(name);
        return profile;
    }

    /**
     * Reads the profile through UseInfoDB's asynchronous query. The listener only runs during
     * run.idle(1), so the reference is read after idling, and the result is null when no profile
     * has been saved.
     */
    static UseInfoData query(AppRun run) throws Exception {
        final AtomicReference<UseInfoData> data = new AtomicReference<>();
        UseInfoDB.getInstance(run.app).quert(new DBListener<UseInfoData>() {
            public void restult(UseInfoData result) { data.set(result); }
        });
        run.idle(1);
        return data.get();
    }

    static WheelView wheel(Dialog dialog, int id) {
        return (WheelView) dialog.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and an up at the same point and the same time, a plain tap with no movement in
     * between.
     */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
