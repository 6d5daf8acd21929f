/*
 * Builds display text for durations, dates, UV levels and measured values. Most of the results are
 * SpannableString objects whose parts get TextAppearanceSpan styles from the app resources. Most
 * methods take a count of minutes and write it as hours, hour unit, minutes and minute unit, or
 * only minutes and the minute unit when the count is below 60. They then give the digits and the
 * unit text separate appearances, and differ only in which pair of styles they apply. Three
 * methods join a caller's value and unit string and return null if either is null. The date
 * methods pass a timestamp and a pattern to DateConvertUtils.convertUTCToUser. No state is kept
 * between calls.
 */
package com.fd036.lidl.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.fd036.lidl.R;

import java.util.Locale;

public class TextSpannableUtils {
    @SuppressWarnings("unused")
    private static final String TAG = "TextSpannableUtils";

    /**
     * Unstyled form of a minute count, built from the hour and minute unit strings in the app
     * resources. For 45 it returns "45" followed by the minute unit; for 125 it returns "2", the
     * hour unit, "5" and the minute unit. Minutes are not zero-padded, so 60 gives "1", the hour
     * unit, "0" and the minute unit.
     */
    public static String CreateSleepViewValueForm(Context context, int value) {
        StringBuilder buider = new StringBuilder();
        // For 0 to 59, value % 60 equals value. A negative count also takes this branch and keeps
        // its sign, so -5 yields "-5" and the minute unit.
        if (value < 60) {
            return buider.append(value % 60 + "").append(context.getString(R.string.main_sleep_circle_sleep_minute_unit)).toString();
        } else {
            // Integer division and remainder split the count: 125 / 60 = 2 hours and 125 % 60 = 5
            // minutes.
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";
            return buider.append(tempHour).append(context.getString(R.string.main_sleep_circle_sleep_hour_unit))
                    .append(tempMinute).append(context.getString(R.string.main_sleep_circle_sleep_minute_unit)).toString();
        }
    }

    /**
     * Returns the timestamp as day/month/year text, formatted by DateConvertUtils.convertUTCToUser
     * with the pattern dd/MM/yyyy.
     */
    public static String CreateDetailViewDateStringForm(Context context, long value) {
        String dateStr = DateConvertUtils.convertUTCToUser(value, "yyyy-MM-dd");
        String[] dates = dateStr.split("-");

        for (int i = 0; i < dates.length; i++) {
        }

        return DateConvertUtils.convertUTCToUser(value, "dd/MM/yyyy");
    }

    /**
     * Formats the timestamp as 24-hour time with seconds (HH:mm:ss) through
     * DateConvertUtils.convertUTCToUser.
     */
    public static String CreateShareUVTimeStringForm(Context context, long value) {
        return DateConvertUtils.convertUTCToUser(value, "HH:mm:ss");
    }

    /**
     * The returned text comes from the second convertUTCToUser call alone: month/day/year, four
     * spaces, then HH:mm:ss.
     */
    public static String CreateDetailUVViewDateStringForm(Context context, long value) {
        String dateStr = DateConvertUtils.convertUTCToUser(value, "yyyy-MM-dd-    HH:mm:ss");
        String[] dates = dateStr.split("-");

        for (int i = 0; i < dates.length; i++) {
        }

        return DateConvertUtils.convertUTCToUser(value, "MM/dd/yyyy    HH:mm:ss");
    }

    /**
     * Styles a UV level with one main_sleep_value appearance. The level is inserted as text into
     * the detail_uv_level string resource.
     */
    public static SpannableString CreateDetailUVCircleValueForm(Context context, int value) {
        // Caps the level at 15, so 20 is shown as 15. There is no lower bound, so 0 and negative
        // values pass through unchanged.
        if (value > 15) {
            value = 15;
        }
        // The level is passed as a String, so the resource's placeholder must accept a string
        // argument such as %s. Locale.US fixes the locale that format uses, so the result does not
        // follow the device setting.
        String uvFormat = String.format(Locale.US, context.getString(R.string.detail_uv_level), value + "");

        // Leading and trailing whitespace of the formatted text is dropped before the
        // SpannableString is built.
        String value1 = uvFormat.trim();

        SpannableString tempValueForm = new SpannableString(value1);

        // A single appearance starts at index 0 and covers the level and its wording together,
        // with no separate unit style as in the duration methods.
        tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value),
                0, uvFormat.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return tempValueForm;
    }

    /**
     * Styled duration for the main sleep circle: digits get main_sleep_value and unit text gets
     * main_sleep_value_unit. The text is built first, then each span is set over character ranges
     * computed from the lengths of the parts. Because of this, the ranges fit whatever length the
     * localized unit strings have.
     */
    public static SpannableString CreateMainSleepCircleValueForm(Context context, int value) {
        StringBuilder builder = new StringBuilder();
        SpannableString tempValueForm;
        // Below one hour only two parts exist, the minute digits and the minute unit. For example,
        // 7 gives "7" plus the unit, with spans [0,1) and [1,1+m), where m is the length of the
        // unit string.
        if (value < 60) {
            String tempValue = (value % 60) + "";
            String tempUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempValue).append(tempUnit).toString();
            tempValueForm = new SpannableString(value1);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value),
                    0, tempValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_unit),
                    tempValue.length(), (tempValue.length() + tempUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // From 60 upward the count is split into hours and leftover minutes, so 90 gives "1"
            // and "30".
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";

            String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit);
            String minuteUtil = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            // The order hour, hour unit, minute, minute unit must match the offsets used in the
            // span calls below. Reordering the appends without changing the offsets would put the
            // styles on the wrong characters.
            String value1 = builder.append(tempHour).append(hourUnit).append(tempMinute).append(minuteUtil).toString();

            tempValueForm = new SpannableString(value1);
            // The four spans cover the text end to end. With 90 minutes, an hour unit of length h
            // and a minute unit of length m, the ranges are [0,1), [1,1+h), [1+h,3+h) and
            // [3+h,3+h+m).
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value),
                    0, tempHour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_unit),
                    tempHour.length(), (tempHour.length() + hourUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The minute span starts where the hour unit ends, so its start moves with the number
            // of hour digits. For 600 minutes the text holds "10" and "0", and this span starts at
            // 2+h.
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value),
                    (tempHour.length() + hourUnit.length()), (tempHour.length() + hourUnit.length() + tempMinute.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_unit),
                    (tempHour.length() + hourUnit.length() + tempMinute.length()), (tempHour.length() + hourUnit.length() + tempMinute.length() + minuteUtil.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tempValueForm;
    }

    /**
     * Same text and span layout as CreateMainSleepCircleValueForm, styled with detail_sleep_value
     * for digits and detail_sleep_value_unit for units.
     */
    public static SpannableString CreateDetailSleepCircleValueForm(Context context, int value) {
        StringBuilder builder = new StringBuilder();
        SpannableString tempValueForm;
        // A count of 0 lands here and gives "0" followed by the minute unit.
        if (value < 60) {
            String tempValue = (value % 60) + "";
            String tempUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempValue).append(tempUnit).toString();
            tempValueForm = new SpannableString(value1);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_sleep_value),
                    0, tempValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_sleep_value_unit),
                    tempValue.length(), (tempValue.length() + tempUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Minutes are not zero-padded: 61 gives "1", the hour unit, "1" and the minute unit.
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";

            String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit);
            String minuteUtil = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempHour).append(hourUnit).append(tempMinute).append(minuteUtil).toString();

            // Each end offset is the previous end plus the length of the next part, so the last
            // span ends exactly at value1.length().
            tempValueForm = new SpannableString(value1);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_sleep_value),
                    0, tempHour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_sleep_value_unit),
                    tempHour.length(), (tempHour.length() + hourUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_sleep_value),
                    (tempHour.length() + hourUnit.length()), (tempHour.length() + hourUnit.length() + tempMinute.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_sleep_value_unit),
                    (tempHour.length() + hourUnit.length() + tempMinute.length()), (tempHour.length() + hourUnit.length() + tempMinute.length() + minuteUtil.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tempValueForm;
    }

    /**
     * Same duration layout, using main_sleep_detail_value for digits and
     * main_sleep_value_detail_unit for units.
     */
    public static SpannableString CreateMainSleepDetailValueForm(Context context, int value) {
        StringBuilder builder = new StringBuilder();
        SpannableString tempValueForm;
        if (value < 60) {
            String tempValue = (value % 60) + "";
            String tempUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempValue).append(tempUnit).toString();
            tempValueForm = new SpannableString(value1);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_detail_value),
                    0, tempValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_detail_unit),
                    tempValue.length(), (tempValue.length() + tempUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";

            String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit);
            String minuteUtil = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            // The unit strings are read from the context's resources on each call, so they follow
            // that context's language configuration.
            String value1 = builder.append(tempHour).append(hourUnit).append(tempMinute).append(minuteUtil).toString();

            tempValueForm = new SpannableString(value1);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_detail_value),
                    0, tempHour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_detail_unit),
                    tempHour.length(), (tempHour.length() + hourUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_detail_value),
                    (tempHour.length() + hourUnit.length()), (tempHour.length() + hourUnit.length() + tempMinute.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_detail_unit),
                    (tempHour.length() + hourUnit.length() + tempMinute.length()), (tempHour.length() + hourUnit.length() + tempMinute.length() + minuteUtil.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tempValueForm;
    }

    /**
     * Joins a value and its unit and styles them with detail_main_value and
     * detail_main_value_unit. Returns null when either argument is null, so callers must handle a
     * null result.
     */
    public static SpannableString createDetailValueForm(Context context, String value, String unit) {
        String value1;
        if (value != null && unit != null) {
            value1 = value + unit;
            SpannableString tempValueForm = new SpannableString(value1);
            // For value "12.5" and unit "km" the text is "12.5km", with the value span over [0,4)
            // and the unit span over [4,6).
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value),
                    0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit),
                    value.length(), (value.length() + unit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return tempValueForm;
        }
        return null;
    }

    /**
     * Minute count styled with the same detail_main_value and detail_main_value_unit pair that
     * createDetailValueForm uses. The unit text comes from the sleep hour and minute resources.
     */
    public static SpannableString CreateDetailSportTimeValueForm(Context context, int value) {
        StringBuilder builder = new StringBuilder();
        SpannableString tempValueForm;
        // Here value % 60 is the value itself for 0 to 59, so the minute digits are the full
        // count.
        if (value < 60) {
            String tempValue = (value % 60) + "";
            String tempUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempValue).append(tempUnit).toString();
            tempValueForm = new SpannableString(value1);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value),
                    0, tempValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit),
                    tempValue.length(), (tempValue.length() + tempUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // For 150, 150 / 60 = 2 and 150 % 60 = 30, giving "2", the hour unit, "30" and the
            // minute unit.
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";

            String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit);
            String minuteUtil = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempHour).append(hourUnit).append(tempMinute).append(minuteUtil).toString();

            tempValueForm = new SpannableString(value1);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value),
                    0, tempHour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit),
                    tempHour.length(), (tempHour.length() + hourUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value),
                    (tempHour.length() + hourUnit.length()), (tempHour.length() + hourUnit.length() + tempMinute.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit),
                    (tempHour.length() + hourUnit.length() + tempMinute.length()), (tempHour.length() + hourUnit.length() + tempMinute.length() + minuteUtil.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tempValueForm;
    }

    /**
     * Value plus unit for a map speed readout, styled with map_speed_value and
     * map_speed_value_unit. Returns null if either part is null.
     */
    public static SpannableString createTrackSpeedValueForm(Context context, String value, String unit) {
        if (value != null && unit != null) {
            String value1 = value + unit;
            SpannableString tempValueForm = new SpannableString(value1);
            // The value span stops at value.length(), which is where the unit begins, so the two
            // ranges touch but never overlap.
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.map_speed_value),
                    0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.map_speed_value_unit),
                    value.length(), (value.length() + unit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return tempValueForm;
        }
        return null;
    }

    /**
     * Minute count styled with main_sport_detail_value and main_sport_value_detail_unit, the same
     * pair that createDetailSportValueForm applies to a value and unit.
     */
    public static SpannableString CreateMainSportValueForm(Context context, int value) {
        StringBuilder builder = new StringBuilder();
        SpannableString tempValueForm;
        if (value < 60) {
            String tempValue = (value % 60) + "";
            String tempUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempValue).append(tempUnit).toString();
            tempValueForm = new SpannableString(value1);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sport_detail_value),
                    0, tempValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sport_value_detail_unit),
                    tempValue.length(), (tempValue.length() + tempUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // An exact number of hours such as 180 gives "3" and "0", so a zero minute part is
            // still shown with its unit.
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";

            String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit);
            String minuteUtil = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempHour).append(hourUnit).append(tempMinute).append(minuteUtil).toString();

            tempValueForm = new SpannableString(value1);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sport_detail_value),
                    0, tempHour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sport_value_detail_unit),
                    tempHour.length(), (tempHour.length() + hourUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sport_detail_value),
                    (tempHour.length() + hourUnit.length()), (tempHour.length() + hourUnit.length() + tempMinute.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sport_value_detail_unit),
                    (tempHour.length() + hourUnit.length() + tempMinute.length()), (tempHour.length() + hourUnit.length() + tempMinute.length() + minuteUtil.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tempValueForm;
    }

    /**
     * Same duration layout, with main_sleep_deep_value for digits and main_sleep_value_deep_unit
     * for units.
     */
    public static SpannableString CreateMainDeepSleepValueForm(Context context, int value) {
        StringBuilder builder = new StringBuilder();
        SpannableString tempValueForm;
        if (value < 60) {
            String tempValue = (value % 60) + "";
            String tempUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempValue).append(tempUnit).toString();
            tempValueForm = new SpannableString(value1);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_deep_value),
                    0, tempValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_deep_unit),
                    tempValue.length(), (tempValue.length() + tempUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Large counts keep all hour digits: 1500 gives "25" hours and "0" minutes, and the
            // first span then covers [0,2).
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";

            String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit);
            String minuteUtil = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempHour).append(hourUnit).append(tempMinute).append(minuteUtil).toString();

            tempValueForm = new SpannableString(value1);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_deep_value),
                    0, tempHour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_deep_unit),
                    tempHour.length(), (tempHour.length() + hourUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_deep_value),
                    (tempHour.length() + hourUnit.length()), (tempHour.length() + hourUnit.length() + tempMinute.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_deep_unit),
                    (tempHour.length() + hourUnit.length() + tempMinute.length()), (tempHour.length() + hourUnit.length() + tempMinute.length() + minuteUtil.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tempValueForm;
    }

    /**
     * Same duration layout, with main_sleep_light_value for digits and main_sleep_value_light_unit
     * for units.
     */
    public static SpannableString CreateMainLightSleepValueForm(Context context, int value) {
        StringBuilder builder = new StringBuilder();
        SpannableString tempValueForm;
        if (value < 60) {
            // Negative counts come through this branch with the minus sign inside the digit span;
            // for example, -3 is styled over [0,2).
            String tempValue = (value % 60) + "";
            String tempUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempValue).append(tempUnit).toString();
            tempValueForm = new SpannableString(value1);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_light_value),
                    0, tempValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_light_unit),
                    tempValue.length(), (tempValue.length() + tempUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";

            String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit);
            String minuteUtil = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempHour).append(hourUnit).append(tempMinute).append(minuteUtil).toString();

            tempValueForm = new SpannableString(value1);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_light_value),
                    0, tempHour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_light_unit),
                    tempHour.length(), (tempHour.length() + hourUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_light_value),
                    (tempHour.length() + hourUnit.length()), (tempHour.length() + hourUnit.length() + tempMinute.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_light_unit),
                    (tempHour.length() + hourUnit.length() + tempMinute.length()), (tempHour.length() + hourUnit.length() + tempMinute.length() + minuteUtil.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tempValueForm;
    }

    /**
     * Same duration layout, with main_sleep_sober_value for digits and main_sleep_value_sober_unit
     * for units.
     */
    public static SpannableString CreateMainSoberSleepValueForm(Context context, int value) {
        StringBuilder builder = new StringBuilder();
        SpannableString tempValueForm;
        if (value < 60) {
            String tempValue = (value % 60) + "";
            String tempUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempValue).append(tempUnit).toString();
            tempValueForm = new SpannableString(value1);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_sober_value),
                    0, tempValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_sober_unit),
                    tempValue.length(), (tempValue.length() + tempUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";

            String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit);
            String minuteUtil = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempHour).append(hourUnit).append(tempMinute).append(minuteUtil).toString();

            tempValueForm = new SpannableString(value1);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_sober_value),
                    0, tempHour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_sober_unit),
                    tempHour.length(), (tempHour.length() + hourUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_sober_value),
                    (tempHour.length() + hourUnit.length()), (tempHour.length() + hourUnit.length() + tempMinute.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sleep_value_sober_unit),
                    (tempHour.length() + hourUnit.length() + tempMinute.length()), (tempHour.length() + hourUnit.length() + tempMinute.length() + minuteUtil.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tempValueForm;
    }

    /**
     * Same duration layout, with month_sleep_value for digits and month_sleep_value_unit for
     * units.
     */
    public static SpannableString CreateMonthSleepValueForm(Context context, int value) {
        StringBuilder builder = new StringBuilder();
        SpannableString tempValueForm;
        if (value < 60) {
            String tempValue = (value % 60) + "";
            String tempUnit = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempValue).append(tempUnit).toString();
            tempValueForm = new SpannableString(value1);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.month_sleep_value),
                    0, tempValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.month_sleep_value_unit),
                    tempValue.length(), (tempValue.length() + tempUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String tempHour = value / 60 + "";
            String tempMinute = value % 60 + "";

            String hourUnit = context.getString(R.string.main_sleep_circle_sleep_hour_unit);
            String minuteUtil = context.getString(R.string.main_sleep_circle_sleep_minute_unit);

            String value1 = builder.append(tempHour).append(hourUnit).append(tempMinute).append(minuteUtil).toString();

            tempValueForm = new SpannableString(value1);
            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.month_sleep_value),
                    0, tempHour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.month_sleep_value_unit),
                    tempHour.length(), (tempHour.length() + hourUnit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.month_sleep_value),
                    (tempHour.length() + hourUnit.length()), (tempHour.length() + hourUnit.length() + tempMinute.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.month_sleep_value_unit),
                    (tempHour.length() + hourUnit.length() + tempMinute.length()), (tempHour.length() + hourUnit.length() + tempMinute.length() + minuteUtil.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tempValueForm;
    }

    /**
     * Value plus unit styled with main_sport_detail_value and main_sport_value_detail_unit. The
     * guard returns null before any string is built when either part is null.
     */
    public static SpannableString createDetailSportValueForm(Context context, String value, String unit) {
        if (value == null || unit == null) return null;

        String value1 = value + unit;
        SpannableString tempValueForm = new SpannableString(value1);
        tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sport_detail_value),
                0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The unit span runs from value.length() to the end of the joined text, so "850" and
        // "kcal" give [0,3) and [3,7).
        tempValueForm.setSpan(new TextAppearanceSpan(context, R.style.main_sport_value_detail_unit),
                value.length(), (value.length() + unit.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tempValueForm;
    }
}
