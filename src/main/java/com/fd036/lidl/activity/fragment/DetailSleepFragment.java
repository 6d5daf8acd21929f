/*
 * Shows a swipeable gallery of per-day sleep records with a date header, previous/next arrows and
 * three bottom buttons for today, share and month. The day list is read once from the shared
 * HealthDatasManagerUtils singleton in onActivityCreated and handed to the adapter. Each change of
 * gallery selection, whether by swipe, arrow or the today button, leads to refreshData, which
 * redraws the header from the selected day. Views are looked up through the host activity, so
 * initView must run before initData, onResume or any touch handling. Sharing first checks the
 * storage permissions and then opens ShareSleepActivity with the selected position.
 */
package com.fd036.lidl.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.DetailMonthActivity;
import com.fd036.lidl.activity.ShareSleepActivity;
import com.fd036.lidl.activity.adapter.SleepDayAdapter;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.utils.CustomeToast;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.view.MyGallery;

import java.util.ArrayList;
import java.util.List;

public class DetailSleepFragment extends Fragment implements View.OnTouchListener {

    private static final String TAG = "DetailSleepFragment";

    /**
     * Host activity cached in onActivityCreated; it stays null until then and is used for every
     * view lookup, string and intent here.
     */
    Activity act;

    private MyGallery galleryDay;

    TextView dateStringTv;
    TextView dayStringTv;

    private SleepDayAdapter dayAdapter;

    private ImageView sleep_todayIv;
    private ImageView sleep_sharedIv;
    private ImageView sleep_monthIv;

    private TextView sleep_todayTv;
    private TextView sleep_sharedTv;
    private TextView sleep_monthTv;


    ImageView sleepsCalendarPre;
    ImageView sleepsCalendarNext;

    /**
     * Shared list from the singleton; it can be null or empty, which refreshData and the share
     * path check before indexing it.
     */
    List<SleepDayInfo> sleepDayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_detail_sleep_gallery, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();

        // Read before initView because initView passes this list to the adapter.
        sleepDayList = HealthDatasManagerUtils.getInstance().getSleepDayInfoList();


        // initView must come first, since initData selects a position in the adapter that initView
        // creates and fills.
        initView();
        initData();
    }

    /**
     * Selects the last index, so a list of 7 days starts on position 6.
     */
    private void initData() {

        // Select the most recent day (the rightmost gallery item)
        galleryDay.setSelection(dayAdapter.getCount() - 1);

    }

    @Override
    public void onResume() {
        super.onResume();
        showPage();
        refreshData();
    }

    /**
     * Fills the two header texts from the selected day, or from the current time when there is no
     * data.
     */
    private void refreshData() {

        if ((sleepDayList != null) && (sleepDayList.size() > 0)) {

            // Indexes the adapter, not sleepDayList, with the gallery's selected position; the
            // adapter was filled from the same list in initView.
            SleepDayInfo sleepDayInfoTemp = dayAdapter.getItem(galleryDay.getSelectedItemPosition());

            // The record's time is turned into a string with "" + and parsed as a yyyyMMdd pattern
            // into milliseconds, which both the date and weekday formatters then take.
            String dateString = TextSpannableUtils.CreateDetailViewDateStringForm(act, DateConvertUtils.convertUserToUTCMill("" + sleepDayInfoTemp.getTime(), "yyyyMMdd"));

            dateStringTv.setText(dateString + "");

            String dayString = DateConvertUtils.getDataDay(DateConvertUtils.convertUserToUTCMill("" + sleepDayInfoTemp.getTime(), "yyyyMMdd"), act);
            dayStringTv.setText(dayString);

        } else {
            // With no records the header still shows a date, taken from the current clock.
            String dateString = TextSpannableUtils.CreateDetailViewDateStringForm(act, System.currentTimeMillis());

            dateStringTv.setText(dateString + "");

            String dayString = DateConvertUtils.getDataDay(System.currentTimeMillis(), act);
            dayStringTv.setText(dayString);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void initView() {

        dateStringTv = (TextView) act.findViewById(R.id.detail_sleep_date);

        dayStringTv = (TextView) act.findViewById(R.id.detail_sleep_date_day);


        dayAdapter = new SleepDayAdapter(act);


        //啧是一个gallery
        galleryDay = (MyGallery) act.findViewById(R.id.gallery_sleep_day);
        // The adapter is attached first and then filled, so the gallery reflects whatever addInfo
        // loads.
        galleryDay.setAdapter(dayAdapter);

        dayAdapter.addInfo(sleepDayList);

        // Any selection change, including those made by setSelection in the arrow and today
        // handlers, re-renders the header through this listener.
        galleryDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sleepsCalendarPre = (ImageView) act.findViewById(R.id.detail_sleep_calendar_pre);

        sleepsCalendarNext = (ImageView) act.findViewById(R.id.detail_sleep_calendar_next);

        sleepsCalendarPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPre();
            }
        });

        sleepsCalendarNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });

        // The icon and label of each bottom button share this fragment as touch listener, so
        // touching either one highlights both and runs the same action.
        sleep_todayIv = (ImageView) act.findViewById(R.id.detail_sleep_bottom_btu_sleep_today);
        sleep_todayIv.setOnTouchListener(this);

        sleep_sharedIv = (ImageView) act.findViewById(R.id.detail_sleep_bottom_btu_sleep_share);
        sleep_sharedIv.setOnTouchListener(this);

        sleep_monthIv = (ImageView) act.findViewById(R.id.detail_sleep_bottom_btu_sleep_month);
        sleep_monthIv.setOnTouchListener(this);

        sleep_todayTv = (TextView) act.findViewById(R.id.detail_sleep_today);
        sleep_todayTv.setOnTouchListener(this);

        sleep_sharedTv = (TextView) act.findViewById(R.id.detail_sleep_share);
        sleep_sharedTv.setOnTouchListener(this);

        sleep_monthTv = (TextView) act.findViewById(R.id.detail_sleep_month);
        sleep_monthTv.setOnTouchListener(this);

    }


    public void onViewClick(View v) {
    }


    public void showPage() {
    }

    public void closePage() {
    }


    /**
     * The message code that uIHandler reacts to; other codes are ignored.
     */
    private final int UPDATE_UI = 100;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment and runs refreshData there on a later pass.
     */
    Handler uIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == UPDATE_UI) {

                refreshData();
            }
        }
    };

    /**
     * Moves the selection one day back, for example from position 3 to 2; at position 0 it shows a
     * toast and keeps the selection.
     */
    private void showPre() {

        int curPositon = galleryDay.getSelectedItemPosition();

        if (curPositon > 0) {
            galleryDay.setSelection(curPositon - 1);

        } else {
            CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sleep_no_data_in_next));
        }
        // Sent in both branches, so the header is redrawn even when the selection did not move.
        uIHandler.sendEmptyMessage(UPDATE_UI);
    }

    /**
     * Moves one day forward until the last index, count - 1; at the end it shows a toast instead.
     */
    private void showNext() {

        int curPositon = galleryDay.getSelectedItemPosition();

        if (curPositon < dayAdapter.getCount() - 1) {
            galleryDay.setSelection(curPositon + 1);

        } else {
            CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sport_no_data_in_pre));
        }
        uIHandler.sendEmptyMessage(UPDATE_UI);
    }

    /**
     * ACTION_DOWN swaps in the highlighted icon and text colour, and ACTION_UP restores them and
     * performs the action; returning true consumes every event, so the views get no separate click
     * callbacks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
            // The icon and label ids fall through to one shared handler.
            case R.id.detail_sleep_bottom_btu_sleep_month:

            case R.id.detail_sleep_month:

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        sleep_monthIv.setImageResource(R.drawable.history_statistics_sel);
                        sleep_monthTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;

                    case MotionEvent.ACTION_UP:
                        sleep_monthIv.setImageResource(R.drawable.history_statistics);
                        sleep_monthTv.setTextColor(getResources().getColor(R.color.text_no_chose_gray));

                        if (act != null) {
                            // Opens the month view only while the host activity reference is set.
                            startActivity(new Intent(act, DetailMonthActivity.class));
                        }

                        break;
                }
                break;
            case R.id.detail_sleep_bottom_btu_sleep_share:
            case R.id.detail_sleep_share:

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        sleep_sharedIv.setImageResource(R.drawable.history_share_sel);
                        sleep_sharedTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;

                    case MotionEvent.ACTION_UP:
                        sleep_sharedIv.setImageResource(R.drawable.history_share);
                        sleep_sharedTv.setTextColor(getResources().getColor(R.color.text_no_chose_gray));

                        if (act != null) {
                            // The share screen opens only once both storage permissions are
                            // granted, either here or in onRequestPermissionsResult.
                            requestPermission(PERMISSION);

                        }
                        break;
                }
                break;
            case R.id.detail_sleep_bottom_btu_sleep_today:
            case R.id.detail_sleep_today:

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        sleep_todayIv.setImageResource(R.drawable.history_today_sel);
                        sleep_todayTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;

                    case MotionEvent.ACTION_UP:
                        sleep_todayIv.setImageResource(R.drawable.history_today);
                        sleep_todayTv.setTextColor(getResources().getColor(R.color.text_no_chose_gray));

                        // Jumps to the newest day; refreshData is also called directly so the
                        // header updates in the same touch.
                        galleryDay.setSelection(dayAdapter.getCount() - 1);
                        refreshData();
                        break;
                }
                break;

        }
        return true;
    }

    /**
     * Set to the last list entry, not the selected one, just before the share screen starts, and
     * null when there are no records.
     */
    public SleepDayInfo sleepDayInfo;

    /**
     * The storage permissions that the share path requires.
     */
    private final String[] PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 发送请求权限
     */

    private void requestPermission(String[] permission) {

        // Collects only the permissions not yet granted, so the request below asks for just those.
        List<String> denyPermissions = new ArrayList<>();
        for (int i = 0; i < permission.length; i++) {
            if (ContextCompat.checkSelfPermission(act, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                //没有授权
                denyPermissions.add(permission[i]);
            }
        }

        if (!denyPermissions.isEmpty()) {
            //用户没有允许，下面进行请求
            requestPermissions(denyPermissions.toArray(new String[denyPermissions.size()]), 1);
        } else {
            Intent chartIntent = new Intent(act, ShareSleepActivity.class);
            // The share screen receives the gallery's selected index under the "sleepcurrentPage"
            // key.
            chartIntent.putExtra("sleepcurrentPage", galleryDay.getSelectedItemPosition());

            if (sleepDayList != null && sleepDayList.size() > 0) {
                sleepDayInfo = sleepDayList.get(sleepDayList.size() - 1);
            } else {
                sleepDayInfo = null;
            }

            startActivity(chartIntent);
        }
    }

    /**
     * 运行时权限的处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 1, raised by requestPermission, is acted on; other codes go straight
        // to super.
        switch (requestCode) {

            case 1:
                if (grantResults != null && grantResults.length > 0) {

                    for (int i = 0; i < grantResults.length; i++) {
                        // The first denied entry ends handling, so the share screen opens only
                        // when every permission in the result is granted.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // If the rationale check is false for either storage permission, which
                            // is what the platform reports once the user has chosen not to be
                            // asked again, the app's system settings page is opened instead.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || !ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                // The settings action string and a package: URI for this app open
                                // its details page in system settings.
                                Intent mIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                mIntent.setData(Uri.fromParts("package", act.getPackageName(), null));
                                startActivityForResult(mIntent, 1);

                            }
                            return;
                        }
                    }

                    // Same launch as in requestPermission, reached once all requested permissions
                    // come back granted.
                    Intent chartIntent = new Intent(act, ShareSleepActivity.class);
                    chartIntent.putExtra("sleepcurrentPage", galleryDay.getSelectedItemPosition());

                    if (sleepDayList != null && sleepDayList.size() > 0) {
                        sleepDayInfo = sleepDayList.get(sleepDayList.size() - 1);
                    } else {
                        sleepDayInfo = null;
                    }
                    startActivity(chartIntent);
                }
                break;

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
