/*
 * Shows one day's sleep record as a shareable card and hands it to a chosen messaging or social
 * app. onCreate reads the page index from the launching intent and builds the quality-note arrays.
 * init then fills the views from the sleep list held by HealthDatasManagerUtils and loads the
 * user's name, avatar and gender from UseInfoDB. Tapping a share target checks that the app is
 * installed (and, for Twitter and VK, that a network is present), swaps the share bar and back
 * button for the "share from" banner, shows a loading dialog and runs the share in an AsyncTask
 * two seconds later. A failed share restores the bar, the back button and the hidden banner, and
 * so does onResume when the user comes back.
 */
package com.fd036.lidl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.NetWorkUtils;
import com.zenvaza.map.utils.ShareSdkUtil;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.utils.DateConvertUtils;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.utils.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ShareSleepActivity extends BaseActivity {

    private TextView shareTime;
    private TextView sleepTime;
    private TextView sleepQuality;
    private TextView sleepNote;
    private TextView deepSleep;
    private TextView lightSleep;
    private TextView awakeSleep;

    private ImageView infoGender;
    private TextView infoName;
    private ImageView infoHeadIV;

    private ShareSdkUtil shareSdkUtil;

    private LinearLayout sleepContentLayout;

    private List<SleepDayInfo> sleepDayInfoList;
    /**
     * Index into sleepDayInfoList taken from the "sleepcurrentPage" extra; it stays 0 (the first
     * day) when the intent has no extras, and init treats an index past the end as having no
     * record.
     */
    private int currentPage;
    /**
     * The selected day, or null when the list is missing or empty or currentPage is past its end;
     * null makes init show today's date with all durations at zero.
     */
    private SleepDayInfo sleepDayInfo;

    /**
     * The bad, normal and nice arrays hold 6, 6 and 4 strings; the Random bounds in init must stay
     * equal to these lengths or an index can run past the end.
     */
    private String[] sleepBadNote = null;
    private String[] sleepNormalNote = null;
    private String[] sleepNiceNote = null;

    /**
     * sleepShare, shareFrom and sleepBack are always toggled together: the banner is shown while a
     * share is pending and the bar and back button are shown otherwise.
     */
    private View sleepShare;

    private View shareFrom;

    /**
     * This is the same view whose click is handled by the act_personal_info_back case, so hiding
     * it also removes the way back during a pending share.
     */
    private View sleepBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail_sleep_share);

        // getExtras can be null when the activity is started without extras, and getInt returns 0
        // for a missing key, so both cases select the first day.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentPage = bundle.getInt("sleepcurrentPage");
        }
        // The note arrays must be filled before init runs, because init indexes them to pick the
        // quality text.
        sleepBadNote = new String[]{getResources().getString(R.string.main_sleep_quality_note_bad1),
                getResources().getString(R.string.main_sleep_quality_note_bad2),
                getResources().getString(R.string.main_sleep_quality_note_bad3),
                getResources().getString(R.string.main_sleep_quality_note_bad4),
                getResources().getString(R.string.main_sleep_quality_note_bad5),
                getResources().getString(R.string.main_sleep_quality_note_bad6)};
        sleepNormalNote = new String[]{getResources().getString(R.string.main_sleep_quality_note_normal1),
                getResources().getString(R.string.main_sleep_quality_note_normal2),
                getResources().getString(R.string.main_sleep_quality_note_normal3),
                getResources().getString(R.string.main_sleep_quality_note_normal4),
                getResources().getString(R.string.main_sleep_quality_note_normal5),
                getResources().getString(R.string.main_sleep_quality_note_normal6)};
        sleepNiceNote = new String[]{getResources().getString(R.string.main_sleep_quality_note_nice1),
                getResources().getString(R.string.main_sleep_quality_note_nice2),
                getResources().getString(R.string.main_sleep_quality_note_nice3),
                getResources().getString(R.string.main_sleep_quality_note_nice4),};
        init();
        hideForCountry();
    }

    /**
     * Outside overseas mode, hides the WhatsApp, Facebook, Line and Twitter icons and labels;
     * WeChat and VK are left visible in both modes.
     */
    private void hideForCountry() {
        if (!Config.isOverseasMode) {
            findViewById(R.id.share_sleep_whatsapp).setVisibility(View.GONE);
            findViewById(R.id.share_sleep_whatsapp_tv).setVisibility(View.GONE);
            findViewById(R.id.share_sleep_facebook).setVisibility(View.GONE);
            findViewById(R.id.share_sleep_facebook_tv).setVisibility(View.GONE);
            findViewById(R.id.share_sleep_line).setVisibility(View.GONE);
            findViewById(R.id.share_sleep_line_tv).setVisibility(View.GONE);
            findViewById(R.id.share_sleep_twitter).setVisibility(View.GONE);
            findViewById(R.id.share_sleep_twitter_tv).setVisibility(View.GONE);
        }
    }

    /**
     * Each share target has an icon and a label that fall into the same case. Every share case
     * follows the same path: check that the package is installed, switch the banner in, show the
     * loading dialog, then post sharePictureBySystemWay with a 2000 ms delay. When the app is
     * missing, only a toast is shown and no view changes.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.act_personal_info_back:
                finish();
                break;
            case R.id.share_sleep_wechat:
            case R.id.share_sleep_wechat_tv:
                if (Utils.isApkInstalled(this, "com.tencent.mm")) {
                    // The visibility changes come before the delay, so when startShare runs the
                    // screen already shows the banner and hides the share bar and back button.
                    shareFrom.setVisibility(View.VISIBLE);
                    sleepShare.setVisibility(View.GONE);
                    sleepBack.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this,
                            getResources().getString(R.string.loading), true);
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
            case R.id.share_sleep_whatsapp:
            case R.id.share_sleep_whatsapp_tv:
                if (Utils.isApkInstalled(this, "com.whatsapp")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    sleepShare.setVisibility(View.GONE);
                    sleepBack.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this,
                            getResources().getString(R.string.loading), true);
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
            case R.id.share_sleep_facebook:
            case R.id.share_sleep_facebook_tv:
                // Either Facebook package passes the check; the delayed runnable checks again and
                // prefers com.facebook.katana, using the lite package only when katana is absent.
                if (Utils.isApkInstalled(this, "com.facebook.katana") || Utils.isApkInstalled(this, "com.facebook.lite")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    sleepShare.setVisibility(View.GONE);
                    sleepBack.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this,
                            getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.isApkInstalled(ShareSleepActivity.this, "com.facebook.katana")) {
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
            case R.id.share_sleep_line:
            case R.id.share_sleep_line_tv:
                if (Utils.isApkInstalled(this, "jp.naver.line.android")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    sleepShare.setVisibility(View.GONE);
                    sleepBack.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this,
                            getResources().getString(R.string.loading), true);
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
            case R.id.share_sleep_twitter:
            case R.id.share_sleep_twitter_tv:
                if (Utils.isApkInstalled(this, "com.twitter.android")) {
                    // Twitter and VK check the network only after the install check passes;
                    // without a network they show the network-invalid toast and leave the views
                    // unchanged.
                    if (NetWorkUtils.checkNetState(this)) {
                        shareFrom.setVisibility(View.VISIBLE);
                        sleepShare.setVisibility(View.GONE);
                        sleepBack.setVisibility(View.GONE);
                        AW600CustomeDialog.getInstance().showToastDialog(this,
                                getResources().getString(R.string.loading), true);
                        baseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sharePictureBySystemWay("com.twitter.android");
                            }
                        }, 2000);
                    } else {
                        CustomeToast.createToastConfig().showToast(this,
                                getString(R.string.act_upgrade_network_invalid));
                    }
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.twitter_show));
                }
                break;
            case R.id.share_sleep_vk:
            case R.id.share_sleep_vk_tv:
                if (Utils.isApkInstalled(this, "com.vkontakte.android")) {
                    if (NetWorkUtils.checkNetState(this)) {
                        shareFrom.setVisibility(View.VISIBLE);
                        sleepShare.setVisibility(View.GONE);
                        sleepBack.setVisibility(View.GONE);
                        AW600CustomeDialog.getInstance().showToastDialog(this,
                                getResources().getString(R.string.loading), true);
                        baseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sharePictureBySystemWay("com.vkontakte.android");
                            }
                        }, 2000);
                    } else {
                        CustomeToast.createToastConfig().showToast(this,
                                getString(R.string.act_upgrade_network_invalid));
                    }
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.vk_show));
                }
                break;
        }
    }

    /**
     * startShare runs in doInBackground, so the activity is held until the task ends. Any
     * exception from it is logged, and onPostExecute still closes the loading dialog. After a failed
     * share it restores the share bar and back button and tells the user.
     */
    @SuppressLint("StaticFieldLeak")
    private void sharePictureBySystemWay(final String sharePakeageName) {

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
            }

            @SuppressLint("WrongThread")
            @Override
            protected Object doInBackground(Void... params) {

                try {
                    // A true result from startShare maps to null, which onPostExecute treats as
                    // success; false maps to Boolean.FALSE and an exception is returned as the
                    // result, so every non-null value counts as a failure. The layout height is
                    // read on the background thread, which is why the WrongThread check is
                    // suppressed.
                    return shareSdkUtil.startShare(sleepContentLayout.getHeight(), "share.png", sharePakeageName) ? null : Boolean.FALSE;
                } catch (Exception e) {
                    Log.e("ShareSleepActivity", "Sharing to " + sharePakeageName + " failed", e);
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                AW600CustomeDialog.getInstance().closeToastDialog();
                // On success the banner stays up and the bar stays hidden until onResume resets
                // them when the user returns from the target app.
                if (result != null) {
                    shareFrom.setVisibility(View.GONE);
                    sleepBack.setVisibility(View.VISIBLE);
                    sleepShare.setVisibility(View.VISIBLE);
                    CustomeToast.createToastConfig().showToast(ShareSleepActivity.this, getString(R.string.share_failed));
                }
            }
        }.execute();
    }

    /**
     * Builds today's date as year, month and day with the 年, 月 and 日 suffixes; Calendar.MONTH
     * counts from zero, so 1 is added, and a MONTH value of 0 becomes "1月".
     */
    public String getTimeByCalendar() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月"
                + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    private void init() {

        shareTime = (TextView) findViewById(R.id.share_time_txt);
        sleepTime = (TextView) findViewById(R.id.share_sleep_time_txt);
        sleepQuality = (TextView) findViewById(R.id.share_sleep_quality);
        deepSleep = (TextView) findViewById(R.id.share_sleep_deep_time_txt);
        lightSleep = (TextView) findViewById(R.id.share_sleep_light_time_txt);
        awakeSleep = (TextView) findViewById(R.id.share_sleep_awake_time_txt);
        sleepNote = (TextView) findViewById(R.id.share_sleep_note);
        infoName = (TextView) findViewById(R.id.act_personal_info_name_et);

        infoGender = (ImageView) findViewById(R.id.act_info_gender);

        infoHeadIV = (ImageView) findViewById(R.id.act_personal_info_head_iv);
        // The list comes from a shared singleton and is read here only once, so data added later
        // does not appear until the activity is created again.
        sleepDayInfoList = HealthDatasManagerUtils.getInstance().getSleepDayInfoList();

        // With three entries, a currentPage of 3 fails the check 3 > 2 and selects no record,
        // while 0 to 2 select an entry. A negative index is not caught by this check.
        if (sleepDayInfoList == null || sleepDayInfoList.size() == 0
                || currentPage > sleepDayInfoList.size() - 1) {
            sleepDayInfo = null;
        } else {
            sleepDayInfo = sleepDayInfoList.get(currentPage);
        }

        String currentTimeStr = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "HH");
        int currentTimeHour = Integer.valueOf(currentTimeStr);

        if (sleepDayInfo != null) {
            // getTime holds the day as a yyyyMMdd number; appending an empty string turns it into
            // text, which convertUserToUTCMill parses into milliseconds for the date header.
            shareTime.setText(TextSpannableUtils.CreateDetailViewDateStringForm(
                    this,
                    DateConvertUtils.convertUserToUTCMill(sleepDayInfo.getTime() + "", "yyyyMMdd")));
            deepSleep.setText(TextSpannableUtils.CreateMainDeepSleepValueForm(this, sleepDayInfo.getDeepDuration()));
            lightSleep.setText(TextSpannableUtils.CreateMainLightSleepValueForm(this, sleepDayInfo.getLightDuration()));
            awakeSleep.setText(TextSpannableUtils.CreateMainSoberSleepValueForm(this, sleepDayInfo.getAwakeTime()));

            sleepTime.setText(TextSpannableUtils.CreateMainSleepCircleValueForm(this, sleepDayInfo.getDaySleeps()));
            // A day total of zero shows the generic quality note and hides the quality line
            // instead of grading an empty night.
            if (sleepDayInfo.getDaySleeps() != 0) {
                sleepQuality.setVisibility(View.VISIBLE);
                sleepNote.setText(FoodAndSleepQualityNoteUtils.getSleepQualityNote(this, sleepDayInfo.getDeepDuration(),
                        sleepDayInfo.getDaySleeps()));
                String sleepStrQuality = FoodAndSleepQualityNoteUtils.getSleepQuality(ShareSleepActivity.this,
                        sleepDayInfo.getDeepDuration(), sleepDayInfo.getDaySleeps());

                // getSleepQuality returns one of three resource labels, which are compared as
                // strings to choose an array; if it matches none of them, the quality line stays
                // visible with whatever text the layout gives it.
                if (sleepStrQuality.equals(getResources().getString(R.string.sleep_quality_bad))) {
                    int noteIndex = new Random().nextInt(6);
                    sleepQuality.setText(sleepBadNote[noteIndex]);
                } else if (sleepStrQuality.equals(getResources().getString(R.string.sleep_quality_normal))) {
                    int noteIndex = new Random().nextInt(6);
                    sleepQuality.setText(sleepNormalNote[noteIndex]);
                } else if (sleepStrQuality.equals(getResources().getString(R.string.sleep_quality_nice))) {
                    int noteIndex = new Random().nextInt(4);
                    sleepQuality.setText(sleepNiceNote[noteIndex]);
                }

            } else {
                sleepNote.setText(R.string.main_sleep_quality_note);
                sleepQuality.setVisibility(View.GONE);
            }

        } else {
            // With no record, the card shows today's date, zeros for every duration and the
            // generic note.
            sleepNote.setText(R.string.main_sleep_quality_note);
            shareTime.setText(TextSpannableUtils.CreateDetailViewDateStringForm(this, System.currentTimeMillis()));
            deepSleep.setText(TextSpannableUtils.CreateMainDeepSleepValueForm(this, 0));
            lightSleep.setText(TextSpannableUtils.CreateMainLightSleepValueForm(this, 0));
            awakeSleep.setText(TextSpannableUtils.CreateMainSoberSleepValueForm(this, 0));
            sleepTime.setText(TextSpannableUtils.CreateMainSleepCircleValueForm(this, 0));
            sleepQuality.setVisibility(View.GONE);
        }

        // The share helper and the three toggled views are only assigned here, at the end of init,
        // so onViewClick and onResume rely on onCreate having run init first.
        shareSdkUtil = ShareSdkUtil.getInstance(this);

        sleepContentLayout = (LinearLayout) findViewById(R.id.share_sleep_content_lly);
        shareFrom = findViewById(R.id.sleep_share_from);
        sleepShare = findViewById(R.id.sleep_share);
        sleepBack = findViewById(R.id.act_personal_info_back);

        // The result of the user query may be null, in which case the name, avatar and gender keep
        // their layout defaults. A null head bitmap keeps only the default avatar, while the name
        // and gender are still set.
        UseInfoDB.getInstance(this).quert(new DBListener<UseInfoData>() {

            @Override
            public void restult(UseInfoData data) {
                if (data != null) {
                    if (data.getHeadImgBitmap() != null) {
                        infoHeadIV.setImageBitmap(data.getHeadImgBitmap());
                    }
                    infoName.setText(data.getUserName());

                    // Gender 0 selects the man icon and 1 the woman icon; any other value falls
                    // through to the "other" icon.
                    if (data.getGender() == 0) {
                        infoGender.setImageResource(R.drawable.share_sport_man);
                    } else if (data.getGender() == 1) {
                        infoGender.setImageResource(R.drawable.share_sport_woman);
                    } else {
                        infoGender.setImageResource(R.drawable.share_sport_other);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the share UI each time the activity comes to the front, including on return from
        // a successful share, which does not restore these views itself.
        shareFrom.setVisibility(View.GONE);
        sleepBack.setVisibility(View.VISIBLE);
        sleepShare.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity directly, just like the on-screen back button, and no
        // other key is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
