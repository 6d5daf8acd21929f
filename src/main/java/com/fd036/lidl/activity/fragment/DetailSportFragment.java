/*
 * Shows one day of sport data at a time in a horizontally scrolling gallery, with a date header
 * for the selected day, a step/calorie chart toggle, and bottom buttons that jump to today, open
 * the month view or start sharing. The day list is loaded once in onActivityCreated and handed to
 * SportDayAdapter. Each change of gallery selection, direct or posted through uIHandler, runs
 * refreshData, which reads the selected item's yyyyMMdd time. Widgets are found both in the
 * inflated layout and in the host activity, so the activity's layout must contain the gallery,
 * arrows and bottom buttons. Sharing first checks storage permissions, and the share screen is
 * launched either at once or from the permission result callback.
 */
package com.fd036.lidl.activity.fragment;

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
import com.fd036.lidl.activity.ShareSportActivity;
import com.fd036.lidl.activity.adapter.SportDayAdapter;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.utils.CustomeToast;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.view.MyGallery;
import com.fd036.lidl.view.SportDayChartView;

import java.util.ArrayList;
import java.util.List;

public class DetailSportFragment extends Fragment implements View.OnTouchListener {

    /**
     * Root view inflated in onCreateView. initView finds the date header and the step/calorie
     * toggles inside it.
     */
    View view;
    private ImageView sports_shareIv, sports_todayIv, sports_monthIv;
    private TextView sports_shareTv, sports_monthTv, sports_todayTv;
    private MyGallery galleryDay;
    // 选择按步数的模式
    boolean isStepShow = true;
    Activity act;
    ImageView sportsCalendarPre, sportsCalendarNext;
    private SportDayAdapter dayAdapter;
    List<SportDayInfo> sportDayList;
    TextView dateStringTv, dayStringTv,
            // 显示步数和卡
            showStepTv, showCalTv;
    /**
     * Message code that uIHandler turns into a refreshData call. Posting it runs the refresh on a
     * later main-thread turn rather than inline.
     */
    private final int UPDATE_UI = 100;
    /**
     * Storage permissions that must all be granted before the share screen opens.
     */
    private final String[] PERMISSION = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Set just before the share screen starts. It holds the last entry of sportDayList, or null
     * when the list is null or empty.
     */
    public SportDayInfo sportDayInfo;
    /**
     * Only UPDATE_UI is acted on, and any other message code is ignored.
     */
    Handler uIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_UI:
                    refreshData();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detail_sport_gallery,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();

        {
            // data list
            sportDayList = HealthDatasManagerUtils.getInstance()
                    .getSportDayInfoList();

        }
        // Order matters here. initView passes sportDayList to the adapter, so the list must
        // already be loaded, and initData needs dayAdapter, which initView creates.
        initView();
        initData();
    }

    /**
     * Selects the last gallery item, the same position the today button jumps to. With an empty
     * list the count is 0, so this asks for position -1.
     */
    private void initData() {
        galleryDay.setSelection(dayAdapter.getCount() - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // act is fetched again on each resume, and refreshData re-syncs the header with the
        // current gallery selection.
        act = getActivity();
        showPage();
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds the widgets, creates the adapter in step mode and wires the arrow, toggle and
     * bottom-button listeners.
     */
    private void initView() {
        dateStringTv = (TextView) view.findViewById(R.id.detail_sport_date);
        dayStringTv = (TextView) view.findViewById(R.id.detail_sport_date_day);
        // Looked up on the activity, not on view, so the host layout must provide the gallery.
        galleryDay = (MyGallery) act.findViewById(R.id.gallery_sport_day);
        galleryDay.setAdapter(dayAdapter = new SportDayAdapter(act));
        // Starts in step colouring, which matches isStepShow's initial true and showStepTv being
        // selected below.
        dayAdapter.addInfo(sportDayList, SportDayChartView.RectColorType.STEP);
        galleryDay
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Every selection change updates the date and weekday header for the newly
                        // selected day.
                        refreshData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        sportsCalendarPre = (ImageView) act
                .findViewById(R.id.detail_sports_calendar_pre);
        sportsCalendarNext = (ImageView) act
                .findViewById(R.id.detail_sports_calendar_next);
        // listenters
        sportsCalendarPre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPre();
            }
        });
        sportsCalendarNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        sports_todayIv = (ImageView) act
                .findViewById(R.id.detail_sports_bottom_btu_sports_today);
        // A touch listener is used instead of a click listener so each icon and its label can
        // switch to the pressed look on ACTION_DOWN and back on ACTION_UP. The icon and the label
        // of a button share one branch in onTouch.
        sports_todayIv.setOnTouchListener(this);
        sports_shareIv = (ImageView) act
                .findViewById(R.id.detail_sports_bottom_btu_sports_share);
        sports_shareIv.setOnTouchListener(this);
        sports_monthIv = (ImageView) act
                .findViewById(R.id.detail_sports_bottom_btu_sports_month);
        sports_monthIv.setOnTouchListener(this);
        sports_todayTv = (TextView) act.findViewById(R.id.detail_sport_today);
        sports_todayTv.setOnTouchListener(this);
        sports_shareTv = (TextView) act.findViewById(R.id.detail_sport_share);
        sports_shareTv.setOnTouchListener(this);
        sports_monthTv = (TextView) act.findViewById(R.id.detail_sport_month);
        sports_monthTv.setOnTouchListener(this);
        showCalTv = (TextView) view.findViewById(R.id.detail_sport_show_cal);
        showCalTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showStepTv.setSelected(false);
                showCalTv.setSelected(true);
                isStepShow = false;
                uIHandler.sendEmptyMessage(UPDATE_UI);
                // Re-feeds the same list with the Cal colour type so the gallery bars redraw for
                // calories. The posted refresh above runs after this call returns.
                dayAdapter.addInfo(sportDayList, SportDayChartView.RectColorType.Cal);
            }
        });
        showStepTv = (TextView) view.findViewById(R.id.detail_sport_show_step);
        showStepTv.setSelected(true);
        showStepTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showStepTv.setSelected(true);
                showCalTv.setSelected(false);
                isStepShow = true;
                uIHandler.sendEmptyMessage(UPDATE_UI);
                // Switches the bars back to step colouring with the unchanged list.
                dayAdapter.addInfo(sportDayList, SportDayChartView.RectColorType.STEP);
            }
        });
    }

    /**
     * Moves the selection one day left. At position 0 it shows a toast instead. The refresh is
     * posted in either case.
     */
    private void showPre() {
        int position = galleryDay.getSelectedItemPosition();
        if (position > 0) {
            galleryDay.setSelection(position - 1);
        } else {
            CustomeToast toast = CustomeToast.createToastConfig();
            toast.showToast(act, act.getString(R.string.detail_sport_no_data_in_next));
        }
        uIHandler.sendEmptyMessage(UPDATE_UI);
    }

    /**
     * Moves one day right unless the last position is selected. With 5 days the positions run 0–4,
     * so at position 4 only the toast appears.
     */
    private void showNext() {
        int position = galleryDay.getSelectedItemPosition();
        if (position < dayAdapter.getCount() - 1) {
            galleryDay.setSelection(position + 1);
        } else {
            CustomeToast toast = CustomeToast.createToastConfig();
            toast.showToast(act,
                    act.getString(R.string.detail_sport_no_data_in_pre));
        }
        uIHandler.sendEmptyMessage(UPDATE_UI);
    }


    /**
     * The selected entry's getTime is turned into a string and parsed as an eight-digit yyyyMMdd
     * value to get milliseconds for both header texts. With a null or empty list, both texts use
     * the current time instead.
     */
    private void refreshData() {
        if (sportDayList != null && sportDayList.size() > 0) {
            // The non-empty check above is the only guard here; the index comes straight from the
            // gallery's current selection.
            SportDayInfo sportDayInfo = dayAdapter.getItem(galleryDay
                    .getSelectedItemPosition());
            String dateString = TextSpannableUtils.CreateDetailViewDateStringForm(
                    act,
                    DateConvertUtils.convertUserToUTCMill("" + sportDayInfo.getTime() , "yyyyMMdd"));
            dateStringTv.setText("" + dateString);
            String dayStr = DateConvertUtils.getDataDay(DateConvertUtils.convertUserToUTCMill("" + sportDayInfo.getTime(), "yyyyMMdd"), act);
            dayStringTv.setText(dayStr);
        } else {
            String dateString = TextSpannableUtils.CreateDetailViewDateStringForm(
                    act, System.currentTimeMillis());
            dateStringTv.setText("" + dateString);
            String dayStr = DateConvertUtils.getDataDay(System.currentTimeMillis(), act);
            dayStringTv.setText(dayStr);
        }
    }

    public void closePage() {
    }

    public void showPage() {
    }

    public void onViewClick(View v) {

    }

    /**
     * Maps both the icon id and the label id of each bottom button to the same handling.
     * ACTION_DOWN swaps in the _sel drawable and highlight colour, and ACTION_UP restores them and
     * performs the action. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.detail_sport_today:
            case R.id.detail_sports_bottom_btu_sports_today:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sports_todayIv.setImageResource(R.drawable.history_today_sel);
                        sports_todayTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;
                    case MotionEvent.ACTION_UP:
                        sports_todayIv.setImageResource(R.drawable.history_today);
                        sports_todayTv.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                        // The last adapter position is treated as today.
                        galleryDay.setSelection(dayAdapter.getCount() - 1);
                        break;

                }
                break;
            case R.id.detail_sport_month:
            case R.id.detail_sports_bottom_btu_sports_month:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sports_monthIv.setImageResource(R.drawable.history_statistics_sel);
                        sports_monthTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;
                    case MotionEvent.ACTION_UP:
                        sports_monthIv.setImageResource(R.drawable.history_statistics);
                        sports_monthTv.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                        // act is null before the fragment is attached, so no activity is started
                        // then.
                        if (act != null) {
                            startActivity(new Intent(act,
                                    DetailMonthActivity.class));
                        }
                        break;
                }
                break;
            case R.id.detail_sport_share:
            case R.id.detail_sports_bottom_btu_sports_share:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sports_shareIv.setImageResource(R.drawable.history_share_sel);
                        sports_shareTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;
                    case MotionEvent.ACTION_UP:
                        sports_shareIv.setImageResource(R.drawable.history_share);
                        sports_shareTv.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                        if (act != null) {
                            // Sharing always goes through the permission check first.
                            requestPermission(PERMISSION);
                        }
                        break;
                }

                break;
        }
        return false;
    }

    /**
     * Collects only the permissions not yet granted. If any remain, they are requested with code 1
     * and the answer arrives in onRequestPermissionsResult. Otherwise the share screen opens
     * directly. For example, if only READ is missing, only READ is requested.
     */
    private void requestPermission(String[] permission) {
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permission.length; i++) {
            if (ContextCompat.checkSelfPermission(act, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission[i]);
            }

        }
        if (!mPermissionList.isEmpty()) {
            requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 1);//Fragment中使用
        } else {
            Intent it = new Intent(act, ShareSportActivity.class);
            // The share screen receives the gallery position under the key "currentPage".
            it.putExtra("currentPage", galleryDay.getSelectedItemPosition());
            if (sportDayList != null && sportDayList.size() > 0) {
                // sportDayInfo takes the newest list entry, whichever day the gallery shows.
                sportDayInfo = sportDayList.get(sportDayList.size()-1);
            } else {
                sportDayInfo = null;
            }
            startActivity(it);
        }
    }

    /**
     * Acts only on request code 1 with a non-empty result array. The first denied entry ends the
     * handling. flag is true only when the rationale call returns true for both permissions, so if
     * either returns false the app's system settings page is opened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  {
        if (requestCode == 1 && grantResults != null && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(act, "android.permission.WRITE_EXTERNAL_STORAGE")
                            && ActivityCompat.shouldShowRequestPermissionRationale(act, "android.permission.READ_EXTERNAL_STORAGE");
                    if (!flag) {//选择了“禁止并不在询问”
                        //这里应该提醒用户去设置里手动打开该权限
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 1);

                    }
                    // A denial returns here, before the share launch and before the super call
                    // below.
                    return;
                }
            }

            // Every result was granted, so this runs the same launch as the granted branch of
            // requestPermission.
            Intent it = new Intent(act, ShareSportActivity.class);
            it.putExtra("currentPage", galleryDay.getSelectedItemPosition());
            if (sportDayList != null && sportDayList.size() > 0) {
                sportDayInfo = sportDayList.get(sportDayList.size()-1);
            } else {
                sportDayInfo = null;
            }
            startActivity(it);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
