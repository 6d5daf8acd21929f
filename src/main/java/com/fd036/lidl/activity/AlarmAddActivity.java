/*
 * Edits one alarm, either an existing one passed in the launching Intent or a new one seeded from
 * the current time, through two wheel pickers, a name field and seven weekday check boxes.
 * onCreate binds the views, builds the alarm, then fills the controls and records their starting
 * values. Saving copies the controls back into the shared AlarmInfo, computes its epoch time for
 * today, and stores it through AlarmDB before closing. Leaving by back compares the controls
 * against the recorded starting values and asks for confirmation when anything changed.
 */
package com.fd036.lidl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.map.view.CustomDialog;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.AlarmDB;
import com.fd036.lidl.db.info.AlarmInfo;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.fd036.lidl.view.wheel.WheelAlarmPicker;
import com.fd036.lidl.view.wheel.WheelView;

import java.util.Calendar;

public class AlarmAddActivity extends BaseActivity {

    private WheelAlarmPicker alarmPicker;
    private WheelView wheelView_h;
    private WheelView wheelView_m;
    /**
     * Hour and minute read from the alarm when the screen is filled, used to seed the picker and
     * the change snapshot.
     */
    private int awakeTimeH;
    private int awakeTimeM;
    private int hourViewValue;      // Bind the Picker initial Hour value;
    private int minuteViewValue;    // Bind the Picker initial minute value;
    /**
     * Whether the delete button is shown; defaults to true when the Intent carries no "alarm_del"
     * extra.
     */
    private boolean showDelete;
    private EditText mEText_alarm;
    private CheckBox mCBox_alarm_1;
    private CheckBox mCBox_alarm_2;
    private CheckBox mCBox_alarm_3;
    private CheckBox mCBox_alarm_4;
    private CheckBox mCBox_alarm_5;
    private CheckBox mCBox_alarm_6;
    private CheckBox mCBox_alarm_7;

    /**
     * The single alarm object that is shown, edited in place and passed to AlarmDB on save or
     * delete.
     */
    private AlarmInfo alarmData;

    private Button alarm_del;


    /**
     * Picker values narrowed to bytes on save; hours and minutes fit, so no value is lost.
     */
    private byte alarm_hour;
    private byte alarm_minute;

    /**
     * For a new alarm this becomes the passed "alarm_id" plus one, e.g. an extra of 3 saves the
     * alarm with id 4, and 1 when the extra is absent.
     */
    private int alarmId = 0;

    /**
     * True only when no alarm came in the Intent; delete then just closes instead of touching the
     * database.
     */
    boolean isCreate = false;


    private String nameViewValue;   //The Edite Name Value.
    /**
     * Snapshot of each weekday box after the screen is filled, compared in isUpdataCheck to detect
     * unsaved changes.
     */
    private boolean weekViewValue1 = false;
    private boolean weekViewValue2 = false;
    private boolean weekViewValue3 = false;
    private boolean weekViewValue4 = false;
    private boolean weekViewValue5 = false;
    private boolean weekViewValue6 = false;
    private boolean weekViewValue7 = false;   //when check box selected(view-->true),or reverse.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarm_add);

        // Views must be bound first, because the delete-button toggle and listItemShowDetail below
        // dereference them.
        initDrawerView();

        alarmData = getIntent().getParcelableExtra("alarm");
        alarmId = (byte) getIntent().getIntExtra("alarm_id", 0);
        showDelete = getIntent().getBooleanExtra("alarm_del",true);
        if (alarmData == null) {
            isCreate = true;
            alarmData = new AlarmInfo();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            alarmData.setHour((byte) hour);
            alarmData.setMinute((byte) minute);
            // 0x3e sets bits 0x02 through 0x20, so a new alarm starts with boxes 2 to 6 checked
            // and boxes 1 and 7 clear.
            alarmData.setDaysOfWeek((byte)0x3e);
            alarmId++;
        }

        if (showDelete){
            alarm_del.setVisibility(View.VISIBLE);
        }else {
            alarm_del.setVisibility(View.GONE);
        }

        listItemShowDetail();
    }


    private void initDrawerView(){
        wheelView_h = (WheelView) findViewById(R.id.act_alarm_add_wv_l);
        wheelView_m = (WheelView) findViewById(R.id.act_alarm_add_wv_r);
        mEText_alarm = (EditText) findViewById(R.id.alarm_switch_etext);
        mCBox_alarm_1 = (CheckBox) findViewById(R.id.alarm_cbox_1);
        mCBox_alarm_2 = (CheckBox) findViewById(R.id.alarm_cbox_2);
        mCBox_alarm_3 = (CheckBox) findViewById(R.id.alarm_cbox_3);
        mCBox_alarm_4 = (CheckBox) findViewById(R.id.alarm_cbox_4);
        mCBox_alarm_5 = (CheckBox) findViewById(R.id.alarm_cbox_5);
        mCBox_alarm_6 = (CheckBox) findViewById(R.id.alarm_cbox_6);
        mCBox_alarm_7 = (CheckBox) findViewById(R.id.alarm_cbox_7);
        alarm_del = (Button) findViewById(R.id.alarm_delete_btn);


    }


    /**
     * Maps check box n to bit 1 << (n-1) of the day mask, setting it when checked and clearing it
     * otherwise; e.g. mask 0x3e with box 1 checked and box 6 unchecked becomes 0x1f. Bit 0x80 is
     * never touched, so it keeps whatever value the alarm had.
     */
    private void getAlarmDays() {
            if (mCBox_alarm_1.isChecked()){
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()|0x01));
            }else {
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()&~(0x01)));
            }
            if (mCBox_alarm_2.isChecked()){
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()|0x02));
            }else {
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()&~(0x02)));
            }
            if (mCBox_alarm_3.isChecked()){
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()|0x04));
            }else {
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()&~(0x04)));
            }
            if (mCBox_alarm_4.isChecked()){
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()|0x08));
            }else {
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()&~(0x08)));
            }
            if (mCBox_alarm_5.isChecked()){
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()|0x10));
            }else {
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()&~(0x10)));
            }
            if (mCBox_alarm_6.isChecked()){
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()|0x20));
            }else {
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()&~(0x20)));
            }
            if (mCBox_alarm_7.isChecked()){
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()|0x40));
            }else {
                alarmData.setDaysOfWeek((byte)(alarmData.getDaysOfWeek()&~(0x40)));
            }

    }
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.act_alarm_add_back:
                hideKeyboard(v);
                // Back does not save; it only closes, directly or after the discard prompt when
                // something changed.
                isUpdataCheck();
                break;
            case R.id.act_alarm_add_save:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard via the name field's window token before reading its text.
                imm.hideSoftInputFromWindow(mEText_alarm.getWindowToken(),0); //强制隐藏键盘

                // Day bits are written into alarmData before it is stored, so the mask below
                // reflects the current check boxes.
                getAlarmDays();

                alarm_hour  = (byte)alarmPicker.getHour();
                alarm_minute =(byte)alarmPicker.getMinuter();

                alarmData.setId((byte)alarmId);
                alarmData.setHour(alarm_hour);
                alarmData.setMinute(alarm_minute);
                // Every save enables the alarm, clears the smart-reminder and interval settings
                // and marks it as not from the device, overwriting the stored values of an edited
                // alarm.
                alarmData.setIntelligentRemindSwitch((byte)(0));

                alarmData.setAlarmSwitch((byte)1);
                alarmData.setIntervalTime(0);
                alarmData.setFromDevice((byte)0);

                String alarmName = mEText_alarm.getText().toString().trim();
                // An empty or whitespace-only name is replaced by the default alarm name string.
                if ((alarmName== "") || "".equals(alarmName)){
                    alarmName = getString(R.string.act_alarm_defaul_name);
                }
                alarmData.setNotification(alarmName);

                // Zero-pads to two digits so the combined string matches "yyyyMMddHHmm"; e.g. 7:05
                // on a day formatted as yyyyMMdd gives yyyyMMdd plus "0705".
                String tH = "" + (int)alarm_hour;
                String tM = "" + (int)alarm_minute;
                if (alarm_hour < 10) {
                    tH = "0" + (int)alarm_hour;
                }
                if (alarm_minute < 10) {
                    tM = "0" + (int)alarm_minute;
                }

                // Takes today's date in the user's time zone, appends the chosen time and converts
                // back to UTC epoch milliseconds, then divides by 1000 to store seconds.
                String formatTime = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(),"yyyyMMdd");
                int alarmTime = (int) (DateConvertUtils.convertUserToUTCMill(formatTime + tH + tM, "yyyyMMddHHmm")/1000);
                alarmData.setUtcTime(alarmTime);

                int nowSeconds =  (int) (System.currentTimeMillis()/1000);

                // A one-shot alarm (no weekday bits) whose time today has already passed is saved
                // switched off; repeating alarms stay on regardless of the time.
                if (alarmData.getDaysOfWeek() == 0 && (nowSeconds >= alarmTime)){
                    alarmData.setAlarmSwitch((byte)0);
                }

                // The activity closes only in the insert callback, so the screen stays open until
                // the store reports back.
                AlarmDB.getInstance(this).insertData(alarmData, new DBListener<Long>() {
                    @Override
                    public void restult(Long aLong) {
                        finish();
                    }
                });
                break;
            case R.id.alarm_delete_btn:
                hideKeyboard(v);
                // Existing alarms are deleted by their id together with their fromDevice flag; a
                // new, never-saved alarm has nothing stored, so the screen just closes.
                if (alarmData != null && !isCreate) {
                    AlarmDB.getInstance(this).deleteAlarm(alarmData.getId(), alarmData.getFromDevice(), new DBListener<Integer>() {
                        @Override
                        public void restult(Integer integer) {
                                finish();
                        }
                    });
                } else {
                    finish();
                }
            default:
                break;
        }
    }


    private void listItemShowDetail(){
        awakeTimeH = alarmData.getHour();
        awakeTimeM = alarmData.getMinute();
        // Creates the picker over the two wheels and positions them at the alarm's hour and
        // minute.
        alarmPicker = new WheelAlarmPicker(wheelView_h, wheelView_m, 0);
        alarmPicker.initDateTimePicker(awakeTimeH, awakeTimeM);

        mEText_alarm.setText(alarmData.getNotification());
        // A zero mask leaves every box unchecked and every snapshot flag at its default false.
        if (alarmData.getDaysOfWeek() == 0){

        }else {
            // Tests each bit from 0x40 down to 0x01, checking box n for bit 1 << (n-1), the same
            // mapping getAlarmDays writes back.
            if((alarmData.getDaysOfWeek()& 0x40) == 0x40){
                mCBox_alarm_7.setChecked(true);
                weekViewValue7 = true;
            }
            if((alarmData.getDaysOfWeek()& 0x20) == 0x20){
                mCBox_alarm_6.setChecked(true);
                weekViewValue6 = true;
            }
            if((alarmData.getDaysOfWeek()& 0x10) == 0x10){
                mCBox_alarm_5.setChecked(true);
                weekViewValue5 = true;
            }
            if((alarmData.getDaysOfWeek()& 0x08) == 0x08){
                mCBox_alarm_4.setChecked(true);
                weekViewValue4 = true;
            }
            if((alarmData.getDaysOfWeek()& 0x04) == 0x04){
                mCBox_alarm_3.setChecked(true);
                weekViewValue3 = true;
            }
            if((alarmData.getDaysOfWeek()& 0x02) == 0x02){
                mCBox_alarm_2.setChecked(true);
                weekViewValue2 = true;
            }
            if((alarmData.getDaysOfWeek()& 0x01) == 0x01){
                mCBox_alarm_1.setChecked(true);
                weekViewValue1 = true;
            }
        }
        // Captures the trimmed name and the starting time after the controls are filled, forming
        // the baseline isUpdataCheck compares against.
        nameViewValue = mEText_alarm.getText().toString().trim();
        hourViewValue = awakeTimeH;
        minuteViewValue = awakeTimeM;
    }



    /**
     * Compares the trimmed name, picker hour and minute, and each box against the snapshot taken
     * in listItemShowDetail; the first difference found opens the discard prompt, and only when
     * all match does the screen close immediately.
     */
    private void isUpdataCheck(){
        if (!mEText_alarm.getText().toString().trim().equals(nameViewValue)){

            openUpdataCheckDialog();
        }else if (alarmPicker.getHour() != hourViewValue){
            openUpdataCheckDialog();
        }else if (alarmPicker.getMinuter() != minuteViewValue){
            openUpdataCheckDialog();
        }else if (mCBox_alarm_1.isChecked() != weekViewValue1){
            openUpdataCheckDialog();
        }else if (mCBox_alarm_2.isChecked() != weekViewValue2){
            openUpdataCheckDialog();
        }else if (mCBox_alarm_3.isChecked() != weekViewValue3){
            openUpdataCheckDialog();
        }else if (mCBox_alarm_4.isChecked() != weekViewValue4){
            openUpdataCheckDialog();
        }else if (mCBox_alarm_5.isChecked() != weekViewValue5){
            openUpdataCheckDialog();
        }else if (mCBox_alarm_6.isChecked() != weekViewValue6){
            openUpdataCheckDialog();
        }else if (mCBox_alarm_7.isChecked() != weekViewValue7){
            openUpdataCheckDialog();
        }else {
            finish();
        }
    }
    /**
     * Builds a prompt with a padded black text view; cancel only dismisses and keeps editing,
     * while give-up dismisses and finishes, dropping the unsaved edits.
     */
    private void openUpdataCheckDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.act_personal_info_prompt));
        tv.setTextColor(Color.BLACK);
        // 20 dp converted to pixels so the padding scales with screen density.
        int padding = ConvertUtils.dip2px(this, 20);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextSize(15);
        builder.setContentView(tv);
        builder.setNegativeButton(getString(R.string.act_personal_info_prompt_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.act_personal_info_prompt_giveup),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();

                    }

                });
        builder.create(false).show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is intercepted and consumed, routing it through the change
        // check; repeated events from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            isUpdataCheck();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //隐藏
    public void hideKeyboard(View v) {
        // Uses the given view's window token, falling back to the currently focused view; with
        // neither, there is no window to hide the keyboard from, so it returns.
        View view = v;
        if (view == null) {
            view = getCurrentFocus();
            if (view == null) {
                return;
            }
        }
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS asks the input method to close the keyboard unless it was opened
        // explicitly by the user.
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
