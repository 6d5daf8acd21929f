/*
 * Binds an hour wheel and a minute wheel to zero-padded numeric adapters and reads their selected
 * positions back. The flag passed to the constructor picks the hour range that initDateTimePicker
 * installs. The setters and getters work with wheel indices, not clock values. What an index means
 * therefore depends on the range that was chosen.
 */
package com.fd036.lidl.view.wheel;

import android.view.MotionEvent;
import android.view.View;

/**
 * wheel闹钟
 */
public class WheelAlarmPicker {

    final int HUNDRED_START_NUMBER = 0;
    final int TEN_START_NUMBER = 5;
    final int UNITS_START_NUMBER = 0;
    private View view;
    private WheelView wv_hour;
    private WheelView wv_minuter;
    /**
     * Selects the hour range: 1 or 2 give 0–12, 3 or 4 give 12–23, and any other value gives 0–23.
     */
    private int flag;


    public WheelAlarmPicker(WheelView wv_hour, WheelView wv_minuter, int flag) {
        super();
        this.wv_hour = wv_hour;
        this.wv_minuter = wv_minuter;
        this.flag = flag;

    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * init datetime dialog and bind event
     */
    public void initDateTimePicker(int hour, int minuter) {
        // 建立时分
        if (flag == 1 || flag == 2) {
            // Thirteen entries, 00 to 12, padded to two digits by the "%02d" format.
            wv_hour.setAdapter(new NumericWheelAdapter(0, 12, "%02d"));
        } else if (flag == 3 || flag == 4) {
            // Here index 0 shows 12, so an hour argument is read as an offset into this range:
            // index 3 shows 15.
            wv_hour.setAdapter(new NumericWheelAdapter(12, 23, "%02d"));
        } else {
            wv_hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        }

        wv_hour.setCyclic(true);
        // The hour is used directly as an index. It only equals the shown hour for the ranges that
        // start at 0.
        wv_hour.setCurrentItem(hour);

        wv_minuter.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_minuter.setCyclic(true);
        wv_minuter.setCurrentItem(minuter);

        wv_minuter.setColor(true);
        wv_hour.setColor(true);

        wv_hour.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        wv_minuter.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });


        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        };
        wv_hour.addChangingListener(listener);
        wv_minuter.addChangingListener(listener);
        // The chained assignment sets the public TEXT_SIZE field of both wheels to 30.
        wv_hour.TEXT_SIZE = wv_minuter.TEXT_SIZE = 30;
    }

    //设置小时
    public void setHour(int hour) {
        wv_hour.setCurrentItem(hour);
    }

    //设置分钟
    public void setMinute(int minute) {
        wv_minuter.setCurrentItem(minute);
    }

    /**
     * Returns the wheel index, not the hour. Under flag 3 or 4, add 12 to get the shown hour.
     */
    public int getHour() {
        return wv_hour.getCurrentItem();
    }

    public int getMinuter() {
        return wv_minuter.getCurrentItem();
    }

}
