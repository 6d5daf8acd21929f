/*
 * Shows a list of UV readings. Tapping a row fills in a header with that reading's time, plus its
 * level name, rate text and protection advice. When there is no data, those views are hidden and a
 * placeholder note is shown instead. The list is loaded once in onActivityCreated. initView binds
 * the adapter and listeners to views found on the host activity, and refreshData(0) then shows the
 * first row. A row tap stores its index in currentPage, which the share launch passes on. The
 * share button first checks storage permissions, much like the sport fragment.
 */
package com.fd036.lidl.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.ShareUVActivity;
import com.fd036.lidl.activity.adapter.DetailUVAdapter;
import com.fd036.lidl.db.info.UVDayInfo;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.HealthDatasManagerUtils;
import com.fd036.lidl.utils.TextSpannableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every widget is fetched from the host activity, so the activity must contain this fragment's
 * views by the time onActivityCreated runs.
 */
public class DetailUVFragment extends Fragment
{
    private static final String TAG = "DetailUVFragment";
    ImageView uvShare;
    Activity act;
    DetailUVAdapter mUVAdapter;
    TextView dateStringTv, dayStringTv, uvAdviceTv;
    ListView mUVListView;
    TextView uvLevel, uvRateTv, uvZeroNoteTv;
    // dayInfo data list
    List<UVDayInfo> uvDayList;
    // list item detail chart datas
    List<UVInfo> uvInfoList;
    /**
     * Index of the last tapped row, 0 until the first tap. It is sent to the share screen as
     * "uvCurrentPage".
     */
    int currentPage = 0;

   /**
    * Set before the share screen starts, to the newest UV entry or to null when the list is empty.
    */
   public UVInfo uvInfo;

    // 根据数值确定 画笔的颜色

    int UV_1_2_COLOR = 0xff1ce57e;
    int UV_3_5_COLOR = 0xffe5dc17;
    int UV_6_9_COLOR = 0xffe9a615;
    int UV_10_15_COLOR = 0xffe2221a;
    /**
     * Storage permissions that must all be granted before ShareUVActivity opens.
     */
    private final String[] PERMISSION = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_uv, container, false);
    }

    /**
     * Picks a text colour by level band: below 3, 3–5, 6–9, and 10 or more. For example, level 7
     * fails the <3 and <6 tests but passes <10, so it gets UV_6_9_COLOR. Negative levels fall into
     * the first band, and a null view is ignored.
     */
    public void setColor(int level, TextView textView) {
        if (textView == null)
            return;
        if (level < 3) {
            textView.setTextColor(UV_1_2_COLOR);
        } else if (level < 6) {
            textView.setTextColor(UV_3_5_COLOR);
        } else if (level < 10) {
            textView.setTextColor(UV_6_9_COLOR);
        } else {
            textView.setTextColor(UV_10_15_COLOR);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        {
            // data list
            uvInfoList = HealthDatasManagerUtils.getInstance()
                    .getUVListInfos();
        }
        // initView must run first because refreshData writes to the views it assigns. Index 0
        // matches currentPage's initial value.
        initView();
        refreshData(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds the list, header and level views, then wires the share button and row taps.
     */
    private void initView() {
        dayStringTv = (TextView) act.findViewById(R.id.detail_uv_date_day);
        uvAdviceTv = (TextView) act.findViewById(R.id.detail_uv_advice);
        // list item adapter
        mUVAdapter = new DetailUVAdapter(act,
                (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mUVListView = (ListView) act.findViewById(R.id.detail_uv_listview);
        mUVListView.setAdapter(mUVAdapter);
        // data source
        mUVAdapter.refresh(uvInfoList);
        // quality view
        uvLevel = (TextView) act.findViewById(R.id.detail_uv_level);
        uvRateTv = (TextView) act.findViewById(R.id.detail_uv_level_rate);
        uvZeroNoteTv = (TextView) act
                .findViewById(R.id.detail_uv_zero_sleep_note);


        dateStringTv = (TextView) act.findViewById(R.id.detail_uv_date);

        uvShare = (ImageView) act.findViewById(R.id.uv_share);
        uvShare.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (act != null) {
                    requestPermission(PERMISSION);
                }
            }
        });

        mUVListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {
                currentPage = i;
                // The adapter is told the tapped position before the detail texts are refreshed
                // for it.
                mUVAdapter.setSlectPosition(currentPage);
                refreshData(i);
            }
        });
    }


    /**
     * Requests only the storage permissions not yet granted, with code 1. When none are missing,
     * it opens the share screen at once with the tapped row index.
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
            Intent it = new Intent(act, ShareUVActivity.class);
            it.putExtra("uvCurrentPage", currentPage);
            if (uvInfoList != null && uvInfoList.size() > 0) {
                // uvInfo is always the newest entry, whichever row was tapped.
                uvInfo = uvInfoList.get(uvInfoList.size() - 1);
            } else {
                uvInfo = null;
            }
            startActivity(it);
        }
    }

    /**
     * Handles request code 1 only. Any denial ends the handling, and if either rationale call
     * returns false, the app's settings page opens. The share launch happens only when every
     * result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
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
                    return;
                }
            }

            Intent it = new Intent(act, ShareUVActivity.class);
            it.putExtra("uvCurrentPage", currentPage);
            if (uvInfoList != null && uvInfoList.size() > 0) {
                uvInfo = uvInfoList.get(uvInfoList.size() - 1);
            } else {
                uvInfo = null;
            }
            startActivity(it);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Both headers are first set from the current time. With data, the date header is then
     * overwritten with the chosen entry's time, while the day text keeps the current day.
     */
    private void refreshData(int position) {
        String dateString = TextSpannableUtils.CreateDetailViewDateStringForm(
                act, System.currentTimeMillis());
        dateStringTv.setText("" + dateString);
        String dayStr = DateConvertUtils.getDataDay(System.currentTimeMillis(), act);
        dayStringTv.setText(dayStr);
        if (uvInfoList != null && uvInfoList.size() > 0) {
            String detailDateString = TextSpannableUtils
                    .CreateDetailUVViewDateStringForm(act,
                            (long)uvInfoList.get(position).getTime() * 1000);
            dateStringTv.setText("" + detailDateString);
            uvZeroNoteTv.setVisibility(View.GONE);
            uvAdviceTv.setVisibility(View.VISIBLE);
            uvLevel.setVisibility(View.VISIBLE);
            uvRateTv.setVisibility(View.VISIBLE);
            // A single level value drives all three texts: the level name, the rate and the
            // protection advice.
            int currentLevel = uvInfoList.get(position).getLevel();
            // 取等级文字 string.xml
            uvLevel.setText(FoodAndSleepQualityNoteUtils
                    .getUVLevelQuality(act, currentLevel));
            // 等级 描述
            uvRateTv.setText(FoodAndSleepQualityNoteUtils
                    .getUVLevelRate(act, currentLevel));
            uvAdviceTv.setText(FoodAndSleepQualityNoteUtils
                    .getUVLevelProtectNote(act, currentLevel));
        } else {
            // No data: the level views are hidden and only the placeholder note is shown under a
            // current-time date header.
            uvLevel.setVisibility(View.GONE);
            uvRateTv.setVisibility(View.GONE);
            uvAdviceTv.setVisibility(View.GONE);
            uvZeroNoteTv.setVisibility(View.VISIBLE);
            String emptyDateString = TextSpannableUtils.CreateDetailViewDateStringForm(
                    act, System.currentTimeMillis());
            dateStringTv.setText("" + emptyDateString);
        }

    }

}
