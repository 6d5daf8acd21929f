/*
 * Supplies one detail page per SportDayInfo day record, each showing walking, running and riding
 * totals, a header total and a 24-bar hourly chart. addInfo swaps in the day list and the chart
 * mode (steps or calories) and asks the list to redraw. getView inflates or recycles the page
 * layout and caches its views in a ViewHolder, and ViewHolder.refreshData fills them from the day
 * at that position. The device language and country, read once in the constructor, decide whether
 * step counts get a right-to-left mark (Arabic, Persian) and whether distances go through yard and
 * mile conversion (US). Calorie values are stored in tenths and divided by 10 before display.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.bluetooth.utils.SynTimeUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.db.info.SportDayInfo;
import com.fd036.lidl.modle.SportPeriodData;
import com.fd036.lidl.utils.CommonUtil;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.view.SportDayChartView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each item is a whole day's page rather than a row, so item ids are just positions and pages are
 * recycled through convertView like ordinary list rows.
 */
public class SportDayAdapter extends BaseAdapter
{
   /**
    * Captured only in the constructor, so a locale change later keeps the old values until a new
    * adapter is built.
    */
   private String language,country;
   private static final String TAG = SportDayAdapter.class.getSimpleName();
    /**
     * Starts empty, so getCount is 0 and no page is built until addInfo runs.
     */
    private List<SportDayInfo> sportDayList = new ArrayList<SportDayInfo>();
    private Context context;

    /**
     * Chart mode from the last addInfo call; refreshData treats any value other than STEP as
     * calorie mode, and it is null before addInfo.
     */
    private SportDayChartView.RectColorType type;

    /**
     * The context is kept for inflating layouts, reading string resources and calling the
     * formatting helpers.
     */
    public SportDayAdapter(Context context){
        this.context = context;
        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
    }

    /**
     * A non-empty list is stored by reference, not copied, so later changes the caller makes to it
     * show up at the next redraw.
     */
    public void addInfo(List<SportDayInfo> data, SportDayChartView.RectColorType type) {

        // A null or empty input replaces the current list with one holding a single blank SportDayInfo.
        // This means getCount is at least 1 after this call, so a page is still drawn with zero
        // values.
        if(data == null || data.size() == 0){
            SportDayInfo info = new SportDayInfo();
            sportDayList = new ArrayList<SportDayInfo>();
            sportDayList.add(info);

        } else {
            sportDayList = data;
        }
        this.type = type;
        // Makes the attached view call getCount and getView again, so both the new days and the
        // new chart mode are drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sportDayList.size();
    }

    @Override
    public SportDayInfo getItem(int position) {
        // Uses plain List.get, so a position outside 0..getCount()-1 throws
        // IndexOutOfBoundsException.
        return sportDayList.get(position);
    }



    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list is only read here, never changed, and all text is rebuilt on every call so a
     * recycled page never shows an older day's numbers.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        ViewHolder holder;

        // The holder is built once per inflated page and stored as the view's tag, so recycled
        // pages skip every findViewById lookup.
        if(convertView == null ) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_detail_sport, null);
            holder.sportDayChartView = (SportDayChartView) view.findViewById(R.id.detail_sport_chartview);

            holder.sportZeroNoteTv = (TextView)view.findViewById(R.id.detail_sport_zero_sport_note);

            holder.totalStepValueTv = (TextView)view.findViewById(R.id.detail_total_value);
            holder.totalStepUnitTv = (TextView)view.findViewById(R.id.detail_total_value_unit);
            // Zero with the singular unit is the header's starting state until refreshData writes
            // the real total.
            holder.totalStepValueTv.setText("0");
            holder.totalStepUnitTv.setText(R.string.unit_step1);


            holder.walk_stepsTv = (TextView)view.findViewById(R.id.detail_walk_steps);
            holder.walk_timeTv = (TextView)view.findViewById(R.id.detail_walk_time);
            holder.walk_distanceTv = (TextView)view.findViewById(R.id.detail_walk_distance);
            holder.walk_distance_unitTv = (TextView)view.findViewById(R.id.detail_walk_distance_unit);
            holder.walk_calsTv = (TextView)view.findViewById(R.id.detail_walk_cals);

            holder.run_stepsTv = (TextView)view.findViewById(R.id.detail_run_steps);
            holder.run_timeTv = (TextView)view.findViewById(R.id.detail_run_time);
            holder.run_distanceTv = (TextView)view.findViewById(R.id.detail_run_distance);
            holder.run_distance_unitTv = (TextView)view.findViewById(R.id.detail_run_distance_unit);
            holder.run_calsTv = (TextView)view.findViewById(R.id.detail_run_cals);

            holder.clying_timeTv = (TextView)view.findViewById(R.id.detail_cyling_time);
            holder.clying_calTv = (TextView)view.findViewById(R.id.detail_cyling_cal);
            holder.clying_calsTv = (TextView)view.findViewById(R.id.detail_cyling_kcal);


            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Reached with data in normal use; the else branch writes the same zero defaults as a null
        // day inside refreshData.
        if(sportDayList!= null&&sportDayList.size()!= 0){
            holder.refreshData(position);
        }else {
             {
                //步数信息
                 if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
                     holder.walk_stepsTv.setText("\u200f"+"0");
                     holder.run_stepsTv.setText("\u200f"+"0");
                 } else {
                     holder.walk_stepsTv.setText("0");
                     holder.run_stepsTv.setText("0");
                 }

                holder.walk_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(context, 0));
                holder.walk_distanceTv.setText("0");
                holder.walk_distance_unitTv.setText(context.getResources().getString(R.string.unit_m));
                holder.walk_calsTv.setText(TextSpannableUtils.createDetailValueForm(context, "0.0", context.getResources().getString(R.string.unit_cal)));

                holder.run_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(context, 0));
                holder.run_distanceTv.setText("0");
                holder.run_distance_unitTv.setText(context.getResources().getString(R.string.unit_m));
                holder.run_calsTv.setText(TextSpannableUtils.createDetailValueForm(context, "0.0", context.getResources().getString(R.string.unit_cal)));
                ////平板

                holder.clying_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(context, 0));
                holder.clying_calTv.setText(TextSpannableUtils.createDetailValueForm(context, "0.0", context.getResources().getString(R.string.unit_cal)));
                holder.clying_calsTv.setText(TextSpannableUtils.createDetailSportValueForm(context, "0.0", context.getResources().getString(R.string.unit_cal)));

                // A null bucket array gives the chart nothing to draw, and STEP is passed whatever
                // the current mode.
                holder.sportDayChartView.setSportPeriodDatas(null, SportDayChartView.RectColorType.STEP);
            }
        }
        return view;
    }

    /**
     * An inner, non-static class, so it reads the adapter's list, locale strings, context and
     * chart mode directly. Its total fields keep the last refreshed day's values while the page is
     * recycled.
     */
    private class ViewHolder{
         SportDayChartView sportDayChartView; //图表
        TextView sportZeroNoteTv;    //0 步行提示
         TextView totalStepValueTv;  //当日总步数
         /**
          * The fallback branch at the end of refreshData prints these as they stand, so they may
          * still hold an earlier day's totals.
          */
         int totalStep = 0;
          float totalCals = 0;
         TextView totalStepUnitTv;

        // 步行
         TextView walk_stepsTv;
         TextView walk_timeTv;
         TextView walk_distanceTv,walk_distance_unitTv;
         TextView walk_calsTv;
         int walkTotalStep = 0;
         int walkTotalTime = 0;
         int walkTotalDistance = 0;
         float walkTotalCal = 0;

        //跑步
         TextView run_stepsTv, run_timeTv, run_distanceTv, run_distance_unitTv, run_calsTv;
         int runTotalStep = 0;
         int runTotalTime = 0;
         int runTotalDistance = 0;
         float runTotalCal = 0;

         // 平板车
           TextView clying_timeTv , clying_calTv ,clying_calsTv ;
           int clyingTotalTime = 0 ;
           float clyingTotalKcal = 0.f ;

          /**
           * Read only by the fallback branch of refreshData, where true picks steps over calories
           * for the header; it starts true.
           */
          boolean isStepShow = true;

       /**
        * Locale.US symbols force '.' as the decimal separator whatever the device locale.
        * refreshData's main branch shadows it with a local copy, and the fallback branch reassigns
        * it.
        */
       DecimalFormat dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        /**
         * Copies the day's raw totals into the holder fields, adjusts the last page's duration,
         * formats each section, builds 24 hourly chart buckets from the per-minute arrays, then
         * writes the header total in the current chart mode.
         */
        private void refreshData(int position) {
            SportDayInfo sportDayInfo;
            if(sportDayList!= null&&sportDayList.size()>0){

                sportDayInfo = sportDayList.get(position);
                // A null entry shows zeros and an empty chart, then returns before the totals are
                // read, so the header text and the zero note keep whatever an earlier refresh
                // left.
                if(sportDayInfo == null){
                    if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
                        walk_stepsTv.setText("\u200f"+"0");
                        run_stepsTv.setText("\u200f"+"0");
                    } else {
                        walk_stepsTv.setText("0");
                        run_stepsTv.setText("0");
                    }
                    walk_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(context, 0));
                    walk_distanceTv.setText("0");
                    walk_distance_unitTv.setText(context.getResources().getString(R.string.unit_m));
                    walk_calsTv.setText(TextSpannableUtils.createDetailValueForm(context, "0.0", context.getResources().getString(R.string.unit_cal)));

                    run_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(context, 0));
                    run_distanceTv.setText("0");
                    run_distance_unitTv.setText(context.getResources().getString(R.string.unit_m));
                    run_calsTv.setText(TextSpannableUtils.createDetailValueForm(context, "0.0", context.getResources().getString(R.string.unit_cal)));
                    ////平板

                    clying_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(context, 0));
                    clying_calTv.setText(TextSpannableUtils.createDetailValueForm(context, "0.0", context.getResources().getString(R.string.unit_cal)));
                    clying_calsTv.setText(TextSpannableUtils.createDetailSportValueForm(context, "0.0", context.getResources().getString(R.string.unit_cal)));

                    sportDayChartView.setSportPeriodDatas(null, SportDayChartView.RectColorType.STEP);
                    return;
                }
                //总的相关的数据总结
                totalStep = sportDayInfo.getDay_steps();
                // Stored in tenths of a unit: a raw 1234 becomes 123.4. The cast to float comes
                // before the division so the decimal is kept.
                totalCals = (float) sportDayInfo.getDay_kCalories() / 10;

                //步行的 相关的数据总结
                walkTotalStep = sportDayInfo.getDaySteps_Step();
                walkTotalTime = sportDayInfo.getStep_duration();
                walkTotalDistance = sportDayInfo.getStep_distance();
                walkTotalCal = (float) sportDayInfo.getStep_kCal() / 10;

                //跑步
                runTotalStep = sportDayInfo.getDaySteps_run();
                runTotalTime = sportDayInfo.getRun_duration();
                runTotalDistance = sportDayInfo.getRun_distance();
                runTotalCal = (float) sportDayInfo.getRun_kCal() / 10;

                //平板车
                clyingTotalTime = sportDayInfo.getBike_duration();
                clyingTotalKcal = (float) sportDayInfo.getBike_kCal() / 10 ;

                //最后一项: 未满一分钟的运动类型时长减一
                if (position == sportDayList.size() - 1) {
                    switch (SynTimeUtils.getInastance().whichTypeisNotEnoughoOneMinuter(context, (int) (System.currentTimeMillis() / 1000))) {
                        case SynTimeUtils.WALK_TYPE: // 步行
                            walkTotalTime--;
                            break;
                        case SynTimeUtils.RUN_TYPE: // 跑步
                            runTotalTime--;
                            break;
                        case SynTimeUtils.RIDING_TYPE: // 平板车
                            clyingTotalTime--;
                            break;
                        default:
                            break;
                    }
                }

                // The note appears only when both totals are zero: a day with 0 steps but a raw
                // calorie value of 5 (0.5) hides it.
                if (totalCals == 0 && totalStep == 0) {
                    sportZeroNoteTv.setVisibility(View.VISIBLE);
                } else {
                    sportZeroNoteTv.setVisibility(View.GONE);
                }


                if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
                    // Same right-to-left mark rule as the zero defaults, applied to the formatted
                    // walking and running step counts.
                    walk_stepsTv.setText("\u200f"+CommonUtil.dataType(walkTotalStep));
                    run_stepsTv.setText("\u200f"+CommonUtil.dataType(runTotalStep));
                } else {
                    walk_stepsTv.setText(CommonUtil.dataType(walkTotalStep));
                    run_stepsTv.setText(CommonUtil.dataType(runTotalStep));
                }

                walk_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(context, walkTotalTime));

                // Distances are in metres. Under 1000 the whole number is shown (through mToYd for
                // US); from 1000 up it is shown in kilometres, so 1530 becomes "1.53" or, for US,
                // the result of kmToMile(1.53).
                if(walkTotalDistance < 1000) {
                    // The country code from Locale.getDefault is compared without case, so "US"
                    // matches.
                    if(country.equalsIgnoreCase("us")){
                        walk_distanceTv.setText(""+(ConvertUtils.mToYd(walkTotalDistance)));

                    } else {
                        walk_distanceTv.setText("" + walkTotalDistance);
                    }
                    walk_distance_unitTv.setText(context.getResources().getString(R.string.unit_m));
                } else {
                    if(country.equalsIgnoreCase("us")){
                        walk_distanceTv.setText(ConvertUtils.kmToMile(walkTotalDistance / 1000f));

                    } else {
                        // Two decimals with Locale.US symbols, so a distance of 2005 shows as
                        // "2.01", never with a comma.
                        DecimalFormat dfDecimalFormat1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                        walk_distanceTv.setText(dfDecimalFormat1.format(walkTotalDistance / 1000f));
                    }
                    walk_distance_unitTv.setText(context.getResources().getString(R.string.unit_km));
                }

                // This local shadows the holder's field of the same name; "0.0" keeps one decimal,
                // so a walking total of 12.34 shows as "12.3".
                DecimalFormat dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                walk_calsTv.setText(TextSpannableUtils.createDetailValueForm(context, "" + dfDecimalFormat.format(walkTotalCal), context.getResources().getString(R.string.unit_cal)));



                //跑步数据显示
                run_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(context, runTotalTime));

                // Running distance uses the same 1000-metre threshold and US conversions as
                // walking.
                if(runTotalDistance < 1000) {
                    if(country.equalsIgnoreCase("us")){
                        run_distanceTv.setText(""+(ConvertUtils.mToYd(runTotalDistance)));

                    } else {
                        run_distanceTv.setText("" + runTotalDistance);
                    }
                    run_distance_unitTv.setText(context.getResources().getString(R.string.unit_m));
                } else {
                    if(country.equalsIgnoreCase("us")){
                        run_distanceTv.setText(ConvertUtils.kmToMile(runTotalDistance / 1000f));

                    } else {
                        DecimalFormat dfDecimalFormat2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                        run_distanceTv.setText(dfDecimalFormat2.format(runTotalDistance / 1000f));
                    }
                    run_distance_unitTv.setText(context.getResources().getString(R.string.unit_km));
                }

                // This formatter is also reused below for both riding calorie views.
                DecimalFormat dfDecimalFormat3 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                run_calsTv.setText(TextSpannableUtils.createDetailValueForm(context, "" + dfDecimalFormat3.format(runTotalCal), context.getResources().getString(R.string.unit_cal)));


                ///平板
                clying_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(context, clyingTotalTime));

                // The same riding calorie value fills two views, built by two different span
                // helpers.
                clying_calTv.setText(TextSpannableUtils.createDetailValueForm(context, ""+dfDecimalFormat3.format(clyingTotalKcal), context.getResources().getString(R.string.unit_cal)));

                clying_calsTv.setText(TextSpannableUtils.createDetailSportValueForm(context, ""+dfDecimalFormat3.format(clyingTotalKcal), context.getResources().getString(R.string.unit_cal)));

                //曲线图的显示
                int[] minuteSteps = sportDayInfo.getStepList();
                int[] minuteKcals = sportDayInfo.getkCalList();
                // The day's time field is a yyyyMMdd number. It is turned into a string, converted
                // to UTC milliseconds, then to epoch seconds, and that gives the start of hour 0
                // for the chart buckets.
                long timeStamp1 = DateConvertUtils.convertUserToUTCMill(sportDayInfo.getTime() + "", "yyyyMMdd");
                int  startTime = (int) (timeStamp1 /1000);

                if(minuteSteps!= null){

                    // All 24 buckets are created up front, so hours with no minute data still hand
                    // the chart a non-null, empty bucket.
                    SportPeriodData[] sportPeriodDatasStep = new SportPeriodData[24];
                    SportPeriodData[] sportPeriodDatasCal = new SportPeriodData[24];


                    for (int i = 0; i < 24; i++) {
                        sportPeriodDatasStep[i] = new SportPeriodData();
                        sportPeriodDatasCal[i] = new SportPeriodData();
                    }

                    //每60分钟 一组数据

                    for (int i = 0; i < minuteSteps.length; i++) {
                         // The minute index divided by 60 gives the hour. For example, minute 125
                         // lands in hour 2, spanning startTime+7200 to startTime+10800. Minutes
                         // from index 1440 upward give id 24 or more and are skipped.
                         int id = i / 60;

                        if (id < 24) {
                            // Every minute of an hour writes the same start and end times again,
                            // so those values depend only on the hour index.
                            sportPeriodDatasStep[id].addValue(minuteSteps[i]);
                            sportPeriodDatasStep[id].setStartTime((id * 3600) + startTime);
                            sportPeriodDatasStep[id].setEndTime(((id + 1) * 3600) + startTime);

                            // minuteKcals is read with the same index as the step array, so it
                            // must have at least as many entries as minuteSteps.
                            sportPeriodDatasCal[id].addValue((minuteKcals[i]) );
                            sportPeriodDatasCal[id].setStartTime((id * 3600) + startTime);
                            sportPeriodDatasCal[id].setEndTime(((id + 1) * 3600) + startTime);

                        }
                    }
                    // Both bucket arrays are built every time; only the one matching the chart
                    // mode is passed to the chart.
                    if(type == SportDayChartView.RectColorType.STEP){

                        sportDayChartView.setSportPeriodDatas(sportPeriodDatasStep, SportDayChartView.RectColorType.STEP);
                    } else {

                        sportDayChartView.setSportPeriodDatas(sportPeriodDatasCal, SportDayChartView.RectColorType.Cal);
                    }

                } else {
                    // With no per-minute steps the chart is cleared, but it still gets the mode
                    // that matches the adapter's type.
                    if(type == SportDayChartView.RectColorType.STEP){

                        sportDayChartView.setSportPeriodDatas(null, SportDayChartView.RectColorType.STEP);
                    } else {

                        sportDayChartView.setSportPeriodDatas(null, SportDayChartView.RectColorType.Cal);
                    }
                }
                // In step mode, counts of 0 and 1 use the singular unit_step1 and anything above 1
                // uses unit_step. In calorie mode, totalCals is shown with one decimal and
                // unit_cal.
                if(type == SportDayChartView.RectColorType.STEP){
                    totalStepValueTv.setText(CommonUtil.dataType(totalStep));
                    if(totalStep>1) {
                        totalStepUnitTv.setText(R.string.unit_step);
                    } else {
                        totalStepUnitTv.setText(R.string.unit_step1);
                    }
                } else {
                    DecimalFormat dfDecimalFormat4 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                    totalStepValueTv.setText(dfDecimalFormat4.format(totalCals));
                    totalStepUnitTv.setText(R.string.unit_cal);
                }
            } else {
                // Reached only when the list is null or empty. The zero note is shown, and the
                // header prints the holder's totals as an earlier refresh left them, or their
                // starting zeros.
                sportZeroNoteTv.setVisibility(View.VISIBLE);
                if (isStepShow) {
                    totalStepValueTv.setText(CommonUtil.dataType(totalStep));
                    if (totalStep > 1) {
                        totalStepUnitTv.setText(R.string.unit_step);
                    } else {
                        totalStepUnitTv.setText(R.string.unit_step1);
                    }
                } else {
                    // This replaces the holder's shared formatter field with an equivalent "0.0"
                    // Locale.US instance before printing calories.
                    dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                    totalStepValueTv.setText(dfDecimalFormat.format(totalCals));
                    totalStepUnitTv.setText(R.string.unit_cal);
                }

            }
        }
    }

}
