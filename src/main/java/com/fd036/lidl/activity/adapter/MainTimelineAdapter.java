/*
 * Feeds a timeline list of activity segments and draws one row per segment; each segment is a
 * CheckAllInfo with start and end times in seconds. refresh adopts the given list and moves its
 * first entry aside into firstInfo; addFirst puts that entry back at the top, and clear empties
 * the list. Rows alternate between two layouts by position parity. getView fills each row with its
 * duration and clock range and, for walking, running and cycling, a detail line of steps, calories
 * or distance.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.db.info.CheckAllInfo;
import com.fd036.lidl.utils.CommonUtil;
import com.fd036.lidl.utils.DateConvertUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainTimelineAdapter extends BaseAdapter {
    boolean DEBUG = false;
    private LayoutInflater mLayoutInflater;
    private String TAG = "MainListViewAdapter";
    /**
     * Starts empty so getCount works before any refresh. refresh replaces it with the caller's
     * list object itself, not a copy.
     */
    private List<CheckAllInfo> listTimeLines = new ArrayList<>();

    private Context context;

    /**
     * Entry that removeFirst took off the top, held until addFirst puts it back; each later
     * removeFirst overwrites it.
     */
    private CheckAllInfo firstInfo;

    /**
     * Country of the default locale at construction; "us", ignoring case, switches distances to
     * the ConvertUtils paths.
     */
    private String country;

    public MainTimelineAdapter(Context context, LayoutInflater inflater) {
        this.mLayoutInflater = inflater;
        this.context = context;
        country = Locale.getDefault().getCountry();
    }


    /**
     * A null list leaves the current list and firstInfo as they are and only asks for a redraw.
     * Otherwise the list is adopted and its first entry moved to firstInfo. Because it is the same
     * object, that entry also disappears from the caller's list.
     */
    public void refresh(List<CheckAllInfo> list) {

        if (list == null) {
            list = new ArrayList<>();
        } else {
            listTimeLines = list;
            removeFirst();
        }
        notifyDataSetChanged();
    }


    public void removeFirst() {
        if (listTimeLines != null && !listTimeLines.isEmpty() && listTimeLines.size() > 0) {
            firstInfo = listTimeLines.remove(0);
        }
    }

    /**
     * Reinserts firstInfo at index 0 without clearing it, so each call inserts that entry again.
     */
    public void addFirst() {
        if (listTimeLines != null && firstInfo != null) {
            listTimeLines.add(0, firstInfo);
            notifyDataSetChanged();
        }
    }


    /**
     * firstInfo is kept, so addFirst after clear gives a one-entry list.
     */
    public void clear() {
        if (listTimeLines != null) {
            listTimeLines.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listTimeLines.size();
    }

    @Override
    public Object getItem(int arg0) {
        return listTimeLines.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public View getView(final int pos, View converView, ViewGroup arg2) {

        // A new one-decimal formatter for each row, because the distance branch below may replace
        // it with a two-decimal one.
        DecimalFormat dfc = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        ViewHolder viewHolder = null;
        if (converView == null) {
            viewHolder = new ViewHolder();
            // The layout is picked from position parity when a new row is inflated. getItemViewType
            // keeps even and odd rows apart, so a recycled row already has its position's layout.
            if (pos % 2 == 0) {
                converView = mLayoutInflater.inflate(R.layout.listview_item_main, null);
            } else {
                converView = mLayoutInflater.inflate(R.layout.listview_item_main_left, null);
            }
            viewHolder.timelineStyle = (TextView) converView.findViewById(R.id.time_line_style);
            viewHolder.timelineTime = (TextView) converView.findViewById(R.id.time_line_time);
            viewHolder.timelineSegmentBottom = (TextView) converView.findViewById(R.id.time_line_time_segment_bottom);
            viewHolder.timelineDetail = (TextView) converView.findViewById(R.id.time_line_detail);
            viewHolder.timelinevertical = converView.findViewById(R.id.time_line_vertical);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        // A position past the end leaves the row exactly as it was recycled.
        if (listTimeLines != null && pos < listTimeLines.size()) {
            int startTime = listTimeLines.get(pos).getStatTime();
            int endTime = listTimeLines.get(pos).getEndTime();

            // Counts a started minute as a whole one: a segment from 1000 to 1150 seconds gives
            // 150 / 60 = 2, plus 1, so 3 minutes.
            String time = minuterConvertHour(((endTime - startTime) / 60) + 1);
            viewHolder.timelineTime.setText(time);
            // Seconds are multiplied by a long literal, so the millisecond value is computed as
            // long and large times do not overflow int.
            String sTime = DateConvertUtils.convertUTCToUser(startTime * 1000l, "HH:mm");
            String eTime = DateConvertUtils.convertUTCToUser(endTime * 1000l, "HH:mm");
            viewHolder.timelineSegmentBottom.setText(sTime + "~" + eTime);
            // Detail is hidden first so SLEEP and other types show no stale text on a recycled
            // row; the cases below turn it back on.
            viewHolder.timelineDetail.setVisibility(View.GONE);
            viewHolder.timelinevertical.setVisibility(View.VISIBLE);

            StringBuilder builder = new StringBuilder();

            // Builds "steps , calories , distance". Calories are divided by ten, so a stored 1234
            // shows as 123.4.
            builder.append(CommonUtil.dataType(listTimeLines.get(pos).getStepValue()));
            builder.append(context.getString(R.string.unit_step));
            builder.append(" , ");

            builder.append(dfc.format((float) listTimeLines.get(pos).getKcalValue() / 10));
            builder.append(context.getString(R.string.unit_cal));
            builder.append(" , ");


            // Over 1000 metres switches to kilometres with two decimals, so 2500 gives 2.50;
            // exactly 1000 stays in metres. This branch also replaces dfc for the rest of the row.
            if (listTimeLines.get(pos).getDistanceValue() > 1000) {
                dfc = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

                float km = (float) listTimeLines.get(pos).getDistanceValue() / 1000;
                if (country.equalsIgnoreCase("us")) {//mile

                    builder.append(ConvertUtils.kmToMile(km));
                    builder.append(context.getString(R.string.unit_km));

                } else {

                    builder.append(dfc.format(km));
                    builder.append(context.getString(R.string.unit_km));
                }
            } else {
                int distance = listTimeLines.get(pos).getDistanceValue();
                if (country.equalsIgnoreCase("us")) {

                    builder.append(ConvertUtils.mToYd(distance));
                    builder.append(context.getString(R.string.unit_m));

                } else {

                    builder.append(distance);
                    builder.append(context.getString(R.string.unit_m));
                }
            }

            // Only STEP and RUN show the full builder text; BIKE shows calories alone, and SLEEP
            // only its label.
            switch (listTimeLines.get(pos).getDataType()) {
                case SLEEP:

                    viewHolder.timelineStyle.setText(context.getString(R.string.time_line_sleep));
                    break;
                case STEP:
                    viewHolder.timelineStyle.setText(context.getString(R.string.time_line_walk));
                    viewHolder.timelineDetail.setText(builder.toString());
                    viewHolder.timelineDetail.setVisibility(View.VISIBLE);
                    break;
                case RUN:
                    viewHolder.timelineStyle.setText(context.getString(R.string.time_line_run));
                    viewHolder.timelineDetail.setText(builder.toString());
                    viewHolder.timelineDetail.setVisibility(View.VISIBLE);
                    break;
                case BIKE:
                    viewHolder.timelineStyle.setText(context.getString(R.string.time_line_cyling));
                    // dfc has two decimals here when the distance was over 1000 metres and one
                    // otherwise.
                    float bikeCal = (float) listTimeLines.get(pos).getKcalValue() / 10;
                    viewHolder.timelineDetail.setText(dfc.format(bikeCal) + context.getString(R.string.unit_cal));
                    viewHolder.timelineDetail.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        return converView;
    }

    /**
     * Under an hour gives minutes only. Otherwise the result is hours plus leftover minutes with
     * no zero padding: 135 gives 2 hours and 15 minutes.
     */
    private String minuterConvertHour(int minuter) {
        if (minuter < 60) {
            return minuter + context.getString(R.string.unit_mimuter);
        }

        int hour = (minuter) / 60;
        int newM = (minuter) % 60;
        return hour + context.getString(R.string.unit_hour) + newM + context.getString(R.string.unit_mimuter);
    }


    /**
     * Cached view lookups stored as the row's tag, so a recycled row does not repeat findViewById.
     */
    class ViewHolder {
        TextView timelineStyle;
        TextView timelineTime;
        TextView timelineDetail;
        TextView timelineSegmentBottom;

        View timelinevertical;


    }


}
