/*
 * Keeps a year, a month and a day wheel consistent as a calendar date no later than today. The
 * constructor records today's year, zero-based month and day of month. initDateTimePicker parses
 * the starting date strings, fills the wheels and attaches change listeners. These listeners
 * resize the day wheel to the month's length, using the leap-year rule for February, and then call
 * TimePair to pull a future selection back to today. getTime turns the three indices back into
 * "yyyy/MM/dd". The year bounds are static and so shared by every instance, and initDateTimePicker
 * overwrites END_YEAR.
 */
package com.fd036.lidl.view.wheel;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * wheel生日
 */
public class WheelBirthdayPicker {

    /**
     * Year index 0 stands for START_YEAR. Changing it through the setter shifts the year mapping
     * of every instance.
     */
    private static int START_YEAR = 1915;
    /**
     * This is an exclusive bound: the year list ends at END_YEAR − 1.
     */
    private static int END_YEAR = 2020;

    public static int getSTART_YEAR() {
        return START_YEAR;
    }

    public static void setSTART_YEAR(int sTART_YEAR) {
        START_YEAR = sTART_YEAR;
    }

    public static int getEND_YEAR() {
        return END_YEAR;
    }

    public static void setEND_YEAR(int eND_YEAR) {
        END_YEAR = eND_YEAR;
    }

    private View view;
    /**
     * Today's date as read in the constructor. MONTH is zero-based like Calendar.MONTH, so it
     * matches the month wheel index. DAY is the 1-based day of month.
     */
    private int YEAR;
    private int MONTH;
    private int DAY;
    /**
     * The date parsed from initDateTimePicker's arguments. Month is zero-based and Day is 1-based.
     */
    int Year;
    int Month;
    int Day;


    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;

    public WheelBirthdayPicker(WheelView wv_year, WheelView wv_month, WheelView wv_day) {
        super();
        this.wv_year = wv_year;
        this.wv_month = wv_month;
        this.wv_day = wv_day;
        this.wv_year.isYear(true);
        Calendar calendar = Calendar.getInstance();
        YEAR = calendar.get(Calendar.YEAR);
        MONTH = calendar.get(Calendar.MONTH);
        DAY = calendar.get(Calendar.DATE);
    }


    /**
     * 判断时间
     */

    public boolean TimePair() {
        // Returns false when the selected date lies after today. The year is index + START_YEAR,
        // the month index compares straight with MONTH, and the day index needs + 1 to compare
        // with DAY. With MONTH 2 and DAY 10, selecting month index 2 and day index 10 (day 11) in
        // the current year returns false.
        if (wv_year.getCurrentItem() + START_YEAR > YEAR) {
            return false;
        }
        if (wv_year.getCurrentItem() + START_YEAR == YEAR) {
            if (wv_month.getCurrentItem() > MONTH) {
                return false;
            }
            if (wv_month.getCurrentItem() == MONTH) {
                if ((wv_day.getCurrentItem() + 1) > DAY) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * 初始化日期
     */

    public void initDateTimePicker(String year, String month, String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // With END_YEAR one past the current year, the current year becomes the last entry in the
        // year list.
        END_YEAR = calendar.get(Calendar.YEAR) + 1;
        // parseInt throws NumberFormatException for non-numeric input. The month and day parses
        // below do the same.
        Year = Integer.parseInt(year.trim());

        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        // One leading zero is stripped before parsing, so "03" becomes 3 and Month becomes 2. An
        // empty string after trimming makes substring throw.
        if (month.trim().substring(0, 1).equals("0")) {
            Month = Integer.parseInt(month.trim().substring(1)) - 1;
        } else {
            Month = Integer.parseInt(month.trim()) - 1;
        }
        // Day stays 1-based: "07" gives 7.
        if (day.trim().substring(0, 1).equals("0")) {
            Day = Integer.parseInt(day.trim().substring(1));
        } else {
            Day = Integer.parseInt(day.trim());
        }


        // 年份
        int year_num = END_YEAR - START_YEAR;
        // Creates END_YEAR − START_YEAR entries, with entry i holding START_YEAR + i. A negative
        // count makes the array allocation throw.
        String[] years = new String[year_num];
        for (int i = 0; i < year_num; i++) {
            years[i] = START_YEAR + i + "";
        }

        wv_year.setAdapter(new ArrayWheelAdapter<String>(years));
        wv_year.setCyclic(true);
        // The year's index is its distance from START_YEAR.
        wv_year.setCurrentItem(Year - START_YEAR);
        wv_year.setHanziFontFlag(false);

        wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        wv_month.setCyclic(true);
        // Zero-based Month lines up with the 1–12 adapter, so index 2 shows 03.
        wv_month.setCurrentItem(Month);


        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(Month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if (list_little.contains(String.valueOf(Month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else {
            // 闰年
            if ((Year % 4 == 0 && Year % 100 != 0) || Year % 400 == 0) {
                wv_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            } else {

                wv_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
            }
        }

        // The day wheel is indexed from 0, so day 1 is index 0.
        wv_day.setCurrentItem(Day - 1);

        // 添加"年"监听


        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            // The day wheel length depends on the year only for February, but this listener
            // rebuilds the adapter for every month.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                } else if (list_little.contains(String.valueOf(wv_month
                        .getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0) {
                        // The day index is clamped before the shorter adapter is set. Index 29 or
                        // 30 (day 30 or 31) drops to 28 (day 29) in a leap February.
                        if (wv_day.getCurrentItem() == 30 || wv_day.getCurrentItem() == 29) {
                            wv_day.setCurrentItem(28);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    } else {
                        // In a common February, indices 28 to 30 drop to 27, which is day 28.
                        if (wv_day.getCurrentItem() == 30 || wv_day.getCurrentItem() == 29 || wv_day.getCurrentItem() == 28) {
                            wv_day.setCurrentItem(27);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
                    }
                }
                // A future date resets all three wheels to today's indices.
                if (!TimePair()) {
                    wv_year.setCurrentItem(YEAR - START_YEAR);
                    wv_month.setCurrentItem(MONTH);
                    wv_day.setCurrentItem(DAY - 1);
                }
            }
        };

        wv_month.setColor(true);
        wv_day.setColor(true);
        wv_year.setColor(true);

        wv_year.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        wv_month.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        wv_day.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Converts the zero-based index to the month number used by the two lists.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    // A 30-day month has no index 30, so day 31 moves to day 30 first.
                    if (wv_day.getCurrentItem() == 30) {
                        wv_day.setCurrentItem(29);
                    }
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                } else {
                    // The year is recomputed from the wheel index, so February's length follows
                    // the year currently shown.
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                        if (wv_day.getCurrentItem() == 30 || wv_day.getCurrentItem() == 29) {
                            wv_day.setCurrentItem(28);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    } else {

                        if (wv_day.getCurrentItem() == 30 || wv_day.getCurrentItem() == 29 || wv_day.getCurrentItem() == 28) {
                            wv_day.setCurrentItem(27);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
                    }
                }
                // Unlike the year listener, this one keeps the year and resets only the month and
                // day.
                if (!TimePair()) {
                    wv_month.setCurrentItem(MONTH);
                    wv_day.setCurrentItem(DAY - 1);
                }
            }
        };

        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the day is reset, because the year and month alone did not trigger this
                // listener.
                if (!TimePair()) {
                    wv_day.setCurrentItem(DAY - 1);
                }
            }
        };

        // The listeners are added only after the initial setCurrentItem calls above.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);

        wv_day.TEXT_SIZE = wv_month.TEXT_SIZE = wv_year.TEXT_SIZE = 30;
    }


    /**
     * Month and day get a leading zero below 10. For example, month index 2 and day index 4 give
     * START_YEAR + index + "/03/05".
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        sb.append((wv_year.getCurrentItem() + START_YEAR)).append("/");
        if ((wv_month.getCurrentItem() + 1) < 10) {
            sb.append(0).append((wv_month.getCurrentItem() + 1)).append("/");
        } else {
            sb.append((wv_month.getCurrentItem() + 1)).append("/");
        }
        if ((wv_day.getCurrentItem() + 1) < 10) {
            sb.append(0).append((wv_day.getCurrentItem() + 1));
        } else {
            sb.append((wv_day.getCurrentItem() + 1));
        }
        return sb.toString();
    }
}
