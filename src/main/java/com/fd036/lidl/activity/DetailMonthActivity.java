/*
 * Shows a month-by-month history of sport and sleep data. initData loads monthly records from
 * HealthDatasManagerUtils, sorts them, and builds two lists aligned by index, with one entry per
 * month from the earliest recorded month through the current month; months without records get
 * blank entries. currentMonth indexes both lists. The previous and next buttons move it, and
 * showView redraws the sport chart, the averages and the sleep chart for that month, picking steps
 * or calories by isStepView and total, walk or run lists by type. The share icon first checks
 * storage permissions, then opens a bottom dialog of target apps. Picking a target reveals
 * shareFrom, hides the icon and, after a delay, hands monthLayout's height to
 * ShareSdkUtil.startShare in an AsyncTask; onResume and the task's failure path restore both
 * views.
 */
package com.fd036.lidl.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.basecomm.util.NetWorkUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.map.utils.ShareSdkUtil;
import com.fd036.lidl.R;
import com.fd036.lidl.db.info.SleepMonthInfo;
import com.fd036.lidl.db.info.SportMonthInfo;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.utils.Utils;
import com.fd036.lidl.view.SleepMonthChartView;
import com.fd036.lidl.view.SportMonthChartView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 详细月的界面
 */
public class DetailMonthActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "DetailMonthActivity";
    /**
     * Only its height is used, and it is read in the background share task and passed to
     * startShare.
     */
    private LinearLayout monthLayout;
    SportMonthChartView sportMonthChartView;
    SleepMonthChartView sleepMonthChartView;

    /**
     * Both lists are filled together in initData and have the same size, one entry per calendar
     * month in ascending order, so a single currentMonth index addresses the sport and sleep entry
     * for the same month. They stay null when neither source has data or the month range is not
     * built.
     */
    List<SportMonthInfo>  mMonthSportDates;
    List<SleepMonthInfo>  mMonthSleepDatas;
    TextView              kcalTextView;
    TextView        stepTextView;
    ImageView       runImageView;
    ImageView       walkImageView;
    TextView        sportMonthUnit;
    TextView dateTextView;
    String currentMonthStr;
    TextView aveNumberTextView;
    TextView aveSleepTimeTextView;
    int currentMonth = 0;   //当前显示月份在月份列表中的下标
    /**
     * Equals the list size once initData has built the lists, and stays 0 otherwise; next-month
     * navigation stops at monthCount - 1.
     */
    int monthCount = 0;
    boolean isStepView = true;  //为true是步数,为false是卡路里
    int type = 2;        //1 -- 全部    2 -- 行走    3 -- 跑步
    /**
     * The switch statements compare type against these three values; any other value falls to
     * their default branch, which draws the total lists.
     */
    final int TOTAL_TYPE = 1;
    final int WALK_TYPE = 2;
    final int RUN_TYPE = 3;
    /**
     * Holds the displayed month and is passed to both charts. Every month change resets it from
     * the yyyyMM time of the list entry being shown.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Both targets are overwritten in onCreate from shared preferences before any chart is drawn,
     * so these initial values only matter before that read.
     */
    int stepTarget  = 10000;
    int kcalTarget = 324;
    /**
     * Calorie averages are divided by 10 and printed with one decimal. The US symbols keep the
     * separator a dot whatever the device locale, so a stored 1234 is shown as 123.4.
     */
    DecimalFormat dfDecimalFormat  = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    ImageView       monthShare;

    /**
     * Hidden during normal viewing. It is made visible only while a share is running, and onResume
     * or a failed share hides it again.
     */
    private View shareFrom;

    private ShareSdkUtil shareSdkUtil;
    private ImageView shareMonthWechat;

    private ImageView shareMonthFacebook;

    private ImageView shareMonthWhatsapp;

    private Button monthShareDialogCancel;
    /**
     * Created in showShareDialog. The share branches of onClick dismiss it; those branches are
     * reached only from views inside this dialog, so it is already set when they run.
     */
    Dialog dialog;

    private ImageView shareMonthTwitter;

    private ImageView shareMonthVK;

    private TextView shareMonthWechatTv;

    private TextView shareMonthFacebookTv;

    private TextView shareMonthWhatsappTv;

    private TextView shareMonthTwitterTv;

    private TextView shareMonthVKTv;

    private ImageView shareMonthLine;

    private TextView shareMonthLineTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail_month);
        // The targets are read before initView because initView passes stepTarget to the sport
        // chart. initView must also run before initData, which writes to the text views that
        // initView looks up.
        stepTarget = SharedPreferencesUtils.getSharedIntData(DetailMonthActivity.this, SharedPreferencesUtils.SPORT_TARGET_STEP);
        kcalTarget = SharedPreferencesUtils.getSharedIntData(DetailMonthActivity.this, SharedPreferencesUtils.SPORT_TARGET_CAL);
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Either list may be null or empty. Each is handled separately below, and the empty case
        // leaves its start or end month at 0, which the rest of the method treats as "no data".
        List<SportMonthInfo> sportDatasList = HealthDatasManagerUtils.getInstance().getSportDatasMonthInfos();
        List<SleepMonthInfo> sleepDatasList = HealthDatasManagerUtils.getInstance().getSleepDatasMonthInfos();
        int sleepStartMonth = 0;
        int sleepEndMonth = 0;
        // Sorting by time ascending puts the earliest month first and the latest last, so the two
        // ends of the list give the sleep range directly.
        if (sleepDatasList != null && sleepDatasList.size()  > 0) {
            Collections.sort(sleepDatasList, new Comparator<SleepMonthInfo>(){

            /*
             * int compare(SleepMonthInfo p1, SleepMonthInfo p2) 返回一个基本类型的整型，
             * 返回负数表示：p1 小于p2，
             * 返回0 表示：p1和p2相等，
             * 返回正数表示：p1大于p2
             */
                public int compare(SleepMonthInfo o1, SleepMonthInfo o2) {
                    //按照日期升序排列
                    if(o1.getTime() > o2.getTime()){
                        return 1;
                    }
                    if(o1.getTime() < o2.getTime()){
                        return -1;
                    }
                    return 0;
                }
            });
            sleepEndMonth = sleepDatasList.get(sleepDatasList.size() - 1).getTime();
            sleepStartMonth = sleepDatasList.get(0).getTime();
        }
        if (sportDatasList != null && sportDatasList.size()  > 0) {
            Collections.sort(sportDatasList, new Comparator<SportMonthInfo>(){

            /*
             * int compare(SportMonthInfo p1, SportMonthInfo p2) 返回一个基本类型的整型，
             * 返回负数表示：p1 小于p2，
             * 返回0 表示：p1和p2相等，
             * 返回正数表示：p1大于p2
             */
                public int compare(SportMonthInfo o1, SportMonthInfo o2) {
                    //按照日期升序排列
                    if(o1.getTime() > o2.getTime()){
                        return 1;
                    }
                    if(o1.getTime() < o2.getTime()){
                        return -1;
                    }
                    return 0;
                }
            });
            // After the same ascending sort, the first and last sport records give the sport
            // range.
            int sportNewMonth = sportDatasList.get(sportDatasList.size() - 1).getTime();
            int sportOldMonth = sportDatasList.get(0).getTime();
            // Widens the range to cover both sources, treating 0 as absent. The sport start is
            // taken when there is no sleep start, or when it is no later than the sleep start. So
            // a sport record two months before the first sleep record moves the start back those
            // two months.
            if ((sleepStartMonth == 0 && sportOldMonth != 0) || (sleepStartMonth != 0 && (sportOldMonth != 0 && sportOldMonth <= sleepStartMonth))) {
                sleepStartMonth = sportOldMonth;
            }
            // Mirror of the start rule: the sport end wins when there is no sleep end, or when it
            // is no earlier than the sleep end, so the range reaches the latest month of either
            // source.
            if ((sleepEndMonth == 0 && sportNewMonth != 0) || (sleepEndMonth != 0 && (sportNewMonth  != 0 && sportNewMonth >= sleepEndMonth))) {
                sleepEndMonth = sportNewMonth;
            }
        } else {
            // With no sport records the average reads 0 with unit_step1, the same unit the step
            // views use for an average of 0 or 1.
            aveNumberTextView.setText("0");
            sportMonthUnit.setText(getString(R.string.unit_step1));
        }
        // When neither source yields a month there is nothing to page through. The lists stay null
        // and only the sleep average is set to 0. In onViewClick, the next test stops at the null
        // sport list, and the previous test stops at currentMonth, which stays 0.
        if (sleepStartMonth == 0 || sleepEndMonth == 0) {
            aveSleepTimeTextView.setText(TextSpannableUtils.CreateMonthSleepValueForm(DetailMonthActivity.this,0));
            return;
        }

        // The current month as a yyyyMM integer, so it compares directly with the records' getTime
        // values and the range bounds.
        int newestMonth = Integer.valueOf(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMM"));
        // Here sleepEndMonth is never below sleepStartMonth, so in effect the lists are built
        // whenever the current month is not earlier than the first recorded month.
        if (newestMonth > sleepEndMonth || newestMonth >= sleepStartMonth) {
            try {
                // One list slot per month that countMonths reports between the start month and the
                // current month. Both lists are pre-sized to it, and the loop below adds exactly
                // one entry to each per month.
                final int monthSize =  DateConvertUtils.countMonths( sleepStartMonth + "",newestMonth + "", "yyyyMM");
                mMonthSleepDatas = new ArrayList<>(monthSize);
                mMonthSportDates = new ArrayList<>(monthSize);
                // Read positions into the two sorted source lists. They only move forward, so each
                // source is walked once in step with the month loop.
                int sportTempIndex = 0;
                int sleepTempIndex = 0;

                // 从最早的月份到当前月份逐月补齐数据，没有数据的月份填入空记录
                for (int index = 0; index < monthSize; index++) {
                    // sleepStartMonth * 100 + 1 appends day 01 to the yyyyMM value. getNextMonth
                    // moves it forward index months, and dividing by 100 drops the day digits
                    // again so nextMonth can be compared with getTime.
                    int nextMonth = DateConvertUtils.getNextMonth(sleepStartMonth*100 + 1,index) / 100;
                    // Because the source is sorted, the next unused record belongs either to this
                    // month or to a later one. A match is taken and the position advances;
                    // otherwise a blank entry keeps the list aligned. Records for months A and C
                    // over months A, B, C give record A, blank, record C. A second record for the
                    // same month never matches a later month, so the position stalls there and the
                    // remaining months get blanks. Records after the current month are never
                    // reached.
                    if (sportDatasList != null && sportTempIndex <= sportDatasList.size() - 1 && nextMonth == sportDatasList.get(sportTempIndex).getTime()) {
                        mMonthSportDates.add(sportDatasList.get(sportTempIndex));
                        sportTempIndex++ ;
                    } else {
                        // A blank sport entry carries nextMonth in both time and monthTime.
                        // Navigation later reads getTime from it to rebuild the header and
                        // calendar.
                        SportMonthInfo sportMonthInfo = new SportMonthInfo();
                        sportMonthInfo.setTime(nextMonth);
                        sportMonthInfo.setMonthTime(nextMonth);
                        mMonthSportDates.add(sportMonthInfo);
                    }
                    if (sleepDatasList != null && sleepTempIndex <= sleepDatasList.size() - 1 && nextMonth == sleepDatasList.get(sleepTempIndex).getTime()) {
                        mMonthSleepDatas.add(sleepDatasList.get(sleepTempIndex));
                        sleepTempIndex++ ;
                    } else {
                        // A blank sleep entry only needs its month; showView reads its sleep lists
                        // and average as they come from a new SleepMonthInfo.
                        SleepMonthInfo sleepMonthInfo = new SleepMonthInfo();
                        sleepMonthInfo.setTime(nextMonth);

                        mMonthSleepDatas.add(sleepMonthInfo);
                    }
                }
                // The view starts on the last entry, which is the current month. Its yyyyMM time
                // is turned into milliseconds for the calendar and formatted as MM/yyyy for the
                // header.
                if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                        currentMonth = mMonthSportDates.size() - 1;
                        monthCount = mMonthSportDates.size();
                        long time = DateConvertUtils.convertUserToUTCMill(mMonthSportDates.get(currentMonth).getTime() + "", "yyyyMM");
                        currentMonthStr = DateConvertUtils.convertUTCToUser(time, "MM/yyyy");
                        calendar.setTimeInMillis(time);
                        dateTextView.setText(currentMonthStr);
                        showView();

                }
            } catch (java.text.ParseException e) {
                // A parse failure is only printed, and showView is not called. The header keeps
                // the MM/yyyy text that initView set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the entries of the array that are not yet granted and requests only those, using
     * request code 1. When every permission is already granted, the share dialog opens at once
     * with no request.
     */
    private void requestPermission(String[] PERMISSION) {
        List<String> list  = new ArrayList<String>();
        for (int i = 0; i < PERMISSION.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, PERMISSION[i]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                list.add(PERMISSION[i]);
            }
        }
        if(!list.isEmpty()){
            ActivityCompat.requestPermissions(this,
                    list.toArray(new String[list.size()]), 1);
        } else {
            showShareDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for request code 1, issued by requestPermission, are handled. Empty result
        // arrays skip the handling and fall through to the superclass call, so neither the dialog
        // nor the settings screen opens.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults != null && grantResults.length > 0) {
                // Every result must be granted for the dialog to open; the first denial ends the
                // loop.
                for (int i = 0; i < grantResults.length; i++) {
                    if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                        // When shouldShowRequestPermissionRationale is false for at least one of
                        // the two storage permissions, the app's details settings screen is opened
                        // with request code 1. In every denial case the method returns here
                        // without calling the superclass.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Intent localIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            this.startActivityForResult(localIntent, 1);

                        }
                        return;
                    }
                }
                showShareDialog();
            }
        }
        // Reached after all grants (with the dialog already shown), for other request codes, or
        // for empty results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * The storage permissions checked before each share. requestPermission iterates this array in
     * order and requests whichever are missing.
     */
    private final String[] PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 初始化界面
     */
    private void initView() {
        // Tapping the share icon always goes through the permission check first. showShareDialog
        // runs either directly or from onRequestPermissionsResult.
        monthShare = (ImageView)findViewById(R.id.month_share);
        monthShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestPermission(PERMISSION);
            }
        });
        shareFrom = findViewById(R.id.month_share_from);
        monthLayout = (LinearLayout)findViewById(R.id.month_layout);
        shareSdkUtil = ShareSdkUtil.getInstance(this);
        aveSleepTimeTextView = (TextView)findViewById(R.id.detail_month_ver_sleep);
        aveNumberTextView = (TextView)findViewById(R.id.detail_month_ver_step);
        sportMonthUnit = (TextView)findViewById(R.id.detail_month_sport_unit);
        dateTextView = (TextView)findViewById(R.id.detail_month_date);
        walkImageView = (ImageView)findViewById(R.id.detail_month_walk_icon);
        runImageView = (ImageView)findViewById(R.id.detail_month_run_icon);
        stepTextView = (TextView)findViewById(R.id.detail_month_step_btn);
        // Step mode is pre-selected to match isStepView starting true, so the first showView draws
        // step data under a highlighted step button.
        stepTextView.setSelected(true);
        kcalTextView = (TextView)findViewById(R.id.detail_month_cal_btn);
        sportMonthChartView = (SportMonthChartView)findViewById(R.id.detail_month_sport_chartview);
        sleepMonthChartView = (SleepMonthChartView)findViewById(R.id.detail_month_sleep_chartview);
        // Until initData replaces it, the header and calendar show the current month, which is
        // also what initData shows first when data exists.
        currentMonthStr  = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(),"MM/yyyy");
        calendar.setTimeInMillis(System.currentTimeMillis());
        dateTextView.setText(currentMonthStr);
        // Both charts first get null data for the current month. They therefore have a defined
        // state even when initData returns early without data.
        sportMonthChartView.setMonthSportDates(null, calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
        sleepMonthChartView.setMonthSleepDates(null, null, null, calendar);
        // The walk icon starts selected to match type starting at WALK_TYPE.
        walkImageView.setImageResource(R.drawable.monthly_walk_sel);
    }

    @Override
    public void onClick(View v) {
        // Each target has an icon and a label in the dialog that share one branch. The ids belong
        // to views in month_share_dialog, and showShareDialog attaches this listener to them.
        switch (v.getId()) {
            //分享到微信
            case R.id.share_month_wechat_tv:
            case R.id.share_month_wechat:
                // When the target package is installed, the branch shows shareFrom, closes the
                // dialog, hides the share icon and shows a loading dialog, then shares 2000 ms
                // later on baseHandler, once the visibility changes have had time to be drawn.
                // When it is not installed, only a toast appears and the dialog stays open.
                if (Utils.isApkInstalled(this, "com.tencent.mm")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable(){
                        public void run() {
                            sharePictureBySystemWay("com.tencent.mm");

                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.weixin_show));
                }
                break;
            //分享到facebook
            case R.id.share_month_facebook:
            case R.id.share_month_facebook_tv:
                // Either of two packages qualifies. The delayed task checks again and shares to
                // the first package if it is installed, and to the second otherwise.
                if (Utils.isApkInstalled(this, "com.facebook.katana") || Utils.isApkInstalled(this, "com.facebook.lite")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable(){
                        public void run() {

                            if (Utils.isApkInstalled(DetailMonthActivity.this,"com.facebook.katana")) {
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

            //分享到Whatsapp
            case R.id.share_month_whatsapp:
            case R.id.share_month_whatsapp_tv:
                // Same flow as the first branch, for a single target package.
                if (Utils.isApkInstalled(this, "com.whatsapp")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable(){
                        public void run() {
                            sharePictureBySystemWay("com.whatsapp");


                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.whatsapp_show));
                }
                break;
            //分享到line
            case R.id.share_month_line:
            case R.id.share_month_line_tv:
                // Same flow as the first branch, for a single target package.
                if (Utils.isApkInstalled(this, "jp.naver.line.android")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable(){
                        public void run() {
                            sharePictureBySystemWay("jp.naver.line.android");

                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.line_show));
                }
                break;
            //分享到twitter
            case R.id.share_month_twitter:
            case R.id.share_month_twitter_tv:
                if (Utils.isApkInstalled(this, "com.twitter.android")) {
                    // This target and the next one also need a network connection. Without one, a
                    // network toast appears, nothing is hidden and the dialog stays open.
                    if (NetWorkUtils.checkNetState(this)) {
                        shareFrom.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        monthShare.setVisibility(View.GONE);
                        AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                        baseHandler.postDelayed(new Runnable(){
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
            //分享到vk
            case R.id.share_month_vk:
            case R.id.share_month_vk_tv:
                if (Utils.isApkInstalled(this, "com.vkontakte.android")) {
                    // Same network requirement as the previous branch, checked only after the
                    // package check passes.
                    if (NetWorkUtils.checkNetState(this)) {
                        shareFrom.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        monthShare.setVisibility(View.GONE);
                        AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
                        baseHandler.postDelayed(new Runnable(){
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
            default:
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void sharePictureBySystemWay( final String sharePakeageName) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {

            }

            @SuppressLint("WrongThread")
            @Override
            protected Object doInBackground(Void... voids) {
                // monthLayout's height is read off the main thread, hence the WrongThread
                // suppression. A failure from startShare, thrown or returned, is handed on so that
                // it can be shown to the user.
                try {
                    return shareSdkUtil.startShare(monthLayout.getHeight(),"share.png", sharePakeageName) ? null : Boolean.FALSE;
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            // The loading dialog is always closed. A null result means success: shareFrom stays
            // visible and the icon stays hidden until onResume resets them. A Boolean.FALSE or an
            // exception resets both views here and shows share_failed.
            @Override
            protected void onPostExecute(Object o) {

                AW600CustomeDialog.getInstance().closeToastDialog();
                if (o != null) {
                    shareFrom.setVisibility(View.GONE);
                    monthShare.setVisibility(View.VISIBLE);
                    CustomeToast.createToastConfig().showToast(DetailMonthActivity.this, getString(R.string.share_failed));
                }
            }
        }.execute();
    }

    /**
     * The dialog window's attributes and content are set after show(). It spans the full width, is
     * 90 dp tall (converted to pixels for the device) and sits at the bottom of the screen.
     */
    private void showShareDialog() {
        View dialogView = LayoutInflater.from(DetailMonthActivity.this).inflate(R.layout.month_share_dialog, null);
        dialog = new AlertDialog.Builder(DetailMonthActivity.this).create();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ConvertUtils.dip2px(this, 90.0f);
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(dialogView);

        // Every icon and label below is routed to this activity's onClick, which switches on the
        // view id.
        shareMonthWechat = (ImageView)dialogView.findViewById(R.id.share_month_wechat);
        shareMonthWechat.setOnClickListener(this);

        shareMonthFacebook = (ImageView)dialogView.findViewById(R.id.share_month_facebook);
        shareMonthFacebook.setOnClickListener(this);

        shareMonthWhatsapp = (ImageView)dialogView.findViewById(R.id.share_month_whatsapp);
        shareMonthWhatsapp.setOnClickListener(this);

        shareMonthLine = (ImageView)dialogView.findViewById(R.id.share_month_line);
        shareMonthLine.setOnClickListener(this);

        shareMonthTwitter = (ImageView)dialogView.findViewById(R.id.share_month_twitter);
        shareMonthTwitter.setOnClickListener(this);

        shareMonthVK = (ImageView)dialogView.findViewById(R.id.share_month_vk);
        shareMonthVK.setOnClickListener(this);

        shareMonthWechatTv = (TextView)dialogView.findViewById(R.id.share_month_wechat_tv);
        shareMonthWechatTv.setOnClickListener(this);

        shareMonthFacebookTv = (TextView)dialogView.findViewById(R.id.share_month_facebook_tv);
        shareMonthFacebookTv.setOnClickListener(this);

        shareMonthWhatsappTv = (TextView)dialogView.findViewById(R.id.share_month_whatsapp_tv);
        shareMonthWhatsappTv.setOnClickListener(this);

        shareMonthLineTv = (TextView)dialogView.findViewById(R.id.share_month_line_tv);
        shareMonthLineTv.setOnClickListener(this);

        shareMonthTwitterTv = (TextView)dialogView.findViewById(R.id.share_month_twitter_tv);
        shareMonthTwitterTv.setOnClickListener(this);

        shareMonthVKTv = (TextView)dialogView.findViewById(R.id.share_month_vk_tv);
        shareMonthVKTv.setOnClickListener(this);
        monthShareDialogCancel = (Button)dialogView.findViewById(R.id.month_share_dialog_cancel);
        // Cancel only dismisses the dialog; no share state has changed at that point.
        monthShareDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Runs last so that it changes the visibility of the views just looked up; the lookups
        // above must happen first.
        hideForCountry();
    }

    /**
     * Outside overseas mode the facebook, whatsapp, line and twitter pairs are hidden, leaving
     * only the wechat and VK pairs visible. In overseas mode all six pairs stay as the layout
     * defines them.
     */
    private void hideForCountry () {
        if(!Config.isOverseasMode) {
            shareMonthFacebook.setVisibility(View.GONE);
            shareMonthFacebookTv.setVisibility(View.GONE);
            shareMonthWhatsapp.setVisibility(View.GONE);
            shareMonthWhatsappTv.setVisibility(View.GONE);
            shareMonthLine.setVisibility(View.GONE);
            shareMonthLineTv.setVisibility(View.GONE);
            shareMonthTwitter.setVisibility(View.GONE);
            shareMonthTwitterTv.setVisibility(View.GONE);
        }
    }

    /**
     * 监听按钮
     *
     * @param view
     */
    public void onViewClick(final View view) {
        // Dispatches header and mode button taps by id. The shown code registers no listener for
        // this method, so every view routed here arrives from outside it.
        switch (view.getId()) {
            case R.id.etail_month_back:
                finish();
                break;
            case R.id.detail_month_next:
                // Moves forward only while the current entry is not the last one. mMonthSportDates
                // is tested for null before mMonthSleepDatas is dereferenced; both are built in
                // the same block, so a non-null sport list means the sleep list exists.
                if (currentMonth  != monthCount - 1 &&  mMonthSportDates != null && mMonthSleepDatas.size() != 0 ) {
                    currentMonth++;
                        // The header, calendar and both charts are rebuilt from the new entry's
                        // yyyyMM time, the same steps initData uses for the first entry.
                        long time = DateConvertUtils.convertUserToUTCMill(mMonthSportDates.get(currentMonth).getTime() + "", "yyyyMM");
                        currentMonthStr = DateConvertUtils.convertUTCToUser(time,"MM/yyyy");
                        calendar.setTimeInMillis(time);
                        dateTextView.setText(currentMonthStr);
                        showView();
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.detail_sport_no_data_in_pre));
                }
                break;
            case R.id.detail_month_pre:
                // Guards index 0 and the no-data case. With no data currentMonth stays 0, so the
                // first test short-circuits before the null sport list or the sleep list is
                // touched.
                if (currentMonth == 0 || mMonthSportDates == null || mMonthSleepDatas.size() == 0 ) {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.detail_month_no_data_in_next));
                    return;
                }
                if (currentMonth  != 0 &&  mMonthSportDates != null && mMonthSleepDatas.size() != 0 ) {
                    currentMonth--;
                        long time = DateConvertUtils.convertUserToUTCMill(mMonthSportDates.get(currentMonth).getTime() + "", "yyyyMM");
                        currentMonthStr = DateConvertUtils.convertUTCToUser(time,"MM/yyyy");
                        calendar.setTimeInMillis(time);
                        dateTextView.setText(currentMonthStr);
                        showView();
                }
                break;
            case R.id.detail_month_step_btn:
                // Only the selection state of the two buttons changes here; the data shown follows
                // isStepView, which showStepView and showKcalView set.
                stepTextView.setSelected(true);
                kcalTextView.setSelected(false);
                showStepView( );
                break;
            case R.id.detail_month_cal_btn:
                stepTextView.setSelected(false);
                kcalTextView.setSelected(true);
                showKcalView();
                break;
            case R.id.detail_month_walk_icon:
                // The walk and run handlers also update type, so later month changes through
                // showView keep the chosen activity.
                showWalkView();
                break;
            case R.id.detail_month_run_icon:
                showRunView();
                break;
            default:
                break;
        }
    }

    /**
     * Redraws everything for currentMonth from the two fields isStepView and type. Each navigation
     * step calls it after resetting the calendar, so the charts and header always show the same
     * month.
     */
    private void showView() {
        if (isStepView) {
            if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                // number > 1 selects unit_step, so averages of 0 and 1 both get unit_step1.
                int number  = mMonthSportDates.get(currentMonth).getAveTotalSteps();
                switch (type) {
                    case TOTAL_TYPE:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                        if (number > 1) {
                            aveNumberTextView.setText( number+"");
                            sportMonthUnit.setText(getString(R.string.unit_step));
                        } else {
                            aveNumberTextView.setText( number+"");
                            sportMonthUnit.setText(getString(R.string.unit_step1));
                        }
                        break;
                    case WALK_TYPE:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                        if (number > 1) {
                            aveNumberTextView.setText( number+"");
                            sportMonthUnit.setText(getString(R.string.unit_step));
                        } else {
                            aveNumberTextView.setText( number+"");
                            sportMonthUnit.setText(getString(R.string.unit_step1));
                        }
                        break;
                    case RUN_TYPE:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                        if (number > 1) {
                            aveNumberTextView.setText( number+"");
                            sportMonthUnit.setText(getString(R.string.unit_step));
                        } else {
                            aveNumberTextView.setText( number+"");
                            sportMonthUnit.setText(getString(R.string.unit_step1));
                        }
                        break;
                    default:
                        // The default branch only redraws the chart; the average text and unit
                        // keep whatever was set before.
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);                        break;
                }
            }
        } else {
            if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                // The average is stored in tenths and shown with one decimal, so 95 becomes "9.5".
                String numberText = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveTotalKCalory() / 10.f);
                switch (type) {
                    case TOTAL_TYPE:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                        aveNumberTextView.setText(numberText);
                        sportMonthUnit.setText(getString(R.string.unit_cal));
                        break;
                    case WALK_TYPE:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                        aveNumberTextView.setText(numberText);
                        sportMonthUnit.setText(getString(R.string.unit_cal));
                        break;
                    case RUN_TYPE:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                        aveNumberTextView.setText(numberText);
                        sportMonthUnit.setText(getString(R.string.unit_cal));
                        break;
                    default:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                        aveNumberTextView.setText(numberText);
                        sportMonthUnit.setText(getString(R.string.unit_cal));
                        break;
                }
            }
        }
        // The sleep chart always follows currentMonth, whatever the sport mode. It receives the
        // month's total, deep and light sleep lists plus the same calendar.
        if (mMonthSleepDatas != null && mMonthSleepDatas.size() > 0) {
            sleepMonthChartView.setMonthSleepDates(mMonthSleepDatas.get(currentMonth).getSleepTime(), mMonthSleepDatas.get(currentMonth).getDeepSleepTime(), mMonthSleepDatas.get(currentMonth).getLightSleepTime(), calendar);
            aveSleepTimeTextView.setText(TextSpannableUtils.CreateMonthSleepValueForm(DetailMonthActivity.this,mMonthSleepDatas.get(currentMonth).getAveSleepTime()));
        }
    }

    /**
     * 显示行走的数据
     */
    private void showWalkView() {
        // type and the icons are set first, so later redraws through showView keep walk selected.
        // In step mode with data the method returns after drawing the walk step list. Every other
        // case reaches the calorie block below: with data it draws calories, and without data it
        // draws an empty chart with 0 in the unit isStepView selects.
        type = WALK_TYPE;
        walkImageView.setImageResource(R.drawable.monthly_walk_sel);
        runImageView.setImageResource(R.drawable.monthly_run);
        if (isStepView) {
            if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                int number  = mMonthSportDates.get(currentMonth).getAveTotalSteps();
                if (number > 1) {
                    aveNumberTextView.setText( number+"");
                    sportMonthUnit.setText(getString(R.string.unit_step));
                } else {
                    aveNumberTextView.setText( number+"");
                    sportMonthUnit.setText(getString(R.string.unit_step1));
                }
                return;
            }
        }
        if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
            // Same tenths-to-one-decimal conversion as in showView, so 320 becomes "32.0".
            String  numberStr = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveWalkKCalory() / 10.f);
            sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText(numberStr);
            sportMonthUnit.setText(getString(R.string.unit_cal));
        } else {
            // Without data, the step branch above has not returned, so isStepView is tested again
            // to pick the zero display's unit and target.
            if (isStepView) {
                sportMonthChartView.setMonthSportDates(null, calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                aveNumberTextView.setText( "0");
                sportMonthUnit.setText(getString(R.string.unit_step1));
            } else {
                sportMonthChartView.setMonthSportDates(null, calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                aveNumberTextView.setText( "0");
                sportMonthUnit.setText(getString(R.string.unit_cal));
            }
        }
    }

    /**
     * 显示跑步的数据
     */
    private void showRunView() {
        // Mirrors showWalkView with the run lists, the run calorie average and the run icon
        // selected.
        type = RUN_TYPE;
        walkImageView.setImageResource(R.drawable.monthly_walk);
        runImageView.setImageResource(R.drawable.monthly_run_sel);
        if (isStepView) {
            if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                int number  = mMonthSportDates.get(currentMonth).getAveTotalSteps();
                if (number > 1) {
                    aveNumberTextView.setText( number+"");
                    sportMonthUnit.setText(getString(R.string.unit_step));
                } else {
                    aveNumberTextView.setText( number+"");
                    sportMonthUnit.setText(getString(R.string.unit_step1));
                }
                return;
            }
        }
        if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
            // Run calorie average in tenths, shown with one decimal through the same formatter.
            String  numberStr = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveRunKCalory() / 10.f);
            sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText(numberStr);
            sportMonthUnit.setText(getString(R.string.unit_cal));
        } else {
            // As in showWalkView, isStepView decides whether the empty state uses the step target
            // and unit or the calorie ones.
            if (isStepView) {
                sportMonthChartView.setMonthSportDates(null, calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                aveNumberTextView.setText( "0");
                sportMonthUnit.setText(getString(R.string.unit_step1));
            } else {
                sportMonthChartView.setMonthSportDates(null, calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                aveNumberTextView.setText( "0");
                sportMonthUnit.setText(getString(R.string.unit_cal));
            }
        }
    }

    /**
     * 显示步数数据
     */
    private void showStepView() {
        // isStepView is set before drawing so later calls to showView and the walk or run handlers
        // stay in step mode. The list drawn follows type.
        isStepView = true;
        if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
            int number  = mMonthSportDates.get(currentMonth).getAveTotalSteps();
            switch (type) {
                case TOTAL_TYPE:
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                    if (number > 1) {
                        aveNumberTextView.setText( number+"");
                        sportMonthUnit.setText(getString(R.string.unit_step));
                    } else {
                        aveNumberTextView.setText( number+"");
                        sportMonthUnit.setText(getString(R.string.unit_step1));
                    }
                    break;
                case WALK_TYPE:
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                    if (number > 1) {
                        aveNumberTextView.setText( number+"");
                        sportMonthUnit.setText(getString(R.string.unit_step));
                    } else {
                        aveNumberTextView.setText( number+"");
                        sportMonthUnit.setText(getString(R.string.unit_step1));
                    }
                    break;
                case RUN_TYPE:
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                    if (number > 1) {
                        aveNumberTextView.setText( number+"");
                        sportMonthUnit.setText(getString(R.string.unit_step));
                    } else {
                        aveNumberTextView.setText( number+"");
                        sportMonthUnit.setText(getString(R.string.unit_step1));
                    }
                    break;
                default:
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);                    break;
            }
        } else {
            // Without month data, the chart is drawn empty against the step target and the average
            // reads 0 with unit_step1.
            sportMonthChartView.setMonthSportDates(null, calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
            aveNumberTextView.setText( "0");
            sportMonthUnit.setText(getString(R.string.unit_step1));
        }
    }

    /**
     * 显示卡路里的数据
     */
    private void showKcalView() {
        // isStepView is cleared before drawing so later month changes stay in calorie mode. Each
        // branch picks the matching calorie list and the average for the current type.
        isStepView = false;
        if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
            String numberText = "";
            switch (type) {
                case TOTAL_TYPE:
                     numberText = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveTotalKCalory() / 10.f);
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                    aveNumberTextView.setText(numberText);
                    sportMonthUnit.setText(getString(R.string.unit_cal));
                    break;
                case WALK_TYPE:
                    numberText = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveWalkKCalory() / 10.f);
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                    aveNumberTextView.setText(numberText);
                    sportMonthUnit.setText(getString(R.string.unit_cal));
                    break;
                case RUN_TYPE:
                    numberText = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveRunKCalory() / 10.f);
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                    aveNumberTextView.setText(numberText);
                    sportMonthUnit.setText(getString(R.string.unit_cal));
                    break;
                default:
                    numberText = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveTotalKCalory() / 10.f);
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                    aveNumberTextView.setText(numberText);
                    sportMonthUnit.setText(getString(R.string.unit_cal));
                    break;
            }
        } else {
            // Without month data, the chart is drawn empty against the calorie target and the
            // average reads 0 with unit_cal.
            sportMonthChartView.setMonthSportDates(null, calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText( "0");
            sportMonthUnit.setText(getString(R.string.unit_cal));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This reset is what restores the page after a successful share: shareFrom is hidden and
        // the share icon shown again whenever the activity comes back to the foreground.
        shareFrom.setVisibility(View.GONE);
        monthShare.setVisibility(View.VISIBLE);
        // Keeps the soft keyboard hidden each time the page resumes.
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

    /**
     * Only the superclass handles results, including the return from the settings screen opened
     * with request code 1. The share dialog does not reopen on its own; the share icon must be
     * tapped again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this activity at once and the key is consumed; every other key goes to the
        // superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK ) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
