/*
 * Fills rows of the detail sleep screen, one inflated row per SleepDayInfo. getView reuses rows
 * through a ViewHolder. The holder's refreshData fills the total, deep, light and awake values, a
 * quality note and a zero-sleep note. It then merges the day's raw SleepInfo samples into typed
 * time segments for SleepDayChartView. Records enter only through addInfo, which always ends with
 * notifyDataSetChanged so the list redraws.
 */
package com.fd036.lidl.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fd036.lidl.R;
import com.fd036.lidl.db.info.SleepDayInfo;
import com.fd036.lidl.db.info.SleepInfo;
import com.fd036.lidl.modle.SleepChartViewData;
import com.fd036.lidl.utils.FoodAndSleepQualityNoteUtils;
import com.fd036.lidl.utils.TextSpannableUtils;
import com.fd036.lidl.view.SleepDayChartView;

import java.util.ArrayList;
import java.util.List;

public class SleepDayAdapter extends BaseAdapter {
    private static final String TAG = "SleepDayAdapter";

    /**
     * After a non-null addInfo this field refers to the caller's list itself, not a copy, so later
     * changes the caller makes to that list show on the next redraw.
     */
    private List<SleepDayInfo> sleepDayList = new ArrayList<SleepDayInfo>();

    private Context context = null;

    public SleepDayAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list clears nothing: it appends one empty SleepDayInfo to the current list, so each
     * null call adds one more row.
     */
    public void addInfo(List<SleepDayInfo> list) {
        if (list != null) {
            sleepDayList = list;
        } else {
            SleepDayInfo info = new SleepDayInfo();
            sleepDayList.add(info);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return sleepDayList.size();
    }

    public SleepDayInfo getItem(int position) {
        return sleepDayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v;
        // A row is inflated only when none is recycled. Inflating with a null parent drops the
        // layout params declared on the layout root.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.fragment_detail_sleep, null);
            holder.sleepZeroNote = (TextView) v.findViewById(R.id.detail_sleep_zero_sleep_note);
            holder.sleepQualityTv = (TextView) v.findViewById(R.id.detail_sleep_quality);

            holder.sleepdayChartView = (SleepDayChartView) v.findViewById(R.id.detail_sleep_chartview);
            holder.detailSleepTimeTv = (TextView) v.findViewById(R.id.detail_total_sleep_value);
            holder.deepSleepTimeTv = (TextView) v.findViewById(R.id.detail_deep_sleep_value);
            holder.lightSleepTimeTv = (TextView) v.findViewById(R.id.detail_light_sleep_value);
            holder.wakeSleepTimesTv = (TextView) v.findViewById(R.id.detail_wake_sleep_value);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        // With no records, every value is shown as zero and the chart gets null instead of
        // segments.
        if (sleepDayList != null && sleepDayList.size() != 0) {
            holder.refreshData(position);
        } else {
            holder.detailSleepTimeTv.setText(TextSpannableUtils.CreateDetailSleepCircleValueForm(context, 0));
            holder.deepSleepTimeTv.setText(TextSpannableUtils.CreateMainDeepSleepValueForm(context, 0));
            holder.lightSleepTimeTv.setText(TextSpannableUtils.CreateMainLightSleepValueForm(context, 0));
            holder.wakeSleepTimesTv.setText(TextSpannableUtils.CreateMainSoberSleepValueForm(context, 0));
            holder.sleepdayChartView.setSleepData(null);
            holder.sleepQualityTv.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Caches each row's views so recycled rows skip findViewById. As an inner class it reads the
     * adapter's current sleepDayList and context directly.
     */
    private class ViewHolder {
        TextView sleepZeroNote;
        TextView detailSleepTimeTv;
        TextView deepSleepTimeTv;

        TextView lightSleepTimeTv;

        TextView wakeSleepTimesTv;

        SleepDayChartView sleepdayChartView;

        TextView sleepQualityTv;

        /**
         * Handles three cases: no records (zero-sleep note shown, quality hidden), a null record
         * (all values zero) and a real record (values, notes and chart).
         */
        private void refreshData(int position) {
            if (sleepDayList != null && sleepDayList.size() > 0) {
                SleepDayInfo info = sleepDayList.get(position);
                if (info != null) {
                    // A day total of zero shows the zero-sleep note; further down the same test
                    // hides the quality note, so the two notes are never shown together for a real
                    // record.
                    if (info.getDaySleeps() == 0) {
                        sleepZeroNote.setVisibility(View.VISIBLE);
                    } else {
                        sleepZeroNote.setVisibility(View.GONE);
                    }
                    detailSleepTimeTv.setText(TextSpannableUtils.CreateDetailSleepCircleValueForm(context,
                            info.getDaySleeps()));
                    deepSleepTimeTv.setText(TextSpannableUtils.CreateMainDeepSleepValueForm(context,
                            info.getDeepDuration()));
                    lightSleepTimeTv.setText(TextSpannableUtils.CreateMainLightSleepValueForm(context,
                            info.getLightDuration()));
                    wakeSleepTimesTv.setText(TextSpannableUtils.CreateMainSoberSleepValueForm(context,
                            info.getAwakeTime()));

                    if (info.getDaySleeps() != 0) {
                        sleepQualityTv.setVisibility(View.VISIBLE);
                        // The quality note is built from the deep duration against the total sleep
                        // and is shown only for a non-zero total.
                        sleepQualityTv.setText(FoodAndSleepQualityNoteUtils.getSleepQualityNote(context,
                                info.getDeepDuration(), info.getDaySleeps()));
                    } else {
                        sleepQualityTv.setVisibility(View.GONE);
                    }

                    List<SleepInfo> sleeps = info.getListInfos();
                    List<SleepChartViewData> sleepChartViewList = new ArrayList<SleepChartViewData>();
                    SleepChartViewData sleepChartViewData = null;
                    // lastType 100 means no segment is open. Otherwise it holds the type (1, 2 or
                    // 3) of the open segment, and lastTime holds the time of that segment's newest
                    // sample.
                    int lastType = 100;
                    int lastTime = 0;
                    if (sleeps != null) {
                        // Samples of types 1, 2 or 3 are merged into runs of one type whose
                        // neighbours are at most 60 apart in getTime units; any other type ends a
                        // run. Example (time,type): (0,1),(10,1),(20,2),(100,2),(110,0) gives
                        // [0,10] type 1, then [20,20] type 2 because the next gap is 80, then
                        // [100,100] type 2, closed by the type-0 sample.
                        for (int i = 0; sleeps != null && i < sleeps.size(); i++) {
                            // Opens a segment at the first sleep sample that arrives while none is
                            // open.
                            if (lastType == 100 && (sleeps.get(i).getSleepType() == 1 || sleeps.get(i).getSleepType() == 2 || sleeps.get(i).getSleepType() == 3)) {

                                sleepChartViewData = new SleepChartViewData();
                                sleepChartViewData.setStartTime(sleeps.get(i).getTime());
                                lastTime = sleeps.get(i).getTime();
                                // A segment opened on the final sample is closed at once with zero length.
                                if ((sleeps.size() - 1) == i) {
                                    sleepChartViewData.setEndTime(sleeps.get(i).getTime());
                                    sleepChartViewData.setType(sleeps.get(i).getSleepType());
                                    sleepChartViewList.add(sleepChartViewData);
                                }
                            } else if (lastType == 1 && (sleeps.get(i).getSleepType() == 1 || sleeps.get(i).getSleepType() == 2 || sleeps.get(i).getSleepType() == 3)) {
                                // A gap over 60 or a change of type closes the open segment at the
                                // previous sample's time and opens a new one at this sample.
                                int time = sleeps.get(i).getTime() - lastTime;
                                if (time > 60 || sleeps.get(i).getSleepType() != lastType) {
                                    sleepChartViewData.setEndTime(lastTime);
                                    sleepChartViewData.setType(lastType == 1 ? 1 : (lastType == 2 ? 2 : 3));
                                    sleepChartViewList.add(sleepChartViewData);

                                    sleepChartViewData = new SleepChartViewData();
                                    sleepChartViewData.setStartTime(sleeps.get(i).getTime());
                                    lastTime = sleeps.get(i).getTime();

                                    if ((sleeps.size() - 1) == i) {
                                        sleepChartViewData.setEndTime(sleeps.get(i).getTime());
                                        sleepChartViewData.setType(sleeps.get(i).getSleepType());
                                        sleepChartViewList.add(sleepChartViewData);
                                    }
                                } else {
                                    // Same type within 60: the segment grows to this sample. On
                                    // the final sample it ends here and takes this sample's type.
                                    lastTime = sleeps.get(i).getTime();
                                    if ((sleeps.size() - 1) == i) {
                                        sleepChartViewData.setEndTime(sleeps.get(i).getTime());
                                        sleepChartViewData.setType(sleeps.get(i).getSleepType());
                                        sleepChartViewList.add(sleepChartViewData);
                                    }
                                }
                            } else if (lastType == 2 && (sleeps.get(i).getSleepType() == 1 || sleeps.get(i).getSleepType() == 2 || sleeps.get(i).getSleepType() == 3)) {
                                // Same rules as the type-1 branch, applied to an open type-2
                                // segment.
                                int time = sleeps.get(i).getTime() - lastTime;
                                if (time > 60 || sleeps.get(i).getSleepType() != lastType) {
                                    sleepChartViewData.setEndTime(lastTime);
                                    sleepChartViewData.setType(lastType == 1 ? 1 : (lastType == 2 ? 2 : 3));
                                    sleepChartViewList.add(sleepChartViewData);

                                    sleepChartViewData = new SleepChartViewData();
                                    sleepChartViewData.setStartTime(sleeps.get(i).getTime());
                                    lastTime = sleeps.get(i).getTime();

                                    if ((sleeps.size() - 1) == i) {
                                        sleepChartViewData.setEndTime(sleeps.get(i).getTime());
                                        sleepChartViewData.setType(sleeps.get(i).getSleepType());
                                        sleepChartViewList.add(sleepChartViewData);
                                    }
                                } else {
                                    lastTime = sleeps.get(i).getTime();
                                    if ((sleeps.size() - 1) == i) {
                                        sleepChartViewData.setEndTime(sleeps.get(i).getTime());
                                        sleepChartViewData.setType(sleeps.get(i).getSleepType());
                                        sleepChartViewList.add(sleepChartViewData);
                                    }
                                }
                            } else if (lastType == 3 && (sleeps.get(i).getSleepType() == 1 || sleeps.get(i).getSleepType() == 2 || sleeps.get(i).getSleepType() == 3)) {
                                // Same rules applied to an open type-3 segment; here the closed
                                // segment's type is written as 3 directly.
                                int time = sleeps.get(i).getTime() - lastTime;
                                if (time > 60 || sleeps.get(i).getSleepType() != lastType) {
                                    sleepChartViewData.setEndTime(lastTime);
                                    sleepChartViewData.setType(3);
                                    sleepChartViewList.add(sleepChartViewData);

                                    sleepChartViewData = new SleepChartViewData();
                                    sleepChartViewData.setStartTime(sleeps.get(i).getTime());
                                    lastTime = sleeps.get(i).getTime();

                                    if ((sleeps.size() - 1) == i) {
                                        sleepChartViewData.setEndTime(sleeps.get(i).getTime());
                                        sleepChartViewData.setType(sleeps.get(i).getSleepType());
                                        sleepChartViewList.add(sleepChartViewData);
                                    }
                                } else {
                                    lastTime = sleeps.get(i).getTime();
                                    if ((sleeps.size() - 1) == i) {
                                        sleepChartViewData.setEndTime(sleeps.get(i).getTime());
                                        sleepChartViewData.setType(sleeps.get(i).getSleepType());
                                        sleepChartViewList.add(sleepChartViewData);
                                    }
                                }
                            } else if (lastType != 100
                                    && (sleeps.get(i).getSleepType() != 1 && sleeps.get(i).getSleepType() != 2)
                                    && (lastType == 1 || lastType == 2 || lastType == 3)) {
                                sleepChartViewData.setEndTime(lastTime);
                                sleepChartViewData.setType(lastType == 1 ? 1 : (lastType == 2 ? 2 : 3));
                                sleepChartViewList.add(sleepChartViewData);
                                lastType = 100;
                            }

                            // Runs after every branch, so a sleep sample always becomes the
                            // current type. A non-sleep sample leaves lastType as set above: 100
                            // after a close, and still 100 when nothing was open.
                            if (sleeps.get(i).getSleepType() == 1 || sleeps.get(i).getSleepType() == 2 || sleeps.get(i).getSleepType() == 3) {
                                lastType = sleeps.get(i).getSleepType();
                            }
                        }
                        // The chart gets an empty list when no sample had type 1, 2 or 3, and gets
                        // null only when the record has no sample list at all.
                        sleepdayChartView.setSleepData(sleepChartViewList);
                    } else {
                        sleepdayChartView.setSleepData(null);
                    }
                } else {
                    // A null record in the list shows zeros, an empty chart and no quality note.
                    detailSleepTimeTv.setText(TextSpannableUtils.CreateDetailSleepCircleValueForm(context, 0));
                    deepSleepTimeTv.setText(TextSpannableUtils.CreateMainDeepSleepValueForm(context, 0));
                    lightSleepTimeTv.setText(TextSpannableUtils.CreateMainLightSleepValueForm(context, 0));
                    wakeSleepTimesTv.setText(TextSpannableUtils.CreateMainSoberSleepValueForm(context, 0));
                    sleepdayChartView.setSleepData(null);
                    sleepQualityTv.setVisibility(View.GONE);
                }
            } else {
                sleepQualityTv.setVisibility(View.GONE);
                sleepZeroNote.setVisibility(View.VISIBLE);
            }
        }
    }
}
