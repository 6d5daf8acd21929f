/*
 * Generic base for the main-screen cards, typed by the data each card shows. A subclass inflates
 * its view in initView, fills a ViewHolder subclass, and redraws it in refreshHeadDate. The base
 * also turns a "yyyy-MM-dd" day into its first and last second as epoch seconds.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.fd036.lidl.view.CircleProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainBaseView<T> {
    public static final String STEP_TYPE = "stepType";
    public static final String SLEEP_TYPE = "sleepType";
    public static final String UV_TYPE = "uvType";
    private String viewType;
    Context context;
    View view;
    ViewHolder viewHolder;
    OnMainViewClickListener listener;
    public boolean isChange = false;
    public int changeCount = 0;


    public MainBaseView(Context ctx, OnMainViewClickListener listener, String viewType) {
        this.listener = listener;
        this.context = ctx;
        this.viewType = viewType;
    }

    /**
     * changeCount counts every true call, but isChange is set only on the first one; false calls
     * change nothing.
     */
    protected void setChange(boolean isChange) {
        if (isChange) {
            changeCount++;
            if (changeCount == 1) {
                this.isChange = isChange;
            }
        }
    }


    protected String getViewType() {
        return viewType;
    }

    protected void initView() {

    }

    public void refreshHeadDate(boolean animi, T data) {

    }

    protected View getHeadView() {
        return view;
    }

    abstract class ViewHolder {
        RelativeLayout circleProgressLayout;
        CircleProgressBar circleProgressBar;
        View mainBgLayout;

        abstract void initView(View view);
    }


    public int startTime;
    public int endTime;

    /**
     * Fills startTime and endTime with the start of the day and its last second. Either is 0 if
     * the text does not parse.
     */
    public void getStartAndEndTime(String value) {
        // DateFormat.parse(String) reads from the start and does not need to use up the trailing
        // space.
        String temp_time = value + " 00:00:00 ";
        String end_time = value + " 23:59:59 ";
        startTime = DataFormat(temp_time);
        endTime = DataFormat(end_time);
    }

    /**
     * Parses in the device's default time zone and returns whole seconds since the epoch, or 0 on
     * a parse failure.
     */
    public int DataFormat(String dateStr) {

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = format.parse(dateStr);
            return (int) (date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public interface OnMainViewClickListener {
        void onWheelClick();
    }

}
