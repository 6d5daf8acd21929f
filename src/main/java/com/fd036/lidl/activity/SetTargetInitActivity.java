/*
 * Onboarding screen where the user picks a daily step goal on a circular seek bar. The screen
 * derives distance and calorie labels from that goal and saves it. On start, initData loads the
 * stored goal, or 10000 when none exists, maps it to a seek bar position and fills the labels
 * through setProgressByStep. Each drag then goes through setProgress, which turns the position
 * into a step count over three linear bands and refreshes the same labels plus the three band
 * icons via updataStep. The next button rebuilds the goal from the label text, writes it to the
 * database and to the AW600Info singleton, then opens ConnectGuideActivity; back returns to
 * PersonalInfoInitActivity.
 */
package com.fd036.lidl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.fd036.lidl.ActManger;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.GoalStepDB;
import com.fd036.lidl.db.info.AW600Info;
import com.fd036.lidl.db.info.SetGoalInfo;
import com.fd036.lidl.utils.CommonUtil;
import com.zenvaza.basecomm.util.CommonUtils;
import com.fd036.lidl.view.CircleSeekBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * @details:设置目标
 */
public class SetTargetInitActivity extends BaseActivity {
    private final String TAG = getClass().getName();
    private TextView setCal;
    private TextView cal_tv;
    private TextView step_tv;
    private TextView km_Tv;
    private CircleSeekBar seekBar;
    /**
     * Set only inside the database callback of initData, so saveData depends on that callback
     * having run before the user presses next.
     */
    private SetGoalInfo goalInfo;
    private Context mContext;
    private DecimalFormat decimalFormat;
    private String country;
    private ImageView bitIv;
    private ImageView appropriateIv;
    private ImageView strongIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_target_init);
        ActManger.getInstance().addAct(this);
        mContext = this;
        // A fixed US symbol set keeps a dot as the decimal separator in the km text whatever the
        // device locale, so 10000 steps always shows as 4.80.
        decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        // Compared case-insensitively with "us" on each update to choose whether the summary line
        // quotes miles or kilometres.
        country = Locale.getDefault().getCountry();
        initDrawerView();
        initData();

    }

    private void initDrawerView() {
        setCal = (TextView) this.findViewById(R.id.act_set_target_cal);
        cal_tv = (TextView) this.findViewById(R.id.act_set_target_cal_tv);
        step_tv = (TextView) this.findViewById(R.id.act_set_target_step_tv);
        km_Tv = (TextView) this.findViewById(R.id.act_set_target_km_tv);
        bitIv = (ImageView) findViewById(R.id.bit_sportsman_iv);
        appropriateIv = (ImageView) findViewById(R.id.appropriate_sportsman_iv);
        strongIv = (ImageView) findViewById(R.id.strong_sportsman_iv);
        seekBar = (CircleSeekBar) this.findViewById(R.id.act_set_target_circle_seekbar);
        // Every progress change from the circle feeds setProgress, so the labels follow the drag
        // live.
        seekBar.setOnProgressChangerListner(new CircleSeekBar.OnProgressChangerListner() {
            @Override
            public void OnProgressChanger(float mCurrentProgress) {
                setProgress(mCurrentProgress);
            }
        });
    }

    /**
     * @details:拖动更新界面
     */
    private void setProgress(float mCurrentProgress) {
        // Progress 0 to 58 maps to steps by 90 per unit from 1000, and the integer division then
        // multiply rounds down to a whole hundred: progress 30 gives 3700, and 58 gives 6220,
        // shown as 6200.
        if (0 <= mCurrentProgress && mCurrentProgress <= 58) {        //1000-6200
            int steps = ((int) (mCurrentProgress * 90 + 1000)) / 100 * 100;//Y=AX+B A=(6200-1000)/(58-0) B=(58*1000-0*6200)/(58-0) 每个数整除 100 的倍数才显示
            updataStep(steps);
            step_tv.setText(CommonUtil.dataType(steps));
            // Distance is steps times 0.00048, formatted to two decimals, so 6200 steps gives
            // 2.98; the mile string is derived from the same product.
            String kmStr = decimalFormat.format(steps * 0.00048);
            String mileStr = ConvertUtils.kmToMile((float) (steps * 0.00048));
            km_Tv.setText(kmStr);
            // At exactly 6200 the calorie label is pinned to 200 instead of taking the truncated
            // float quotient of the formula below.
            if (steps == 6200) {
                cal_tv.setText("200");
                if (country.equalsIgnoreCase("us")) {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), "200", mileStr));
                } else {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), "200", kmStr));
                }
            } else {
                // The float result is truncated toward zero, so 3700 steps gives (3700 - 9.52) /
                // 30.95 = 119.2, shown as 119.
                int cal = (int) ((steps - 9.523809f) / 30.952381f);
                cal_tv.setText(cal + "");
                if (country.equalsIgnoreCase("us")) {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", mileStr));
                } else {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", kmStr));
                }
            }

        } else if (58 < mCurrentProgress && mCurrentProgress <= 117) { //6200-12600
            // Above 58 the count restarts at 6400 and climbs 106 per unit, so the drag moves from
            // 6200 straight to 6400; progress 117 gives 12654, shown as 12600.
            int steps = ((int) ((mCurrentProgress - 58) * 106 + 6400)) / 100 * 100;//Y=AX+B A=(12600-6200)/(117-58) B=(117*6200-58*12600)/(117-58)
            updataStep(steps);
            step_tv.setText(CommonUtil.dataType(steps));
            String kmStr = decimalFormat.format(steps * 0.00048);
            String mileStr = ConvertUtils.kmToMile((float) (steps * 0.00048));
            km_Tv.setText(kmStr);
            // Computed before the 10000 check; 10000 gives 10017 / 31 = 323.1, so the formula and
            // the pinned 323 agree there.
            int cal = (int) ((steps - (-17.0f)) / 31.0f);
            if (steps == 10000) {
                cal_tv.setText("323");
                if (country.equalsIgnoreCase("us")) {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), "323", mileStr));
                } else {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), "323", kmStr));
                }
            } else {
                cal_tv.setText(cal + "");
                if (country.equalsIgnoreCase("us")) {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", mileStr));
                } else {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", kmStr));
                }
            }
        } else if (117 < mCurrentProgress && mCurrentProgress <= 360) {//12600-40000
            // The top band climbs 112.5 per unit from 12800; progress 360 gives 40137.5, shown as
            // 40100, which lies outside every range in updataStep, so the icons keep their
            // previous state.
            int steps = ((int) ((mCurrentProgress - 117) * 112.5 + 12800)) / 100 * 100;
            updataStep(steps);
            step_tv.setText(CommonUtil.dataType(steps));
            String kmStr = decimalFormat.format(steps * 0.00048);
            String mileStr = ConvertUtils.kmToMile((float) (steps * 0.00048));
            km_Tv.setText(kmStr);
            // For example 20000 steps gives (20000 - 3.64) / 30.91 = 646.9, shown as 646.
            int cal = (int) ((steps - 3.6363637f) / 30.90909f);
            cal_tv.setText(cal + "");
            if (country.equalsIgnoreCase("us")) {
                setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", mileStr));
            } else {
                setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", kmStr));
            }
        }

    }

    /**
     * Fills the same labels as setProgress, but starts from a known step count instead of a seek
     * bar position; initData uses it after placing the circle. Counts outside 1000 to 40000 change
     * no text at all.
     */
    private void setProgressByStep(int steps) {
        updataStep(steps);
        // Unlike setProgress, this band has no special case at 6200, so the calorie text there
        // comes straight from the truncated formula.
        if (1000 <= steps && steps <= 6200) {
            step_tv.setText(CommonUtil.dataType(steps));
            String kmStr = decimalFormat.format(steps * 0.00048);
            String mileStr = ConvertUtils.kmToMile((float) (steps * 0.00048));
            km_Tv.setText(kmStr);
            int cal = (int) ((steps - 9.523809f) / 30.952381f);
            cal_tv.setText(cal + "");
            if (country.equalsIgnoreCase("us")) {
                setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", mileStr));
            } else {
                setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", kmStr));
            }
        } else if (6200 < steps && steps <= 12600) {
            step_tv.setText(CommonUtil.dataType(steps));
            String kmStr = decimalFormat.format(steps * 0.00048);
            String mileStr = ConvertUtils.kmToMile((float) (steps * 0.00048));
            km_Tv.setText(kmStr);
            // 10000 is pinned to 323 here as well, so a stored default goal shows the same
            // calories as dragging to it.
            if (steps == 10000) {
                cal_tv.setText("323");
                if (country.equalsIgnoreCase("us")) {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), "323", mileStr));
                } else {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), "323", kmStr));
                }
            } else {
                int cal = (int) ((steps - (-17.0f)) / 31.0f);
                cal_tv.setText(cal + "");
                if (country.equalsIgnoreCase("us")) {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", mileStr));
                } else {
                    setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", kmStr));
                }
            }
        } else if (12600 < steps && steps <= 40000) {
            step_tv.setText(CommonUtil.dataType(steps));
            String kmStr = decimalFormat.format(steps * 0.00048);
            String mileStr = ConvertUtils.kmToMile((float) (steps * 0.00048));
            km_Tv.setText(kmStr);
            int cal = (int) ((steps - 3.6363637f) / 30.90909f);
            cal_tv.setText(cal + "");
            if (country.equalsIgnoreCase("us")) {
                setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", mileStr));
            } else {
                setCal.setText(String.format(Locale.US, mContext.getString(R.string.act_set_target_kcal), cal + "", kmStr));
            }
        }
    }

    /**
     * @details:更新 三种运动
     */
    private void updataStep(int steps) {
        // Exactly one of the three icons gets the selected drawable and the other two are reset,
        // using the same step bounds as the label bands.
        if (1000 <= steps && steps <= 6200) {
            bitIv.setImageResource(R.drawable.set_target_sel);
            appropriateIv.setImageResource(R.drawable.set_target);
            strongIv.setImageResource(R.drawable.set_target);
        } else if (6200 < steps && steps <= 12600) {
            appropriateIv.setImageResource(R.drawable.set_target_sel);
            bitIv.setImageResource(R.drawable.set_target);
            strongIv.setImageResource(R.drawable.set_target);
        } else if (12600 < steps && steps <= 40000) {
            strongIv.setImageResource(R.drawable.set_target_sel);
            bitIv.setImageResource(R.drawable.set_target);
            appropriateIv.setImageResource(R.drawable.set_target);
        }
    }

    private void initData() {
        // The goal arrives through a callback, so the seek bar and labels are filled only when the
        // query answers, not during onCreate itself.
        GoalStepDB.getIntance(mContext).quert(new DBListener<SetGoalInfo>() {
            @Override
            public void restult(SetGoalInfo result) {
                // With no stored row, a new SetGoalInfo with 10000 steps becomes the goal, so
                // saveData always has an object to write into once this has run.
                if (result == null) {
                    goalInfo = new SetGoalInfo();
                    goalInfo.setGoalSteps(10000);
                } else {
                    goalInfo = result;
                }
                int steps = goalInfo.getGoalSteps();
                float p = 1.0f;
                // This is the inverse of the bands in setProgress. For example, 10000 gives
                // (10000 - 6400) / 106 + 58 = 91.96. Counts outside 1000 to 40000 keep p at 1.0.
                if (1000 <= steps && steps <= 6200) {
                    p = (steps - 1000) / 90f;//y=ax+b
                } else if (6200 < steps && steps <= 12600) {
                    p = (steps - 6400) / 106f + 58;//y=ax+b
                } else if (12600 < steps && steps <= 40000) {
                    p = (steps - 12800) / 112.5f + 117;//y=ax+b
                }
                // The circle is placed first and then the labels are written from the exact step
                // count, so the text shows the stored value rather than one rounded back from the
                // position.
                seekBar.setProgress(p);
                setProgressByStep(steps);
                // Publishes the loaded or default goal to the shared AW600Info instance before the
                // user changes anything.
                AW600Info.getInstance().setGoalInfoData(goalInfo);
            }

        });
    }

    private void saveData() {


        // The saved goal is read back from the label text, so the labels are the single record of
        // the current choice; Integer.parseInt throws if a label does not hold a plain integer.
        goalInfo.setGoalCalorie(Integer.parseInt(cal_tv.getText().toString()));
        // Commas are removed before parsing, so grouped step text such as "10,000" still parses to
        // 10000.
        goalInfo.setGoalSteps(Integer.parseInt(step_tv.getText().toString().replace(",", "")));

        // The shared instance is updated before the insert finishes, and again in the callback
        // once the row is written.
        AW600Info.getInstance().setGoalInfoData(goalInfo);

        GoalStepDB.getIntance(mContext).insertData(goalInfo, new DBListener<Long>() {
            @Override
            public void restult(Long rowId) {
                if (AW600Info.getInstance() != null) {
                    AW600Info.getInstance().setGoalInfoData(goalInfo);
                }
                // The next screen opens only after the insert reports back, and this activity is
                // not finished here.
                Intent intent = new Intent(SetTargetInitActivity.this, ConnectGuideActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * @details:时间换算
     */
    private String minToHou(int step) {
        // Turns a minute count into an hour and minute string: 45 gives 45 plus the minute unit,
        // 120 gives 2 plus the hour unit, and 135 gives 2 hours and 15 minutes. Zero or negative
        // input takes the else branch, so 0 becomes 0 plus the hour unit.
        String step_str = "";
        if (step > 0 && step < 60) {
            step_str = step + getString(R.string.unit_mimuter);
        } else {
            int fen = step % 60;
            if (fen == 0) {
                step_str = (step / 60 + getString(R.string.unit_hour));
            } else {
                step_str = (step / 60 + getString(R.string.unit_hour)) + fen + getString(R.string.unit_mimuter);
            }
        }
        return step_str;
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.act_set_target_last_bt:
                // The fast double-click guard keeps a quick second tap from opening the previous
                // screen twice.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(SetTargetInitActivity.this, PersonalInfoInitActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.act_set_target_next_bt:
                // The same guard stops a double tap from saving and starting the next screen
                // twice.
                if (!CommonUtils.isFastDoubleClick()) {
                    saveData();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled here; a held key's repeat events fall through
        // to the default handling. The first press opens the personal info screen and finishes
        // this one, just as the on-screen back button does, and returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(SetTargetInitActivity.this, PersonalInfoInitActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    int doubleTarget = 2;
}
