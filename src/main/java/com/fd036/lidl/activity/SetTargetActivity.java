/*
 * Lets the user pick a daily step goal on a circular seek bar and shows the matching distance and
 * calorie estimates. The goal is saved through GoalStepDB and cached in AW600Info. initData takes
 * the goal from the AW600Info cache or, if that is empty, from the database. initViewData then
 * turns the count into a dial position and fills the labels through setProgressByStep. Dragging
 * the dial calls setProgress, which maps the position back to a step count, and both paths
 * highlight one of three level icons through updataStep. On back or save, checkUpdata compares the
 * shown count with the loaded one to decide whether to warn, save or just close.
 */
package com.fd036.lidl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.map.view.CustomDialog;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.GoalStepDB;
import com.fd036.lidl.db.info.AW600Info;
import com.fd036.lidl.db.info.SetGoalInfo;
import com.fd036.lidl.utils.CommonUtil;
import com.fd036.lidl.view.CircleSeekBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SetTargetActivity extends BaseActivity {
    private final String TAG = getClass().getName();
    private TextView cal_tv,km_Tv, step_tv, setCal;
    private ImageView bitIv, appropriateIv, strongIv;
    private CircleSeekBar seekBar;
    /**
     * goalInfo is the record that is shown, edited and saved.
     */
    private SetGoalInfo goalInfo,sourceInfo;
    private Context mContext;
    private DecimalFormat decimalFormat;
    /**
     * The default locale's country; "us" switches the summary text from kilometres to miles.
     */
    private String country;
    /**
     * Set when no goal was stored, so that checkUpdata compares against the 10000-step default.
     */
    private boolean isFirstLogin=false;
    int doubleTarget=2;
    /**
     * The step count loaded at start, used as the baseline for change detection.
     */
    private int steps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_target);
        mContext=this;
        // Fixed US symbols keep a '.' as the decimal mark whatever the device locale, so 10000
        // steps show as "4.80".
        decimalFormat=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        country=Locale.getDefault().getCountry();
        initDrawerView();
        initData();
    }

    private void initDrawerView() {
        cal_tv = (TextView) findViewById(R.id.act_set_target_cal_tv);
        setCal= (TextView) findViewById(R.id.act_set_cal);
        step_tv = (TextView) findViewById(R.id.act_set_target_step_tv);
        km_Tv= (TextView) findViewById(R.id.act_set_target_km_tv);

        bitIv = (ImageView) findViewById(R.id.bit_sportsman_iv);
        appropriateIv = (ImageView) findViewById(R.id.appropriate_sportsman_iv);
        strongIv = (ImageView) findViewById(R.id.strong_sportsman_iv);

        seekBar = (CircleSeekBar) findViewById(R.id.act_set_target_circle_seekbar);
        seekBar.setOnProgressChangerListner(new CircleSeekBar.OnProgressChangerListner() {

            @Override
            public void OnProgressChanger(float ratio) {
                setProgress(ratio);
            }
        });

    }

    /**
     * 用于圆形进度条拖动时设置步数
     *
     * @param ratio
     */
    private void setProgress(float ratio) {
        // Maps the dial position to steps in three linear bands, each rounded down to a multiple
        // of 100. The range 0–58 gives 1000 + 90·ratio, so 58 gives 6220, which becomes 6200. The
        // range 58–117 gives 6400 + 106·(ratio − 58), so 117 gives 12654, which becomes 12600. The
        // range 117–360 gives 12800 + 112.5·(ratio − 117), so 300 gives 33387, which becomes
        // 33300. A ratio outside 0–360 changes nothing.
        int step;
        String km,mile;
        if (0 <= ratio && ratio <= 58) {
            step = (int) (1000 + ratio * 90);
            step = step / 100 * 100;

            updataStep(step);
            step_tv.setText(CommonUtil.dataType(step));
            // Distance is 0.48 m per step; the km text is formatted here, and the miles text comes
            // from ConvertUtils.kmToMile for US users.
            km=decimalFormat.format(step*0.00048);
            mile= ConvertUtils.kmToMile((float) (step*0.00048));
            km_Tv.setText(km);
            // At exactly 6200 steps, the calorie label is set to a fixed "200" instead of the
            // formula result.
            if (step == 6200) {
                cal_tv.setText("200");
                if(country.equalsIgnoreCase("us")){
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),"200",mile));
                }else{
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),"200",km));
                }
            } else {
                // Calories for the low band, truncated to int. For example, 5000 steps gives (5000
                // − 9.52) / 30.95 ≈ 161.2, which becomes 161.
                int m = (int) ((step - 9.523809F) / 30.952381F);
                cal_tv.setText(m + "");
                if(country.equalsIgnoreCase("us")){
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",mile));
                }else{
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",km));
                }
            }
        } else if (58 < ratio && ratio <= 117) {
            step = (int) (6400 + (ratio - 58) * 106);
            step = step / 100 * 100;

            updataStep(step);
            step_tv.setText(CommonUtil.dataType(step));
            km=decimalFormat.format(step*0.00048);
            mile= ConvertUtils.kmToMile((float) (step*0.00048));
            km_Tv.setText(km);
            // Calories for the middle band. For example, 8000 steps gives (8000 + 17) / 31 ≈
            // 258.6, which becomes 258. The value at 10000 steps is replaced by a fixed "323".
            int m = (int) ((step + 17.0F) / 31.0F);
            if (step == 10000) {
                cal_tv.setText("323");
                if(country.equalsIgnoreCase("us")){
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),"323",mile));
                }else{
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),"323",km));
                }
            } else {
                cal_tv.setText(m + "");
                if(country.equalsIgnoreCase("us")){
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",mile));
                }else{
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",km));
                }
            }
        } else if (117 < ratio && ratio <= 360) {
            step = (int) (12800 + (ratio - 117) * 112.5);
            step = step / 100 * 100;

            updataStep(step);
            step_tv.setText(CommonUtil.dataType(step));
            km=decimalFormat.format(step*0.00048);
            mile= ConvertUtils.kmToMile((float) (step*0.00048));
            km_Tv.setText(km);
            // Calories for the high band. For example, 20000 steps gives (20000 − 3.64) / 30.91 ≈
            // 646.9, which becomes 646.
            int m = (int) ((step - 3.6363637F) / 30.90909F);
            cal_tv.setText(m + "");
            if(country.equalsIgnoreCase("us")){
                setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",mile));
            }else{
                setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",km));
            }
        }
    }
    /**
     * Fills the labels directly from a stored step count, using the same band limits (1000–6200,
     * 6200–12600, 12600–40000) and calorie formulas as the dial. A count outside 1000–40000 leaves
     * every label and icon as it was.
     */
    private void setProgressByStep(int step) {

        String km,mile;

        updataStep(step);
        if (1000 <= step && step <= 6200) {
            step_tv.setText(CommonUtil.dataType(step));
            km=decimalFormat.format(step*0.00048);
            mile= ConvertUtils.kmToMile((float) (step*0.00048));
            km_Tv.setText(km);
            int m = (int) ((step - 9.523809F) / 30.952381F);
            cal_tv.setText(m + "");
            if(country.equalsIgnoreCase("us")){
                setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",mile));
            }else{
                setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",km));
            }
        } else if (6200 < step && step <= 12600) {
            step_tv.setText(CommonUtil.dataType(step));
            km=decimalFormat.format(step*0.00048);
            mile= ConvertUtils.kmToMile((float) (step*0.00048));
            km_Tv.setText(km);
            if (step == 10000) {
                cal_tv.setText("323");
                if(country.equalsIgnoreCase("us")){
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),"323",mile));
                }else{
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),"323",km));
                }
            } else {
                int m = (int) ((step + 17.0F) / 31.0F);
                cal_tv.setText(m + "");
                if(country.equalsIgnoreCase("us")){
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",mile));
                }else{
                    setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",km));
                }
            }
        } else if (12600 < step && step <= 40000) {
            step_tv.setText(CommonUtil.dataType(step));
            km=decimalFormat.format(step*0.00048);
            mile= ConvertUtils.kmToMile((float) (step*0.00048));
            km_Tv.setText(km);
            int m = (int) ((step - 3.6363637F) / 30.90909F);
            cal_tv.setText(m + "");
            if(country.equalsIgnoreCase("us")){
                setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",mile));
            }else{
                setCal.setText(String.format(Locale.US,mContext.getString(R.string.act_set_target_kcal),m+"",km));
            }
        }
    }

    /**
     * Marks exactly one of the three icons as selected for any count in 1000–40000 and resets the
     * other two. Outside that range the icons are not touched.
     */
    private void updataStep(int step) {
        if (1000 <= step && step <= 6200) {
            bitIv.setImageResource(R.drawable.set_target_sel);
            appropriateIv.setImageResource(R.drawable.set_target);
            strongIv.setImageResource(R.drawable.set_target);
        } else if (6200 < step && step <= 12600) {
            appropriateIv.setImageResource(R.drawable.set_target_sel);
            bitIv.setImageResource(R.drawable.set_target);
            strongIv.setImageResource(R.drawable.set_target);
        } else if (12600 < step && step <= 40000) {
            strongIv.setImageResource(R.drawable.set_target_sel);
            bitIv.setImageResource(R.drawable.set_target);
            appropriateIv.setImageResource(R.drawable.set_target);
        }
    }

    /**
     * A goal found in the AW600Info cache is shown without being written back. A goal read from
     * the database is pushed into the cache (save is true), including a default created when the
     * database returns null.
     */
    private void initData() {
        SetGoalInfo goalInfo=AW600Info.getInstance().getGoalInfoData();
        if(goalInfo!=null){
            initViewData(goalInfo,false);
        }else{
            GoalStepDB.getIntance(mContext).quert(new DBListener<SetGoalInfo>() {
                @Override
                public void restult(SetGoalInfo result) {
                    initViewData(result,true);
                }
            });
        }
    }

    /**
     * A null info means no goal is stored yet, so a 10000-step default is used and isFirstLogin is
     * set.
     */
    private void initViewData(SetGoalInfo info,boolean save) {
        if(info==null){
            isFirstLogin=true;
            goalInfo=new SetGoalInfo();
            goalInfo.setGoalSteps(10000);
        }else{
            goalInfo=info;
        }
        float ratio = 1;
        steps = goalInfo.getGoalSteps();

        // Converts steps back to a ratio, e.g. 10000 gives 58 + (10000 − 6400) / 106 ≈ 92.0.
        // Counts outside 1000–40000 keep ratio 1.
        if (1000 <= steps && steps <= 6200) {
            ratio = (steps - 1000.0f) / 90.0f;
        } else if (6200 < steps && steps <= 12600) {
            ratio = 58 + (steps - 6400.0f) / 106.0f;
        } else if (12600 < steps && steps <= 40000) {
            ratio = 117 + (steps - 12800.0f) / 112.5f;
        }

        seekBar.setProgress(ratio);

        // Runs after the dial is positioned, so the labels show the exact stored count rather than
        // one rebuilt from the ratio.
        setProgressByStep(steps);
        if(save){
            AW600Info.getInstance().setGoalInfoData(goalInfo);
        }
    }

    /**
     * 保存数据到本地
     *
     */
    private void saveData() {
        // Reads the values back from the labels. Commas are stripped before parsing, so "10,000"
        // becomes 10000. The cache update and finish() happen only inside the insert callback.
        goalInfo.setGoalCalorie(Integer.parseInt(cal_tv.getText().toString()));
        goalInfo.setGoalSteps(Integer.parseInt(step_tv.getText().toString().replace(",", "")));
        GoalStepDB.getIntance(mContext).insertData(goalInfo, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
                if(AW600Info.getInstance()!=null){
                    AW600Info.getInstance().setGoalInfoData(goalInfo);
                }
                finish();
            }
        });
    }

    /**
     * Formats minutes as hours and minutes. For example, 45 gives "45" plus the minute unit, 120
     * gives "2" plus the hour unit, and 90 gives "1" hour and "30" minutes. Zero and negative
     * values take the hour branch, so 0 gives "0" plus the hour unit.
     */
    private String minToHou(int min) {
        String timeStr;
        if (min > 0 && min < 60) { // 小于一小时
            timeStr = min + getString(R.string.unit_mimuter);
        } else {
            int minute = min % 60;
            if (minute == 0) {
                timeStr = min / 60 + getString(R.string.unit_hour);
            } else {
                timeStr = min / 60 + getString(R.string.unit_hour)+ minute + getString(R.string.unit_mimuter);
            }
        }
        return timeStr;
    }

    /**
     * Returns true when the shown count differs from the baseline. On first login, the baseline is
     * set to 10000 to match the default shown, so an untouched screen counts as unchanged.
     */
    private boolean checkUpdata() {
        int steps_new=Integer.parseInt(step_tv.getText().toString().replace(",", ""));
        if(isFirstLogin){
            steps=10000;
        }
        if (steps!= steps_new) {
            return true;
        }
        return false;
    }
    /**
     * Asks before leaving with unsaved changes: the negative button only closes the dialog, and
     * the positive button also closes the activity without saving.
     */
    private void openUpdataCheckDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        TextView textView=new TextView(this);
        textView.setText(getString(R.string.act_personal_info_prompt));
        textView.setTextColor(Color.BLACK);
        int ww= ConvertUtils.dip2px(this,20);
        textView.setPadding(ww,ww,ww,ww);
        textView.setTextSize(15);
        builder.setContentView(textView);
        builder.setNegativeButton(getString(R.string.act_personal_info_prompt_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.act_personal_info_prompt_giveup),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create(false).show();
    }

    /**
     * Back closes at once when nothing changed and otherwise asks first. Save writes only when
     * something changed and otherwise just closes.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.act_set_target_back_ib:
                if(!checkUpdata()){
                    finish();
                }else{
                    openUpdataCheckDialog();
                }
                break;
            case R.id.act_set_target_save_ib:
                if(checkUpdata()) {
                    CustomeToast.createToastConfig().showToast(mContext,getString(R.string.act_personal_save_info));
                    saveData();
                } else{
                    finish();
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听按钮
        boolean flag = false;
        // Only the first back-key event (repeat count 0) is checked. When the goal has changed,
        // the prompt opens and the event is not passed to super, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(!checkUpdata()){

            }else{
                openUpdataCheckDialog();
                return flag;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
