/*
 * Shows the stored alarms in a swipe-to-delete list and keeps the device's alarm set in step with
 * that list. Each time the screen resumes, initData loads the alarms from AlarmDB, sorts them by
 * id, and switches off one-shot alarms whose time has passed. It then hands the list to AW600Info
 * and sends it to the device. Deleting a row, toggling a row's switch, or reloading all change the
 * shared alarmDatasList first, then resend it with sendAlarmsCommand. Tapping a row or the add
 * button opens AlarmAddActivity, and the list is rebuilt when this screen resumes.
 */
package com.fd036.lidl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.message.AW600MessageType;
import com.fd036.lidl.R;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.AlarmDB;
import com.fd036.lidl.db.info.AW600Info;
import com.fd036.lidl.db.info.AlarmInfo;
import com.fd036.lidl.view.swipemenulistview.SwipeMenu;
import com.fd036.lidl.view.swipemenulistview.SwipeMenuCreator;
import com.fd036.lidl.view.swipemenulistview.SwipeMenuItem;
import com.fd036.lidl.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @ClassName: AlarmSetActivity
 * @Description: 设置闹钟页面
 */
public class AlarmSetActivity extends BaseActivity {

    private final String TAG = "AlarmSetActivity";
    /**
     * Built in onCreate but attached to mListView only inside the initData callback, once
     * alarmDatasList exists, because getCount reads that list.
     */
    private RemindAlarmListAdapter aAdapter;
    private SwipeMenuListView mListView;
    /**
     * After a load, holds the highest stored id, or 0 when there are none; a row tap overwrites it
     * with that row's id. It is passed to AlarmAddActivity as "alarm_id".
     */
    private int alarmId = 0;
    private Button alarm_add_btn;
    /**
     * Shared by the adapter, the delete handler, the toggle listener and sendAlarmsCommand; list
     * positions equal adapter positions, so a row index is used directly as a list index.
     */
    private List<AlarmInfo> alarmDatasList;
    /**
     * Sorts by ascending id, so the last element after sorting has the largest id, e.g. ids 5, 2,
     * 9 become 2, 5, 9 and alarmId becomes 9.
     */
    private Comparator<AlarmInfo> comparator = new Comparator<AlarmInfo>() {
        @Override
        public int compare(AlarmInfo prev, AlarmInfo next) {
            return prev.getId() - next.getId();
        }
    };

    /**
     * Set by a touch on a row's switch and cleared after the check listener runs, so only user
     * changes, not programmatic setChecked calls, save and send alarms.
     */
    boolean fromClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarm);
        aAdapter = new RemindAlarmListAdapter(this);
        alarm_add_btn = (Button) findViewById(R.id.act_alarm_add_bt);
        initDrawerView();
    }

    /**
     * Called from each onResume; all list, button and device updates happen inside the query
     * callback, not when this method returns.
     */
    public void initData() {
        AlarmDB.getInstance(this).queryAllDatas(new DBListener<List<AlarmInfo>>() {
            @Override
            public void restult(List<AlarmInfo> result) {
                // A null or empty result falls to the else branch, which still sends an empty
                // alarm set to the device.
                if (result != null && result.size() > 0) {
                    Collections.sort(result, comparator);
                    alarmDatasList = result;

                    // At most three alarms fit the device command, so the add button is disabled
                    // once three are stored.
                    if (alarmDatasList.size() >= 3) {
                        alarm_add_btn.setEnabled(false);
                    } else {
                        alarm_add_btn.setEnabled(true);
                    }
                    alarmId = alarmDatasList.get(alarmDatasList.size() - 1).getId();
                    for (int i = 0; i < alarmDatasList.size(); i++) {
                        // Times are compared in seconds; a one-shot alarm (no repeat days) at or
                        // before now is switched off in the loaded list only, as this callback
                        // writes nothing back to AlarmDB.
                        if ((int) (System.currentTimeMillis() / 1000) >= alarmDatasList.get(i).getUtcTime() && alarmDatasList.get(i).getDaysOfWeek() == 0) {
                            alarmDatasList.get(i).setAlarmSwitch((byte) 0);
                        }
                    }
                } else {
                    alarmDatasList = new ArrayList<AlarmInfo>();
                    alarmId = 0;
                }

                saveAlamTime();
                mListView.setAdapter(aAdapter);
                // AW600Info receives the same list object that the adapter reads, so later
                // in-place edits are visible through both.
                AW600Info.getInstance().setAlarmListInfos(alarmDatasList);
                sendAlarmsCommand();
            }
        });
    }

    private void initDrawerView() {
        mListView = (SwipeMenuListView) findViewById(R.id.act_alarm_listview);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // The delete item gets a fixed red background; its width is 70 dp converted to
                // pixels.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(70));
                deleteItem.setTitle(getString(R.string.act_alarm_del));
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // listener menu item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The menu has one item, so index 0 is delete; the database delete's callback is
                // empty, so the row is removed from memory without waiting for it.
                switch (index) {
                    case 0:
                        AlarmInfo info = alarmDatasList.get(position);
                        AlarmDB.getInstance(AlarmSetActivity.this).deleteAlarm(info.getId(), info.getFromDevice(), new DBListener<Integer>() {
                            @Override
                            public void restult(Integer result) {
                            }
                        });
                        // After removal the button limit is rechecked and the shorter list is
                        // sent, shared and redrawn, in the same order initData uses.
                        alarmDatasList.remove(position);

                        if (alarmDatasList.size() >= 3) {
                            alarm_add_btn.setEnabled(false);
                        } else {
                            alarm_add_btn.setEnabled(true);
                        }

                        sendAlarmsCommand();
                        saveAlamTime();
                        AW600Info.getInstance().setAlarmListInfos(alarmDatasList);
                        aAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new SwipeMenuListView.OnItemClickListener() {

            @Override
            public boolean onItemClick(int position) {
                Intent intent = new Intent(AlarmSetActivity.this, AlarmAddActivity.class);
                new AlarmInfo();
                // The tapped alarm itself is passed along with its id and "alarm_del" set to true,
                // unlike the add button, which sends false and no alarm.
                AlarmInfo info = alarmDatasList.get(position);
                alarmId = info.getId();
                intent.putExtra("alarm_id", alarmId);
                intent.putExtra("alarm", info);
                intent.putExtra("alarm_del", true);
                startActivity(intent);
                return false;
            }
        });

    }

    /**
     * Converts density-independent pixels with the screen metrics and truncates, e.g. 70 dp at
     * density 2.0 gives 140 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * @Title: onViewClick
     * @Description: 点击事件
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.act_alarm_back:
                finish();
                break;
            case R.id.act_alarm_add_bt:
                Intent intent = new Intent(this, AlarmAddActivity.class);
                // alarmId here is the largest stored id, or the id of the row last tapped if a row
                // was tapped since the last load.
                intent.putExtra("alarm_id", alarmId);
                intent.putExtra("alarm_del", false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * @Title: saveAlamTime
     * @Description: 拼接第一个闹钟的时间(HH:mm), 结果未使用
     */
    public void saveAlamTime() {

        StringBuffer sb = new StringBuffer();
        if (alarmDatasList.size() > 0) {
            // Uses the first alarm after sorting, which is the one with the lowest id.
            byte hour = alarmDatasList.get(0).getHour();
            byte min = alarmDatasList.get(0).getMinute();
            String ha = hour + "";
            String ma = min + "";
            // Pads single digits, e.g. hour 7 and minute 5 give "07:05".
            if (hour < 10) {
                ha = "0" + hour;
            }
            if (min < 10) {
                ma = "0" + min;
            }
            sb.append(ha);
            sb.append(":");
            sb.append(ma);
            sb.toString().trim();
        }
    }

    /**
     * @Title: getDaysOfWeekText
     * @Description: 根据重复日期位掩码生成显示文字
     */
    public String getDaysOfWeekText(byte days) {
        StringBuilder daysText = new StringBuilder("");
        // A mask of 0 means a one-shot alarm; otherwise bits are read as 0x01 for the Sunday
        // string, 0x02 to 0x20 for Monday to Friday, and 0x40 for Saturday.
        if (days == 0) {
            daysText.append(getString(R.string.act_alarm_single));
        } else {
            // weekday becomes true only on the Monday bit, and any missing Tuesday to Friday bit
            // clears it, so it ends true only when all five bits 0x02 to 0x20 are set.
            boolean weekday = false;
            if ((days & 0x02) == 0x02) {
                daysText.append(getString(R.string.act_alarm_mon)).append(" ");
                weekday = true;
            }
            if ((days & 0x04) == 0x04) {
                daysText.append(getString(R.string.act_alarm_tue)).append(" ");
            } else {
                weekday = false;
            }
            if ((days & 0x08) == 0x08) {
                daysText.append(getString(R.string.act_alarm_wed)).append(" ");
            } else {
                weekday = false;
            }
            if ((days & 0x10) == 0x10) {
                daysText.append(getString(R.string.act_alarm_thu)).append(" ");
            } else {
                weekday = false;
            }
            if ((days & 0x20) == 0x20) {
                daysText.append(getString(R.string.act_alarm_fri)).append(" ");
            } else {
                weekday = false;
            }

            // Five weekday bits replace the separate day names with one weekday label, e.g. 0x3E
            // shows just that label.
            if (weekday) {
                daysText.delete(0, daysText.length());
                daysText.append(getString(R.string.act_alarm_weekday)).append(" ");
            }

            // Both 0x40 and 0x01 together give the weekend label instead of the two day names,
            // e.g. 0x41.
            boolean weekend = (days & 0x40) == 0x40 & (days & 0x01) == 0x01;
            if (weekend) {
                daysText.append(getString(R.string.act_alarm_weekend)).append(" ");
            } else {
                if ((days & 0x40) == 0x40) {
                    daysText.append(getString(R.string.act_alarm_sat)).append(" ");
                }
                if ((days & 0x01) == 0x01) {
                    daysText.append(getString(R.string.act_alarm_sun)).append(
                            " ");
                }
            }

            // A full week, 0x7F, is rewritten as the weekend label followed by the weekday label.
            if (weekday && weekend) {
                daysText.delete(0, daysText.length());
                daysText.append(getString(R.string.act_alarm_weekend)).append(" ");
                daysText.append(getString(R.string.act_alarm_weekday));
            }
        }
        return daysText.toString();
    }

    /**
     * Reloading here makes changes made in AlarmAddActivity appear on return; the extra one-byte
     * command goes out only when the connection state equals 3.
     */
    @Override
    protected void onResume() {
        initData();
        if(XwConnection.getConnectionState()==3){
            AW600Command.sendCommand(new byte[]{ AW600MessageType.RESPONE_BAND_SETTING.getByte()});
        }
        super.onResume();
    }

    /**
     * The device command takes three slots, filled in list order with null for unused ones; a list
     * longer than three matches no branch, so nothing is sent.
     */
    private void sendAlarmsCommand() {
        if (alarmDatasList != null && alarmDatasList.size() != 0) {
            if (alarmDatasList.size() == 1) {
                AW600Command.sendAlarms(this, alarmDatasList.get(0).getCommandBytes(), null, null);
            } else if (alarmDatasList.size() == 2) {
                AW600Command.sendAlarms(this, alarmDatasList.get(
                        0).getCommandBytes(), alarmDatasList.get(1).getCommandBytes(), null);
            } else if (alarmDatasList.size() == 3) {
                AW600Command.sendAlarms(this, alarmDatasList.get(
                        0).getCommandBytes(), alarmDatasList.get(1).getCommandBytes(), alarmDatasList.get(2).getCommandBytes());
            }
        } else {
            // A null or empty list sends all three slots as null.
            AW600Command.sendAlarms(this, null, null, null);
        }
    }

    /**
     * Reads the activity's alarmDatasList directly, so the list must be assigned before the
     * adapter is set on the view.
     */
    public class RemindAlarmListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context context;

        public RemindAlarmListAdapter(Context context) {
            this.context = context;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return alarmDatasList.size();
        }

        public Object getItem(int position) {
            return alarmDatasList.get(position);
        }

        /**
         * Row ids are just positions, matching the list indexes used elsewhere.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // New rows are inflated and their views cached in a ViewHolder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(AlarmSetActivity.this).inflate(R.layout.listview_item_alarm_time, null);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.describle = (TextView) view.findViewById(R.id.describle);
                holder.alarmDays = (TextView) view.findViewById(R.id.alarm_days);
                holder.sbAlarm = (ToggleButton) view.findViewById(R.id.aram_remind_time_tbtn);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // recycled views must point at the current position
            holder.sbAlarm.setTag(position);
            holder.getItemDate(holder, alarmDatasList, position);
            return view;
        }

        /**
         * Set from the switch tag each time the check listener runs, so it names the row being
         * toggled.
         */
        int index;

        class ViewHolder {
            TextView time;
            TextView describle;
            TextView alarmDays;
            ToggleButton sbAlarm;

            /**
             * Fills one row from lst_model at position and rebinds the switch listeners; holder is
             * the same object the method is called on.
             */
            public void getItemDate(ViewHolder holder, List<AlarmInfo> lst_model, int position) {
                String h = "";
                String s = "";

                // Hour and minute are zero-padded the same way as in saveAlamTime.
                if (lst_model.get(position).getHour() < 10) {
                    h = "0" + lst_model.get(position).getHour();
                } else {
                    h = lst_model.get(position).getHour() + "";
                }

                if (lst_model.get(position).getMinute() < 10) {
                    s = "0" + lst_model.get(position).getMinute();
                } else {
                    s = lst_model.get(position).getMinute() + "";
                }


                time.setText(h + ":" + s);
                describle.setText(lst_model.get(position).getNotification());
                alarmDays.setText(getDaysOfWeekText(lst_model.get(position).getDaysOfWeek()));

                // Listeners are cleared before setChecked so that restoring the stored state on a
                // recycled row does not run the toggle logic.
                holder.sbAlarm.setOnCheckedChangeListener(null);
                holder.sbAlarm.setOnTouchListener(null);

                if (lst_model.get(position).getAlarmSwitch() == 0x01) {
                    sbAlarm.setChecked(true);
                } else {
                    sbAlarm.setChecked(false);
                }

                // Returning false leaves the touch to the button, so it still toggles; the flag is
                // set before onCheckedChanged runs.
                holder.sbAlarm.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fromClick = true;
                        return false;
                    }

                });

                holder.sbAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The tag holds the position bound in getView, so a recycled switch acts
                        // on its current row.
                        index = (Integer) buttonView.getTag();
                        if (isChecked && fromClick) {
                            // Start of today in seconds: the current time is formatted as yyyyMMdd
                            // and parsed back, dropping the time of day.
                            int todayStart = (int) (DateConvertUtils.convertUserToUTCMill(
                                    DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"),
                                    "yyyyMMdd") / 1000);
                            int nowSecond = (int) (System.currentTimeMillis() / 1000);
                            int alarmSecond = alarmDatasList.get(index).getUtcTime();
                            // A one-shot alarm set earlier today whose time has passed cannot be
                            // turned on; fromClick is still true, so setChecked(false) re-enters
                            // this listener through the off branch, which saves and sends before
                            // this call continues.
                            if (alarmDatasList.get(index).getDaysOfWeek() == 0 && alarmSecond <= nowSecond && alarmSecond >= todayStart) {
                                alarmDatasList.get(index).setAlarmSwitch((byte) 0);
                                sbAlarm.setChecked(false);
                                CustomeToast.createToastConfig().showToast(AlarmSetActivity.this, getString(R.string.act_alarm_out_time));
                            } else if (alarmDatasList.get(index).getDaysOfWeek() == 0 && alarmSecond < todayStart) {
                                // A one-shot alarm from a past day is moved to today at its stored
                                // hour and minute, e.g. 07:30 yesterday becomes 07:30 today; it
                                // stays on only if that is still ahead of now.
                                alarmDatasList.get(index).setAlarmSwitch((byte) 1);
                                String hour = alarmDatasList.get(index).getHour() + "";
                                String min = alarmDatasList.get(index).getMinute() + "";
                                if (alarmDatasList.get(index).getHour() < 10) {
                                    hour = "0" + hour;
                                }
                                if (alarmDatasList.get(index).getMinute() < 10) {
                                    min = "0" + min;
                                }
                                String todayDate = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");
                                long times = DateConvertUtils.convertUserToUTCMill(todayDate + hour + min, "yyyyMMddHHmm") / 1000;
                                alarmDatasList.get(index).setUtcTime((int) times);
                                // Today's time has passed too: refused, as for a one-shot alarm
                                // set earlier today.
                                if (times <= nowSecond) {
                                    alarmDatasList.get(index).setAlarmSwitch((byte) 0);
                                    sbAlarm.setChecked(false);
                                    CustomeToast.createToastConfig().showToast(AlarmSetActivity.this, getString(R.string.act_alarm_out_time));
                                }
                            } else {
                                // Repeating alarms, and one-shot alarms not yet due, are simply
                                // switched on.
                                alarmDatasList.get(index).setAlarmSwitch((byte) 1);
                            }

                            // The whole list is saved, not only the toggled row; AW600Info is
                            // refreshed only after the save reports back.
                            AlarmDB.getInstance(context).insertDataSet(alarmDatasList, new DBListener<Long>() {
                                @Override
                                public void restult(Long result) {
                                    AW600Info.getInstance().setAlarmListInfos(alarmDatasList);
                                }
                            });

                        } else if (fromClick) {
                            // A user switching an alarm off saves the list but does not refresh
                            // AW600Info, which shares the same list object anyway.
                            alarmDatasList.get(index).setAlarmSwitch((byte) 0);
                            AlarmDB.getInstance(context).insertDataSet(alarmDatasList, new DBListener<Long>() {
                                @Override
                                public void restult(Long result) {
                                }
                            });

                        }
                        // Sending runs on every check change, including the one caused by
                        // rebinding a row whose tag changed without a touch.
                        sendAlarmsCommand();
                        // Clearing the flag keeps the next programmatic setChecked from being
                        // treated as a user action.
                        fromClick = false;

                    }
                });
            }

        }

    }


}
