/*
 * Fills the home screen's daily activity card from a SportDayInfo: it inflates the card layout
 * once, binds its text views and progress ring through MainSportHolder, and redraws them each time
 * refreshHeadDate is called. A refresh first queries the stored step and calorie goals from
 * GoalStepDB and does all drawing inside that query's callback, so the goal is known before the
 * goal percentage is worked out. Each refresh also writes the goals and today's step count to
 * shared preferences. With no day data the card falls back to the same zero values that the holder
 * shows when first bound.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.utils.SynTimeUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.DetailDataActivity;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.GoalStepDB;
import com.fd036.lidl.db.info.SetGoalInfo;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.utils.CommonUtil;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.view.CircleProgressBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MainSportView extends MainBaseView<SportDayInfo> {

    private final String TAG = "MainSportView";


    boolean DEBUG = false;

    /**
     * Country code of the default locale, read once in initView. A value equal to "us", ignoring
     * case, sends distances through ConvertUtils instead of plain metres and kilometres; a later
     * locale change is not seen by this instance.
     */
    private String country;

    /**
     * initView runs only after the base constructor has returned, so the view, country and holder
     * all exist as soon as the object is built.
     */
    public MainSportView(Context context, OnMainViewClickListener typeCallBack, String title) {
        super(context, typeCallBack, title);
        initView();
    }

    @Override
    protected void initView() {
        // Inflated without a parent. getHeadView hands back this same view, so the card is built
        // once per instance and only its contents change on refresh.
        view = LayoutInflater.from(context).inflate(R.layout.view_main_sport, null);
        country = Locale.getDefault().getCountry();
        // Stored in the base field viewHolder; refreshHeadDate casts that field back to
        // MainSportHolder, so the cast relies on this assignment.
        viewHolder = new MainSportHolder();
        viewHolder.initView(view);
    }

    @Override
    public void refreshHeadDate(boolean isPermission, final SportDayInfo sportDayInfo) {
        final MainSportHolder holder = (MainSportHolder) viewHolder;
        GoalStepDB.getIntance(context).quert(new DBListener<SetGoalInfo>() {
            @Override
            public void restult(SetGoalInfo goalInfo) {
                // These defaults apply when no goal row comes back or a stored goal is zero.
                // Because of this, goalStep is never zero when it divides the step count further
                // down.
                float goalStep = 10000;
                int goalCal = 324;
                if (goalInfo != null) {
                    goalStep = goalInfo.getGoalSteps() == 0 ? 10000 : goalInfo.getGoalSteps();
                    goalCal = goalInfo.getGoalCalorie() == 0 ? 324 : goalInfo.getGoalCalorie();
                }

                // Both goals are saved before the null check on sportDayInfo, so they are stored
                // even on a refresh with no day data.
                SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.SPORT_TARGET_STEP, (int) goalStep);
                SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.SPORT_TARGET_CAL, goalCal);

                if (sportDayInfo != null) {
                    // US symbols make the decimal separator a point whatever the device locale;
                    // df0 gives the two-decimal kilometre value.
                    DecimalFormat df0 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

                    int totalStep = sportDayInfo.getDay_steps();
                    SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.TOTAL_STEP_TODAY, totalStep);//保存步数

                    // The stored calorie figure is divided by ten, so a stored 1234 is shown as
                    // 123.4.
                    float totalCals = (float) sportDayInfo.getDay_kCalories() / 10;

                    int stepMin = sportDayInfo.getStep_duration();
                    int runMin = sportDayInfo.getRun_duration();
                    int cydingMin = sportDayInfo.getBike_duration();

                    // hour holds the current time in whole seconds since the epoch, which is the
                    // value passed to whichTypeisNotEnoughoOneMinuter.
                    int hour = (int) (System.currentTimeMillis() / 1000L);
                    // One minute is taken off whichever of walking, running or riding time the
                    // call returns; any other result leaves all three durations unchanged.
                    switch (SynTimeUtils.getInastance().whichTypeisNotEnoughoOneMinuter(context, hour)) {
                        case SynTimeUtils.WALK_TYPE:
                            stepMin--;
                            break;
                        case SynTimeUtils.RUN_TYPE:
                            runMin--;
                            break;
                        case SynTimeUtils.RIDING_TYPE:
                            cydingMin--;
                            break;
                    }

                    holder.mainStepTv.setText(CommonUtil.dataType(totalStep));

                    // Only counts above one get the first unit string; zero and one both get the
                    // other.
                    if (totalStep > 1) {
                        holder.mainStepUnit.setText(context.getString(R.string.main_sport_circle_step_unit));
                    } else {
                        holder.mainStepUnit.setText(context.getString(R.string.main_sport_circle_step_unit1));
                    }

                    holder.mainCalTv.setVisibility(View.VISIBLE);
                    holder.mainStepNoteTv.setVisibility(View.VISIBLE);


                    // Below 1000 metres the distance is shown as a whole number; from 1000 up it
                    // is shown in kilometres with two decimals, so 1234 metres gives 1.23. Both
                    // branches check country first and use ConvertUtils for "us".
                    int meters = sportDayInfo.getDay_meters();
                    if (meters < 1000) {
                        if (country.equalsIgnoreCase("us")) {
                            holder.mainDistanceTv.setText(ConvertUtils.mToYd(meters) + "");
                        } else {
                            holder.mainDistanceTv.setText(meters + "");
                        }
                        holder.mainDistanceUnitTv.setText(context.getString(R.string.unit_m));
                    } else {
                        if (country.equalsIgnoreCase("us")) {
                            holder.mainDistanceTv.setText(ConvertUtils.kmToMile((float) meters / 1000));
                        } else {
                            holder.mainDistanceTv.setText(df0.format((float) meters / 1000) + "");
                        }

                        holder.mainDistanceUnitTv.setText(context.getString(R.string.unit_km));
                    }

                    // One-decimal calorie format such as 123.4, again with a point separator.
                    DecimalFormat df1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                    // A zero calorie total hides both the calorie line and the food note. The
                    // calorie text is still set in that case so it holds the current value when it
                    // is shown again.
                    if (totalCals != 0) {
                        holder.mainCalTv.setVisibility(View.VISIBLE);

                        holder.mainCalTv.setText(String.format(Locale.US, context.getString(R.string.main_sport_circle_cal_and_unit), df1.format(totalCals)));

                        String food = FoodAndSleepQualityNoteUtils.covertFoodFromKcal(context, totalCals);

                        holder.mainStepNoteTv.setVisibility(View.VISIBLE);
                        holder.mainStepNoteTv.setText(food + "");
                    } else {
                        holder.mainCalTv.setVisibility(View.GONE);

                        holder.mainCalTv.setText(String.format(Locale.US, context.getString(R.string.main_sport_circle_cal_and_unit), df1.format(totalCals)));
                        holder.mainStepNoteTv.setVisibility(View.GONE);
                    }

                    // Share of the step goal as a whole number, truncated rather than rounded:
                    // 4500 of 10000 gives 45, and passing the goal gives more than 100.
                    int percent = (int) (((float) totalStep / goalStep) * 100f);

                    // Bands: no steps at all, under 41, 41 to 50, 51 to 75, 76 to 99, and 100 or
                    // more; at 45 percent the third branch is taken. A few steps that truncate to
                    // 0 percent fall in the under-41 band, not the no-steps one.
                    if (percent == 0 && totalStep == 0) {
                        holder.mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note));
                    } else if (percent < 41) {
                        holder.mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note1));
                    } else if (percent < 51) {
                        holder.mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note2));
                    } else if (percent < 76) {
                        holder.mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note3));
                    } else if (percent < 100) {
                        holder.mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note4));
                    } else {
                        holder.mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note5));
                    }

                    holder.mainRunTimeTv.setText(TextSpannableUtils.CreateMainSportValueForm(context, runMin));
                    holder.mainCydingTimeTv.setText(TextSpannableUtils.CreateMainSportValueForm(context, cydingMin));
                    holder.mainWalkTimeTv.setText(TextSpannableUtils.CreateMainSportValueForm(context, stepMin));
                    // No steps resets the ring without animation.
                    if (totalStep == 0) {
                        viewHolder.circleProgressBar.setProgress(0, false);
                    } else {

                        // Clamped to 1..100 so the ring never overfills and a small nonzero count
                        // still shows something: 50 of 10000 steps truncates to 0 and is drawn as
                        // 1.
                        int progress = (percent > 100 ? 100 : (percent == 0 ? 1 : percent));

                        viewHolder.circleProgressBar.setProgress(progress, true);

                    }

                } else {
                    // No day data: the zero values that initData also sets, with the calorie line
                    // and food note hidden.
                    holder.mainStepNoteTv.setVisibility(View.GONE);
                    holder.mainStepNoteTv.setText(context.getString(R.string.main_sport_quality_note));
                    holder.mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note));
                    holder.mainCalTv.setVisibility(View.GONE);
                    holder.mainStepTv.setText("0");
                    holder.mainStepUnit.setText(context.getString(R.string.main_sport_circle_step_unit1));
                    holder.mainDistanceTv.setText("0");
                    holder.mainDistanceUnitTv.setText(context.getString(R.string.unit_m));
                    holder.mainCalTv.setText("0");
                    holder.mainRunTimeTv.setText(TextSpannableUtils.CreateMainSportValueForm(context, 0));
                    holder.mainCydingTimeTv.setText(TextSpannableUtils.CreateMainSportValueForm(context, 0));
                    holder.mainWalkTimeTv.setText(TextSpannableUtils.CreateMainSportValueForm(context, 0));

                    viewHolder.circleProgressBar.setProgress(0, false);
                }
            }
        });

    }


    @Override
    public View getHeadView() {
        return view;
    }


    /**
     * Holds the card's views. circleProgressLayout and circleProgressBar are inherited holder
     * fields that are assigned here as well.
     */
    class MainSportHolder extends ViewHolder {
        TextView mainStepUnit;
        TextView mainStepNoteTv;
        TextView mainQualityNoteTv;

        TextView mainStepTv;
        TextView mainDistanceTv;
        TextView mainDistanceUnitTv;
        TextView mainCalTv;
        TextView mainRunTimeTv;

        TextView mainCydingTimeTv;
        TextView mainWalkTimeTv;


        @Override
        public void initView(View view) {
            mainStepUnit = (TextView) view.findViewById(R.id.main_step_unit);
            mainQualityNoteTv = (TextView) view.findViewById(R.id.main_sport_quality_note);

            mainStepTv = (TextView) view.findViewById(R.id.main_step);
            mainDistanceTv = (TextView) view.findViewById(R.id.main_distance);
            mainDistanceUnitTv = (TextView) view.findViewById(R.id.main_distance_unit);
            mainCalTv = (TextView) view.findViewById(R.id.main_cal);

            mainStepNoteTv = (TextView) view.findViewById(R.id.main_sport_note);

            mainWalkTimeTv = (TextView) view.findViewById(R.id.main_walk_time);
            mainRunTimeTv = (TextView) view.findViewById(R.id.main_run_time);
            mainCydingTimeTv = (TextView) view.findViewById(R.id.main_cyding_time);

            circleProgressLayout = (RelativeLayout) view.findViewById(R.id.circle_layout);
            circleProgressBar = (CircleProgressBar) view.findViewById(R.id.circle_sport);
            circleProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // The sport button opens DetailDataActivity with FROM_STEP as its FROM extra, using
            // the outer view's context.
            view.findViewById(R.id.sport_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailDataActivity.class);
                    intent.putExtra(DetailDataActivity.FROM, DetailDataActivity.FROM_STEP);
                    context.startActivity(intent);
                }
            });

            initData();
        }

        /**
         * Zero state shown before the first refresh. It matches the null-data branch of
         * refreshHeadDate, except that the calorie line and note keep whatever visibility the
         * layout gives them.
         */
        public void initData() {
            mainStepUnit.setText(context.getString(R.string.main_sport_circle_step_unit1));

            mainStepTv.setText("0");
            mainDistanceTv.setText("0");
            mainCalTv.setText("0");
            mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note));
            mainStepNoteTv.setText(context.getString(R.string.main_sport_quality_note));
            mainRunTimeTv.setText(TextSpannableUtils.CreateMainSportValueForm(context, 0));
            mainCydingTimeTv.setText(TextSpannableUtils.CreateMainSportValueForm(context, 0));
            mainWalkTimeTv.setText(TextSpannableUtils.CreateMainSportValueForm(context, 0));

            circleProgressBar.setProgress(0, false);
        }

    }
}
