/*
 * Shows one day's activity summary and lets the user send a picture of it to a chosen messaging or
 * social app. onCreate reads the requested day index, picks a random note and the locale country,
 * then init fills the views from the shared day list and fills the profile area from a database
 * callback. A share click checks that the target package is installed, and for two targets that
 * the network is up. It then hides the share bar and back button, shows the "from" view and a
 * loading dialog, and after 2000 ms sharePictureBySystemWay runs the share on a background task.
 * onResume puts the share bar and back button back.
 */
package com.fd036.lidl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.basecomm.util.NetWorkUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.map.utils.ShareSdkUtil;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.utils.CustomeToast;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ShareSportActivity extends BaseActivity {

    private TextView shareStep;
    private TextView stepTime;
    private TextView stepNote;
    private TextView qualityTofood;
    private TextView shareCurCal;
    private TextView shareCurDistance;
    private TextView shareCurTime;
    private TextView stepFinish;
    private TextView infoName;
    private ImageView infoGender;
    private ImageView infoHeadIV;
    /**
     * Shown only while a share is running; onResume and a failed share hide it again.
     */
    private View shareFrom;
    /**
     * The share bar and the back button; each share click hides both, and onResume or a failed
     * share shows them again.
     */
    private View sportShare;
    private View sportBack;
    private List<SportDayInfo> sportDayInfoList;
    private SportDayInfo dayInfo;
    /**
     * Index into the day list from HealthDatasManagerUtils; it defaults to 0, the first entry,
     * when no extra is passed.
     */
    private int currentPage = 0;
    private String country;
    private LinearLayout sportContentLayout;
    private ShareSdkUtil shareSdkUtil;
    private TextView shareSportNote;
    /**
     * Built in onCreate and indexed by noteIndex in init, so its length must stay equal to the
     * bound passed to nextInt.
     */
    private String[] sportNote = null;
    private int noteIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail_sport_share);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            currentPage = bundle.getInt("currentPage");
        }
        // nextInt(8) yields 0 to 7, one value per entry of sportNote below; adding or removing a
        // note string needs this bound changed too.
        noteIndex = new Random().nextInt(8);
        sportNote = new String[]{
                getResources().getString(R.string.sport_note),
                getResources().getString(R.string.sport_note1),
                getResources().getString(R.string.sport_note2),
                getResources().getString(R.string.sport_note3),
                getResources().getString(R.string.sport_note4),
                getResources().getString(R.string.sport_note5),
                getResources().getString(R.string.sport_note6),
                getResources().getString(R.string.sport_note7)
        };
        // Only the country code is kept; init compares it case-insensitively with "us" to choose
        // yard and mile values for distance.
        country = Locale.getDefault().getCountry();
        // init() reads sportNote, noteIndex and country, so all three must be set first.
        // hideForCountry() looks up the share views and so runs after the layout is set.
        init();
        hideForCountry();
    }
    /**
     * Despite the name, this tests Config.isOverseasMode, not the locale; when that flag is false
     * it hides four of the six share targets, each with its label, and leaves the other two
     * visible.
     */
    public void hideForCountry() {
        if (!Config.isOverseasMode) {
            findViewById(R.id.share_sport_whatsapp).setVisibility(View.GONE);
            findViewById(R.id.share_sport_whatsapp_tv).setVisibility(View.GONE);

            findViewById(R.id.share_sport_facebook).setVisibility(View.GONE);
            findViewById(R.id.share_sport_facebook_tv).setVisibility(View.GONE);

            findViewById(R.id.share_sport_line).setVisibility(View.GONE);
            findViewById(R.id.share_sport_line_tv).setVisibility(View.GONE);

            findViewById(R.id.share_sport_twitter).setVisibility(View.GONE);
            findViewById(R.id.share_sport_twitter_tv).setVisibility(View.GONE);
        }
    }

    /**
     * The icon and its text label share one case per target, so either view starts the same share.
     * Every target follows the same steps: check the package, swap the share bar for the "from"
     * view, open the loading dialog, then call sharePictureBySystemWay after 2000 ms on
     * baseHandler. When the package is missing, a target-specific toast is shown and nothing else
     * changes.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.act_personal_info_back: {
                finish();
                break;
            }
            case R.id.share_sport_facebook:
            case R.id.share_sport_facebook_tv: {
                // Either of two packages is accepted here; the delayed runnable checks again and
                // prefers the first, falling back to the second.
                if (Utils.isApkInstalled(this, "com.facebook.katana") || Utils.isApkInstalled(this, "com.facebook.lite")) {
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (Utils.isApkInstalled(ShareSportActivity.this, "com.facebook.katana")) {
                                sharePictureBySystemWay("com.facebook.katana");
                            } else {
                                sharePictureBySystemWay("com.facebook.lite");
                            }
                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.facebook_show));
                }
                break;
            }
            case R.id.share_sport_twitter:
            case R.id.share_sport_twitter_tv: {
                if (Utils.isApkInstalled(this, "com.twitter.android")) {
                    // Only this target and the one below check the network before sharing; the
                    // others go ahead without checking.
                    if (NetWorkUtils.checkNetState(this)) {
                        sportShare.setVisibility(View.GONE);
                        sportBack.setVisibility(View.GONE);
                        shareFrom.setVisibility(View.VISIBLE);
                        AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                        baseHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                sharePictureBySystemWay("com.twitter.android");
                            }
                        }, 2000);
                    } else {
                        CustomeToast.createToastConfig().showToast(this, getString(R.string.act_upgrade_network_invalid));
                    }
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.twitter_show));
                }
                break;
            }
            case R.id.share_sport_whatsapp:
            case R.id.share_sport_whatsapp_tv: {
                if (Utils.isApkInstalled(this, "com.whatsapp")) {
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            sharePictureBySystemWay("com.whatsapp");
                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.whatsapp_show));
                }
                break;
            }
            case R.id.share_sport_wechat:
            case R.id.share_sport_wechat_tv: {
                if (Utils.isApkInstalled(this, "com.tencent.mm")) {
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            sharePictureBySystemWay("com.tencent.mm");
                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.weixin_show));
                }
                break;
            }
            case R.id.share_sport_line:
            case R.id.share_sport_line_tv: {
                if (Utils.isApkInstalled(this, "jp.naver.line.android")) {
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            sharePictureBySystemWay("jp.naver.line.android");
                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.line_show));
                }
                break;
            }
            case R.id.share_sport_vk:
            case R.id.share_sport_vk_tv: {
                if (Utils.isApkInstalled(this, "com.vkontakte.android")) {
                    if (NetWorkUtils.checkNetState(this)) {
                        sportShare.setVisibility(View.GONE);
                        sportBack.setVisibility(View.GONE);
                        shareFrom.setVisibility(View.VISIBLE);
                        AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                        baseHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                sharePictureBySystemWay("com.vkontakte.android");
                            }
                        }, 2000);
                    } else {
                        CustomeToast.createToastConfig().showToast(this, getString(R.string.act_upgrade_network_invalid));
                    }
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.vk_show));
                }
                break;
            }
        }
    }

    /**
     * Runs the share off the main thread. onPostExecute still closes the loading dialog opened by
     * the click handler. After a failed share it restores the share bar and back button and tells
     * the user.
     */
    @SuppressLint("StaticFieldLeak")
    private void sharePictureBySystemWay(final String sharePakeageName) {
        // The result encodes the outcome: null means startShare returned true, Boolean.FALSE means
        // it returned false, and an Exception means it threw. onPostExecute treats any non-null
        // value as a failure.
        new AsyncTask<Void, Void, Object>() {

            @SuppressLint("WrongThread")
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The content layout's current height is passed with the file name and the
                    // target package; the WrongThread suppression above covers reading a view from
                    // this background thread.
                    return shareSdkUtil.startShare(sportContentLayout.getHeight(), "share.png", sharePakeageName) ? null : Boolean.FALSE;
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The dialog is closed on success and failure alike. On success the share bar
                // stays hidden until onResume runs again.
                AW600CustomeDialog.getInstance().closeToastDialog();
                if (result != null) {
                    shareFrom.setVisibility(View.GONE);
                    sportShare.setVisibility(View.VISIBLE);
                    sportBack.setVisibility(View.VISIBLE);
                    CustomeToast.createToastConfig().showToast(ShareSportActivity.this, getString(R.string.share_failed));
                }
            }

            @Override
            protected void onPreExecute() {
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the normal screen when the user returns from the target app after a share that
        // did not report a failure. This relies on init having assigned these views during
        // onCreate.
        sportShare.setVisibility(View.VISIBLE);
        sportBack.setVisibility(View.VISIBLE);
        shareFrom.setVisibility(View.GONE);
        // Keeps the soft keyboard hidden whenever the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added; for example, a value of 2 is shown as 3. The
     * three numbers are joined with the escaped separator characters and no padding, so
     * single-digit months and days stay one digit.
     */
    public String getTimeByCalendar() {
        String result;
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DATE);
        result = year + "\u5e74" + month + "\u6708" + day + "\u65e5";
        return result;
    }

    /**
     * Must run after setContentView and after sportNote, noteIndex and country are set. The fields
     * used by the share flow and by onResume are assigned near the end of this method.
     */
    public void init() {
        shareStep = findViewById(R.id.share_sport_step);
        shareSportNote = findViewById(R.id.share_sport_other_login);
        shareSportNote.setText(sportNote[noteIndex]);
        // Locale.US symbols force '.' as the decimal separator whatever the device locale; "0.0"
        // keeps exactly one decimal.
        DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        stepTime = findViewById(R.id.step_time_txt);
        stepNote = findViewById(R.id.step_note_txt);
        qualityTofood = findViewById(R.id.quality_to_food_txt);
        shareCurCal = findViewById(R.id.share_cur_cal_txt);
        shareCurDistance = findViewById(R.id.share_cur_distance_txt);
        shareCurTime = findViewById(R.id.share_cur_time_txt);
        stepFinish = findViewById(R.id.step_finish);
        infoName = findViewById(R.id.act_personal_info_name_et);
        infoGender = findViewById(R.id.act_info_gender);
        infoHeadIV = findViewById(R.id.act_personal_info_head_iv);

        sportDayInfoList = HealthDatasManagerUtils.getInstance().getSportDayInfoList();


        // A null or empty list, or an index past the last entry, leads to the placeholder branch
        // below, which shows zeros and today's date instead of throwing.
        if ((sportDayInfoList == null) || (sportDayInfoList.size() == 0) || currentPage > sportDayInfoList.size() - 1) {
            dayInfo = null;
        } else {
            dayInfo = sportDayInfoList.get(currentPage);
        }
        if (dayInfo != null) {
            int curentSteps = dayInfo.getDay_steps();
            // Calories are stored in tenths; for example, a stored 1234 becomes 123.4 and is shown
            // as "123.4" by the "0.0" format.
            float totalCal = dayInfo.getDay_kCalories() / 10f;
            // The day's time is a yyyyMMdd number; it is turned into a string, then into
            // milliseconds for the date text.
            stepTime.setText(TextSpannableUtils.CreateDetailViewDateStringForm(this, DateConvertUtils.convertUserToUTCMill(dayInfo.getTime() + "", "yyyyMMdd")));
            stepNote.setText(curentSteps + "");
            // Counts of 0 or 1 use the step1 string and larger counts use step; the placeholder
            // branch also uses step1 for its zero.
            if (curentSteps > 1) {
                shareStep.setText(getString(R.string.step));
            } else {
                shareStep.setText(getString(R.string.step1));
            }
            shareCurCal.setText(TextSpannableUtils.createDetailSportValueForm(this, decimalFormat.format(dayInfo.getDay_kCalories() / 10f), getString(R.string.share_cur_cal)));
            DecimalFormat decimalFormat2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            SharedPreferencesUtils.getSharedIntData(this, SharedPreferencesUtils.SPORT_TARGET_STEP);
            // With zero calories the food comparison line is hidden; otherwise the calorie value
            // in kcal is turned into a food note.
            if (totalCal == 0) {
                qualityTofood.setVisibility(View.GONE);
            } else {
                qualityTofood.setVisibility(View.VISIBLE);
                qualityTofood.setText(FoodAndSleepQualityNoteUtils.covertFoodFromKcal(this, totalCal));
            }
            // Distance is in meters. Below 1000 it is shown as whole meters, or converted by mToYd
            // when the country is "us". From 1000 up it is divided by 1000, so 2500 m becomes 2.5,
            // shown as "2.50" by the "0.00" format, or converted by kmToMile for "us".
            int totalDistance = dayInfo.getDay_meters();
            if (totalDistance < 1000) {
                if (country.equalsIgnoreCase("us")) {
                    shareCurDistance.setText(TextSpannableUtils.createDetailSportValueForm(this, ConvertUtils.mToYd(totalDistance) + "", getString(R.string.unit_m)));
                } else {
                    shareCurDistance.setText(TextSpannableUtils.createDetailSportValueForm(this, totalDistance + "", getString(R.string.unit_m)));
                }
            } else {
                if (country.equalsIgnoreCase("us")) {
                    shareCurDistance.setText(TextSpannableUtils.createDetailSportValueForm(this, ConvertUtils.kmToMile((float) totalDistance / 1000), getString(R.string.unit_km)));
                } else {
                    shareCurDistance.setText(TextSpannableUtils.createDetailSportValueForm(this, decimalFormat2.format((float) totalDistance / 1000), getString(R.string.unit_km)));
                }
            }
            // Active time is the sum of the bike, run and step durations and is handed to the
            // formatter as a single value.
            int sportTime = dayInfo.getBike_duration() + dayInfo.getRun_duration() + dayInfo.getStep_duration();
            shareCurTime.setText(TextSpannableUtils.CreateMainSportValueForm(this, sportTime));
        } else {
            // The placeholder uses the current time for the date and zero for every value, and
            // also sets the finish text to "0%", which the data branch does not set.
            stepTime.setText(TextSpannableUtils.CreateDetailViewDateStringForm(this, System.currentTimeMillis()));
            stepNote.setText("0");
            shareStep.setText(getString(R.string.step1));
            stepFinish.setText(getString(R.string.step_finish) + "0%");
            qualityTofood.setVisibility(View.GONE);
            shareCurCal.setText(TextSpannableUtils.createDetailSportValueForm(this, 0 + "", getString(R.string.share_cur_cal)));
            shareCurDistance.setText(TextSpannableUtils.createDetailSportValueForm(this, 0 + "", getString(R.string.unit_m)));
            shareCurTime.setText(TextSpannableUtils.CreateMainSportValueForm(this, 0));
        }
        shareSdkUtil = ShareSdkUtil.getInstance(this);
        sportContentLayout = findViewById(R.id.share_sport_content_lly);
        shareFrom = findViewById(R.id.sport_share_from);
        sportShare = findViewById(R.id.sport_share);
        sportBack = findViewById(R.id.act_personal_info_back);
        // Profile views are filled in the listener rather than inline. A null model leaves the
        // name, picture and gender views as the layout defines them, and a null head bitmap keeps
        // the default picture.
        UseInfoDB.getInstance(this).quert(new DBListener<UseInfoData>() {

            @Override
            public void restult(UseInfoData model) {
                if (model != null) {
                    if (model.getHeadImgBitmap() != null) {
                        infoHeadIV.setImageBitmap(model.getHeadImgBitmap());
                    }
                    infoName.setText(model.getUserName());
                    // Gender 0 and 1 choose their own icons; any other value uses the third icon.
                    if (model.getGender() == 0) {
                        infoGender.setImageResource(R.drawable.share_sport_man);
                    } else if (model.getGender() == 1) {
                        infoGender.setImageResource(R.drawable.share_sport_woman);
                    } else {
                        infoGender.setImageResource(R.drawable.share_sport_other);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity at once and consumes the key; all other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
