/*
 * Builds display text for map and sleep detail views. Most methods join a number string and its
 * unit string into one SpannableString and attach a TextAppearanceSpan to each piece, so numbers
 * and units get different style resources. Each span's offsets come from the running lengths of
 * the pieces, in the order they were appended. Durations are split into hours, minutes and seconds
 * with unit labels from string resources. A separate helper returns a timestamp as a plain String,
 * either as year-month-day or through a localized format string.
 */
package com.zenvaza.map.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.zenvaza.basecomm.util.CommonUtils;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.map.R;

public class TextSpannableUtils {

    private final static String TAG = "TextSpannableUtils" ;

    /**
     * format string for detail topic  to one string with differential
     * style different size
     * @param value
     * @param unit
     * @return SpannableString, or null if value or unit is null
     */
    public static SpannableString createDetailValueForm(Context context, String value, String unit) {
        // Either null input returns null, so callers must check the result before putting it on a
        // view.
        if(value == null || unit == null){
            return null ;
        }
        // The value comes first and the unit follows with no separator; for example, value "12.5"
        // and unit "km" give "12.5km", with the value style over [0,4) and the unit style over
        // [4,6).
        String showStr = value+unit ;
        SpannableString spanString = new SpannableString(showStr) ;
        // The two spans meet at value.length() but do not overlap, so every character carries
        // exactly one of the two styles.
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_detail_value), 0, value.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_value_detail_unit), value.length(), value.length()+unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString ;

    }

    /**
     * format string for detail topic  to one string with differential
     * style different size
     * @param value
     * @param unit
     * @return SpannableString, or null if value or unit is null
     */
    public static SpannableString createDetailGoalValueForm(Context context, String value, String unit) {
        // Same layout as createDetailValueForm, but with the goal value and goal unit styles.
        if(value == null || unit == null){
            return null ;
        }
        String showStr = value+unit ;
        SpannableString spanString = new SpannableString(showStr) ;
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_detail_goal_value), 0, value.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_value_detail_goal_unit), value.length(), value.length()+unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString ;

    }

    /**
     * format string for detail topic  to one string with differential
     * style different size.
     * @param context
     * @param seconds duration in seconds
     * @return SpannableString with  (??h ??m ??s) view form
     */
    public static SpannableString CreateMainSleepDetailValueForm(Context context, int seconds) {

        // Integer division splits the total: 3725 seconds gives 3725/3600 = 1 hour, 3725%3600/60 =
        // 2 minutes and 3725%60 = 5 seconds. Numbers are not zero-padded, so each piece can be one
        // or more characters long.
        String hourShowStr = seconds / 3600 + "" ;
        String minuteShowStr = seconds % 3600 / 60 + "";
        String secondShowStr = seconds % 60 + "" ;
        // Unit labels come from string resources, so their length varies by locale; every offset
        // below is computed from actual lengths rather than fixed positions.
        String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit) ;
        String minuteUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit) ;
        String secondUnit = context.getString(R.string.main_sleep_circle_sleep_second_unit) ;
        // Pieces are appended as hour, hour unit, minute, minute unit, second, second unit, and
        // the span offsets below depend on this exact order.
        String showStr = hourShowStr + hourUnit + minuteShowStr + minuteUnit + secondShowStr + secondUnit ;
        SpannableString spanString = new SpannableString(showStr) ;

        // Six touching spans alternate the value and unit styles, and each start equals the
        // previous end. With 3725 seconds and units "h", "m", "s", the text "1h2m5s" gets value
        // spans [0,1), [2,3), [4,5) and unit spans [1,2), [3,4), [5,6).
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_detail_value), 0, hourShowStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_value_detail_unit),
                hourShowStr.length(), hourShowStr.length() + hourUnit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_detail_value),
                hourShowStr.length() + hourUnit.length(),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_value_detail_unit),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length(),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_detail_value),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length(),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length() + secondShowStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_value_detail_unit),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length() + secondShowStr.length(),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length() + secondShowStr.length() + secondUnit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString ;

    }

    /**
     * format string for goal topic  to one string with differential
     * style for different size.
     * @param context
     * @param seconds duration in seconds
     * @return SpannableString with  (??h ??m ??s) view form
     */
    public static SpannableString CreateMainSleepDetailGoalValueForm(Context context, int seconds) {

        // Same split and span layout as CreateMainSleepDetailValueForm, but with the goal value
        // and goal unit styles.
        String hourShowStr = seconds / 3600 + "" ;
        String minuteShowStr = seconds % 3600 / 60 + "" ;
        String secondShowStr = seconds % 60 + "" ;
        String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit) ;
        String minuteUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit) ;
        String secondUnit = context.getString(R.string.main_sleep_circle_sleep_second_unit) ;
        String showStr = hourShowStr + hourUnit + minuteShowStr + minuteUnit + secondShowStr + secondUnit ;
        SpannableString spanString = new SpannableString(showStr) ;

        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_detail_goal_value),
                0, hourShowStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_value_detail_goal_unit), hourShowStr.length(),
                hourShowStr.length() + hourUnit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_detail_goal_value),
                hourShowStr.length() + hourUnit.length(),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_value_detail_goal_unit),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length(),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_detail_goal_value),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length(),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length() + secondShowStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_map_value_detail_goal_unit),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length() + secondShowStr.length(),
                hourShowStr.length() + hourUnit.length() + minuteShowStr.length() + minuteUnit.length() + secondShowStr.length() + secondUnit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString ;

    }

    /**
     * Returns the yyyy-MM-dd string from DateConvertUtils unchanged unless CommonUtils.isChinaFont
     * is true. In that case the year, month and day pieces are passed, in that order, into the
     * track_detail_date_form format string.
     */
    public static String CreateDetailViewDateStringForm(Context context, long createTime){
        boolean isChinaFont = CommonUtils.isChinaFont(context) ;
        String dateStr = DateConvertUtils.convertUTCToUser(createTime, "yyyy-MM-dd");
        // A string of the form yyyy-MM-dd splits on "-" into three elements, indexed 0 to 2, which
        // feed the three format arguments below.
        String[] dateStrList = dateStr.split("-") ;
        if(!isChinaFont){
            return dateStr ;
        }
        // The resource format must take three string arguments in year, month, day order.
        String strFormat = context.getString(R.string.track_detail_date_form) ;
        return String.format(strFormat,dateStrList[0],dateStrList[1],dateStrList[2]) ;
    }

    /**
     * 活动运动速度格式化
     * @param value
     * @param unit
     * @return SpannableString, or null if value or unit is null
     */
    public static SpannableString createTrackSpeedValueForm(Context context, String value, String unit) {
        // Same value-then-unit layout as createDetailValueForm, but styled with the sleep detail
        // value and unit styles.
        if(value == null || unit == null){
            return null ;
        }
        String showStr = value+unit ;
        SpannableString spanString = new SpannableString(showStr) ;
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_detail_value), 0, value.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_detail_unit), value.length(), value.length()+unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString ;
    }
}
