/*
 * Lets the user set the SMS quiet-time window and switch SMS reminders on or off, storing both in
 * a SettingNoteInfo through SettingNoteDB. onCreate loads the stored record asynchronously, and
 * its callback fills in defaults, binds the views and shows the values, so the views and
 * settingNoteInfo are only ready after that callback. The toggle, the time dialog and the back
 * button all go through onViewClick. Each change is written back on the same shared
 * settingNoteInfo with udapterData. The toggle stays on only while NotifyPermission reports
 * notification access as enabled.
 */
package com.fd036.lidl.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.fd036.lidl.notification.NotifyPermission;
import com.fd036.lidl.utils.DateConvertUtils;
import com.fd036.lidl.view.wheel.WheelAlarmPicker;
import com.fd036.lidl.view.wheel.WheelView;

import java.util.Date;
import java.util.Locale;

public class SMSRemindActivity extends BaseActivity {
    private final String TAG = getClass().getName();
    TextView nextDay;
    private Context mContext;
    private TextView time_l_tv, time_r_tv;
    private ToggleButton remindOpen_tb;
    /**
     * isCheck_tb holds the switch state read at start-up; isCheck_tb_value holds the state last
     * chosen on the toggle and saved.
     */
    private boolean isCheck_tb = false,isCheck_tb_value=false;
    private WheelAlarmPicker alarmPickerL;
    private WheelAlarmPicker alarmPickerR;
    private SettingNoteInfo settingNoteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sms_remind);
        mContext=this;
        // These three calls must stay in this order: defaults first, then the view lookups, then
        // initSetData, which reads both the record and the views.
        SettingNoteDB.getIntance(mContext).quert(new DBListener<SettingNoteInfo>() {
            @Override
            public void restult(SettingNoteInfo result) {
                settingNoteInfo=result;
                selectSettingData();
                initDrawerView();
                initSetData();
            }
        });
    }

    /**
     * Makes sure settingNoteInfo is non-null and that every start/end string contains ":". If
     * either side of a pair is null or has no colon, both sides of that pair are reset to
     * 08:00–22:00. Without this, showDialog's split(":")[1] would fail. The tel pair is also
     * repaired here, although this screen only shows the SMS pair. The defaults are not saved
     * here; initSetData saves them.
     */
    public void selectSettingData() {
        if(settingNoteInfo==null){
            settingNoteInfo=new SettingNoteInfo();
            settingNoteInfo.setSmsStartString("08:00");
            settingNoteInfo.setSmsEndString("22:00");
            settingNoteInfo.setTelEndString("22:00");
            settingNoteInfo.setTelStartString("08:00");
        }else{
            String telByRangeL=settingNoteInfo.getTelStartString();//电话勿扰时间、短信勿扰时间
            String telByRangeR=settingNoteInfo.getTelEndString();//电话勿扰时间、短信勿扰时间
            if(telByRangeL==null||telByRangeR==null||!telByRangeL.contains(":")||!telByRangeR.contains(":")){
                settingNoteInfo.setTelStartString("08:00");
                settingNoteInfo.setTelEndString("22:00");
            }
            String smsByRangeL=settingNoteInfo.getSmsStartString();//电话勿扰时间、短信勿扰时间
            String smsByRangeR=settingNoteInfo.getSmsEndString();//电话勿扰时间、短信勿扰时间
            if(smsByRangeL==null||smsByRangeR==null||!smsByRangeL.contains(":")||!smsByRangeR.contains(":")){
                settingNoteInfo.setSmsStartString("08:00");
                settingNoteInfo.setSmsEndString("22:00");
            }
        }

    }
    private void initDrawerView() {
        nextDay= (TextView) findViewById(R.id.sms_next_day);
        time_l_tv= (TextView) findViewById(R.id.act_sms_remind_time_l_tv);
        time_r_tv= (TextView) findViewById(R.id.act_sms_remind_time_r_tv);
        remindOpen_tb= (ToggleButton) findViewById(R.id.act_sms_remind_tb);
    }
    private void initSetData() {
        time_l_tv.setText(settingNoteInfo.getSmsStartString());
        time_r_tv.setText(settingNoteInfo.getSmsEndString());
        // Both times go through the same conversion, so only their order matters. When the end is
        // at or before the start, as in 22:00 to 08:00, the window runs past midnight and the
        // label adds the next-day text. Equal times also count as next day.
        long startTime=DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getSmsStartString(),"HH:mm");
        long endTime=DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getSmsEndString(),"HH:mm");
        if(endTime<=startTime){
            nextDay.setText(" - "+getString(R.string.act_call_next_day));
        }else{
            nextDay.setText(" - ");
        }
        // Without notification access, the stored switch is forced to false and saved. This keeps
        // the screen from showing the toggle as on when permission is missing.
        if (NotifyPermission.isEnabled(mContext)){
            isCheck_tb=settingNoteInfo.isNoteSwitchType();
        }else{
            isCheck_tb=false;
            settingNoteInfo.setNoteSwitchType(isCheck_tb);
        }
        // Saves every time, which also stores any defaults filled in by selectSettingData; the
        // result is ignored.
        SettingNoteDB.getIntance(this).udapterData(settingNoteInfo, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
            }
        });
        if (isCheck_tb) {
            remindOpen_tb.setChecked(true);
            isCheck_tb_value=true;
        } else {
            remindOpen_tb.setChecked(false);
            isCheck_tb_value=false;
        }
    }
    /**
     * Runs after the ToggleButton has already flipped itself, so isChecked() gives the new state.
     * Turning it on without permission flips it back, opens the accessibility settings and returns
     * before saving anything. Turning it on with permission saves true and opens
     * PremissRemindActivity. Turning it off saves false.
     */
    private void showToggleButton() {
        if (remindOpen_tb.isChecked()) {
            if (NotifyPermission.isEnabled(mContext)){
                isCheck_tb_value=true;
                startActivity(new Intent(mContext, PremissRemindActivity.class));
            }else{
                remindOpen_tb.setChecked(false);
                NotifyPermission.launchAccessibilitySettings(mContext,true);
                return;
            }
        }else{
            isCheck_tb_value=false;
        }
        settingNoteInfo.setNoteSwitchType(isCheck_tb_value);
        SettingNoteDB.getIntance(this).udapterData(settingNoteInfo, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
            }
        });
    }

    /**
     * 界面控件点击事件
     *
     * @param view
     */
    public void onViewClick(View view) {
        // Routes clicks by view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.act_sms_remind_back:
                finish();
                break;
            case R.id.act_sms_remind_tb:
                showToggleButton();
                break;
            case R.id.act_sms_remind_time_lay:
                showDialog();
                break;
            default:
                break;
        }
    }

    public static Boolean compareDate(Date startDate, Date endDate) {
        return true;
    }

    /**
     * Builds a dialog with two hour/minute wheel pairs, preloaded from the two text views rather
     * than from settingNoteInfo. Those texts must be in "HH:mm" form, or the split or parseInt
     * fails; for example, "08:00" gives hour 8 and minute 0.
     */
    @SuppressLint("InflateParams")
    private void showDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout textLayout = (LinearLayout) inflater.inflate(R.layout.act_call_remind_dialog, null);
        final Dialog dialog = (new AlertDialog.Builder(this))
                .create();
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the content AlertDialog sets up when it is first shown.
        dialog.show();
        dialog.getWindow().setContentView(
                textLayout);
        dialog.setCanceledOnTouchOutside(true);
        Button okBT = (Button) textLayout.findViewById(R.id.ok_bt);
        //第一个
        WheelView tpl1 = (WheelView) textLayout.findViewById(R.id.act_call_remind_dialog_tpl1);
        WheelView tpl2 = (WheelView) textLayout.findViewById(R.id.act_call_remind_dialog_tpl2);

        alarmPickerL = new WheelAlarmPicker(tpl1, tpl2, 0);
        int hour=Integer.parseInt(time_l_tv.getText().toString().split(":")[0]);
        int min=Integer.parseInt(time_l_tv.getText().toString().split(":")[1]);
        alarmPickerL.initDateTimePicker(hour, min);

        //第二个
        WheelView tpr1 = (WheelView) textLayout.findViewById(R.id.act_call_remind_dialog_tpr1);
        WheelView tpr2 = (WheelView) textLayout.findViewById(R.id.act_call_remind_dialog_tpr2);
        alarmPickerR = new WheelAlarmPicker(tpr1, tpr2, 0);
        int hourR=Integer.parseInt(time_r_tv.getText().toString().split(":")[0]);
        int minR=Integer.parseInt(time_r_tv.getText().toString().split(":")[1]);
        alarmPickerR.initDateTimePicker(hourR, minR);

        okBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is padded to two digits with Locale.US so the digits stay ASCII. For
                // example, hour 7 and minute 5 become "07:05", which matches the "HH:mm" parse
                // below and the split in showDialog.
                String hourL = String.format(Locale.US, "%02d", alarmPickerL.getHour());
                String minL = String.format(Locale.US, "%02d", alarmPickerL.getMinuter());
                String hourR = String.format(Locale.US, "%02d", alarmPickerR.getHour());
                String minR = String.format(Locale.US, "%02d", alarmPickerR.getMinuter());
                String startTimel = hourL + ":" + minL;
                String endTimer = hourR + ":" + minR;
                // The model and labels are updated before saving, and then the next-day check from
                // initSetData is repeated.
                settingNoteInfo.setSmsStartString(startTimel);
                settingNoteInfo.setSmsEndString(endTimer);
                time_l_tv.setText(startTimel);
                time_r_tv.setText(endTimer);

                long startTime=DateConvertUtils.convertUserToUTCMill(startTimel,"HH:mm");
                long endTime=DateConvertUtils.convertUserToUTCMill(endTimer,"HH:mm");
                if(endTime<=startTime){
                    nextDay.setText(" - "+getString(R.string.act_call_next_day));
                }else{
                    nextDay.setText(" - ");
                }
                SettingNoteDB.getIntance(SMSRemindActivity.this).udapterData(settingNoteInfo, new DBListener<Long>() {
                    @Override
                    public void restult(Long result) {
                    }
                });
                // The dialog closes without waiting for the save callback.
                dialog.dismiss();
            }
        });
        Button cancelBT = (Button) textLayout.findViewById(R.id.cancel_bt);
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the wheel values and leaves the model and labels unchanged.
                dialog.dismiss();
            }
        });

    }
}
