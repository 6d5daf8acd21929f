/*
 * Lets the user switch the incoming-call reminder on or off and pick the daily start and end times
 * of the window in which it applies. onCreate loads the stored SettingNoteInfo from SettingNoteDB,
 * and the UI is set up only inside that callback: first missing or malformed times are replaced
 * with 08:00–22:00, then the views are bound, then the stored values are shown. Each later change,
 * from the toggle or from the time dialog, is written back to the same SettingNoteInfo object and
 * saved through udapterData. The switch can stay on only while READ_PHONE_STATE is granted, and it
 * is forced off and saved as off when that permission is missing.
 */
package com.fd036.lidl.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.SettingNoteDB;
import com.fd036.lidl.db.info.SettingNoteInfo;
import com.fd036.lidl.utils.DateConvertUtils;
import com.fd036.lidl.view.wheel.WheelAlarmPicker;
import com.fd036.lidl.view.wheel.WheelView;

import java.util.Date;
import java.util.Locale;

public class CallRemindActivity extends BaseActivity {
 	private final String TAG = getClass().getName();
    private TextView time_l_tv;
    private TextView time_r_tv;
    private ToggleButton remindOpen_tb;
    /**
     * Switch state worked out on load, after the permission check in initSetData.
     */
    private boolean isCheck_tb = false;
    /**
     * Current switch state, the value that showToggleButton saves as the tel switch type.
     */
    private boolean isCheck_tb_value = false;
    private Context mContext;
    private TextView nextDayTextView;
    /**
     * The one settings object shared by every method here; it is null until the DB query returns
     * and selectSettingData has run.
     */
    private SettingNoteInfo settingNoteInfo;

    private WheelAlarmPicker alarmPickerL;
    private WheelAlarmPicker alarmPickerR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_call_remind);
        mContext = this;
        // The fields used by onViewClick and showDialog are assigned only inside this callback, so
        // the order selectSettingData, initDrawerView, initSetData must stay as it is: initSetData
        // reads both the views and the filled-in settings.
        SettingNoteDB.getIntance(mContext).quert(new DBListener<SettingNoteInfo>() {
            @Override
            public void restult(SettingNoteInfo settingNoteInfo) {
                CallRemindActivity.this.settingNoteInfo = settingNoteInfo;
                selectSettingData();
                initDrawerView();
                initSetData();
            }
        });
	}

    /**
     * Asks for READ_PHONE_STATE with request code 1, the code that onRequestPermissionsResult
     * checks for.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // If any result for code 1 is a denial, the method returns early and super is not called.
        // It opens the app's system settings page only when the platform will no longer show a
        // rationale. If every result is a grant, control falls through to super, and the toggle,
        // which showToggleButton had already unchecked, stays off until the user taps it again.
        if (requestCode == 1) {
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Denied without rationale: open the app's settings page
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);
                        }
                        return;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Makes sure both time pairs can later be split on ':'. With no stored record it builds one
     * with 08:00–22:00 for both SMS and tel. A stored record is patched one pair at a time, so a
     * bad tel start resets tel start and end together but leaves the SMS times as they are. The
     * check only looks for a ':' and does not validate the digits.
     */
    public void selectSettingData() {
        if (settingNoteInfo == null) {
            settingNoteInfo = new SettingNoteInfo();
            settingNoteInfo.setSmsStartString("08:00");
            settingNoteInfo.setSmsEndString("22:00");
            settingNoteInfo.setTelEndString("22:00");
            settingNoteInfo.setTelStartString("08:00");
        } else {
            String tel_str = settingNoteInfo.getTelStartString();
            String tel_endstr = settingNoteInfo.getTelEndString();
            if (tel_str == null || tel_endstr == null || !tel_str.contains(":") || !tel_endstr.contains(":")) {
                settingNoteInfo.setTelStartString("08:00");
                settingNoteInfo.setTelEndString("22:00");
            }
            String sms_str = settingNoteInfo.getSmsStartString();
            String sms_endstr = settingNoteInfo.getSmsEndString();
            if (sms_str == null || sms_endstr == null || !sms_str.contains(":") || !sms_endstr.contains(":")) {
                settingNoteInfo.setSmsStartString("08:00");
                settingNoteInfo.setSmsEndString("22:00");
            }
        }
    }
    private void initDrawerView() {
        nextDayTextView = (TextView) findViewById(R.id.call_next_day);
        time_l_tv = (TextView) findViewById(R.id.act_call_remind_time_l_tv);
        time_r_tv = (TextView) findViewById(R.id.act_call_remind_time_r_tv);
        remindOpen_tb = (ToggleButton) findViewById(R.id.act_call_remind_tb);
    }

    /**
     * Needs settingNoteInfo to be non-null with tel times in HH:mm form, as selectSettingData
     * leaves it.
     */
    private void initSetData() {
        time_l_tv.setText(settingNoteInfo.getTelStartString());
        time_r_tv.setText(settingNoteInfo.getTelEndString());
        long startTime = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelStartString(), "HH:mm");
        long endTime = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelEndString(), "HH:mm");
        // Equal or earlier end time means the window runs past midnight. For example 22:00 to
        // 08:00 gives endTime <= startTime, so the next-day label is appended; 08:00 to 22:00
        // shows just " - ". 08:00 to 08:00 also counts as next day.
        if (endTime <= startTime) {
            nextDayTextView.setText(" - " + getString(R.string.act_call_next_day));
        } else {
            nextDayTextView.setText(" - ");
        }
        // A revoked permission overrides the stored switch: it is cleared here and then saved by
        // the udapterData call below, so the stored value matches what is shown.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            isCheck_tb = false;
            settingNoteInfo.setTelSwitchType(false);
        } else {
            isCheck_tb = settingNoteInfo.isTelSwitchType();
        }
        SettingNoteDB.getIntance(this).udapterData(settingNoteInfo, new DBListener<Long>() {
            @Override
            public void restult(Long aLong) {

            }
        });

        // Keeps the toggle's look and isCheck_tb_value in step with the state just decided.
        if (isCheck_tb) {
            remindOpen_tb.setChecked(true);
            isCheck_tb_value = true;
        } else {
            remindOpen_tb.setChecked(false);
            isCheck_tb_value = false;
        }

    }

    /**
     * Routes clicks by view id: the back button closes the screen, the switch goes to
     * showToggleButton, the time row opens the picker dialog, and any other id is ignored.
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.act_call_remind_back://返回
                finish();
                break;
            case R.id.act_call_remind_tb://开关
                showToggleButton();
                break;
            case R.id.act_call_remind_time_lay:
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * When this runs, the ToggleButton has already flipped, so isChecked() is the state the user
     * asked for. Turning on without the permission undoes the flip and only asks for the
     * permission, and returns before the save below, so nothing is persisted. Turning on with the
     * permission also opens PremissRemindActivity. Either allowed outcome is then saved.
     */
    private void showToggleButton() {
        if (remindOpen_tb.isChecked()) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                remindOpen_tb.setChecked(false);
                requestPermission();
                return;
            } else {
                isCheck_tb_value = true;
                this.startActivity(new Intent(this, PremissRemindActivity.class));
            }
        } else {
            isCheck_tb_value = false;
        }
        settingNoteInfo.setTelSwitchType(isCheck_tb_value);
        SettingNoteDB.getIntance(CallRemindActivity.this).udapterData(settingNoteInfo, new DBListener<Long>() {
            @Override
            public void restult(Long aLong) {

            }
        });
    }


    public static Boolean compareDate(Date s, Date e) {
        return true;
    }

    @SuppressLint("InflateParams")
    private void showDialog() {
        // Two-column hour/minute picker. Each column is seeded by parsing the current label text,
        // which must be in "H:M" form; a label without ':' would make split(":")[1] throw.
        LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.act_call_remind_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(ll);
        dialog.setCanceledOnTouchOutside(true);
        Button ok_bt = (Button) ll.findViewById(R.id.ok_bt);
        WheelView tp1L = (WheelView) ll.findViewById(R.id.act_call_remind_dialog_tpl1);
        WheelView tp2L = (WheelView) ll.findViewById(R.id.act_call_remind_dialog_tpl2);
        alarmPickerL = new WheelAlarmPicker(tp1L, tp2L, 0);
        int hourL = Integer.parseInt(time_l_tv.getText().toString().split(":")[0]);
        int minuteL = Integer.parseInt(time_l_tv.getText().toString().split(":")[1]);
        alarmPickerL.initDateTimePicker(hourL, minuteL);

        WheelView tp1R = (WheelView) ll.findViewById(R.id.act_call_remind_dialog_tpr1);
        WheelView tp2R = (WheelView) ll.findViewById(R.id.act_call_remind_dialog_tpr2);
        alarmPickerR = new WheelAlarmPicker(tp1R, tp2R, 0);
        int hourR = Integer.parseInt(time_r_tv.getText().toString().split(":")[0]);
        int minuteR = Integer.parseInt(time_r_tv.getText().toString().split(":")[1]);
        alarmPickerR.initDateTimePicker(hourR, minuteR);


        ok_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-padding with Locale.US keeps ASCII digits and the HH:mm form that
                // convertUserToUTCMill and the parsing above expect; hour 7 and minute 5 become
                // "07:05".
                String hl = String.format(Locale.US, "%02d", alarmPickerL.getHour());
                String ml = String.format(Locale.US, "%02d", alarmPickerL.getMinuter());
                String hr = String.format(Locale.US, "%02d", alarmPickerR.getHour());
                String mr = String.format(Locale.US, "%02d", alarmPickerR.getMinuter());
                String startTimeStr = hl + ":" + ml;
                String endTimeStr = hr + ":" + mr;
                settingNoteInfo.setTelStartString(startTimeStr);
                settingNoteInfo.setTelEndString(endTimeStr);
                time_l_tv.setText(settingNoteInfo.getTelStartString());
                time_r_tv.setText(settingNoteInfo.getTelEndString());
                long startTime = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelStartString(), "HH:mm");
                long endTime = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelEndString(), "HH:mm");
                // Same next-day rule as in initSetData, run again for the new pair.
                if (endTime <= startTime) {
                    nextDayTextView.setText(" - " + getString(R.string.act_call_next_day));
                } else {
                    nextDayTextView.setText(" - ");
                }
                // The new times are saved before the dialog closes; the cancel button closes it
                // without touching settingNoteInfo or the labels.
                SettingNoteDB.getIntance(CallRemindActivity.this).udapterData(settingNoteInfo, new DBListener<Long>() {
                    @Override
                    public void restult(Long aLong) {
                    }
                });
                dialog.dismiss();
            }
        });
        Button cancel_bt = (Button) ll.findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
