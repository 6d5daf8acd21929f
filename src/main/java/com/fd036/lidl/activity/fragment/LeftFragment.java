/*
 * Drives a settings side panel for a paired wristband. It shows the band's connection state,
 * battery level and firmware version, the upcoming alarm times, and the call and message reminder
 * windows and switches, and it routes taps to the alarm, reminder, pairing, find-band,
 * factory-reset and upgrade flows. Connection, version and power updates arrive through the public
 * callback methods, which either write views directly or post message codes to a Handler; an
 * upgrade broadcast posts its own code to the same Handler. Reminder settings are read from the
 * settings database and written back to it, and each save is copied into the AW600Info singleton.
 * A confirmed factory reset marks the panel so that the next disconnect wipes local app data and
 * relaunches the app.
 */
package com.fd036.lidl.activity.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.fd036.lidl.R;
import com.fd036.lidl.activity.AlarmSetActivity;
import com.fd036.lidl.activity.BandUpgradePop;
import com.fd036.lidl.activity.CallRemindActivity;
import com.fd036.lidl.activity.MainActivity;
import com.fd036.lidl.activity.PremissRemindActivity;
import com.fd036.lidl.activity.SMSRemindActivity;
import com.fd036.lidl.activity.ScanActivity;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.AlarmDB;
import com.fd036.lidl.db.abs.SettingNoteDB;
import com.fd036.lidl.db.abs.UseInfoDB;
import com.fd036.lidl.db.info.AW600Info;
import com.fd036.lidl.db.info.AlarmInfo;
import com.fd036.lidl.db.info.SettingNoteInfo;
import com.fd036.lidl.db.info.UseInfoData;
import com.fd036.lidl.notification.NotifyPermission;
import com.fd036.lidl.notification.PushMessageUtils;
import com.fd036.lidl.service.BandService;
import com.fd036.lidl.upgrade.APPUpgradeManager;
import com.zenvaza.basecomm.util.CommonUtils;
import com.fd036.lidl.utils.CustomeToast;
import com.fd036.lidl.utils.DateConvertUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LeftFragment extends Fragment {
	private final String TAG = LeftFragment.class.getSimpleName();
	TextView nickName;
	private UseInfoData userInfo;
	/** 显示通话和短信时间 */
	TextView clock_tv, call_l_tv, call_r_tv, sms_l_tv, sms_r_tv, sms_next_day_tv, call_next_day_tv;
	/** 设置 通话 和 短信 提醒的ToggleButton */
	ToggleButton call_tb, sms_tb;
	/** 满电量 */
	private int FULL_POWER = 100;
	/** 通话短信提醒 前ToggleButton是否选中的标记 */
	private boolean isCheck_call_tb = false, isCheck_call_tb_value = false;
	/**
	 * In each pair, the first flag holds the switch state that initSetData derives from the stored
	 * record after checking permissions. The _value flag holds what the toggle handlers last
	 * decided to save.
	 */
	private boolean isCheck_sms_tb = false, isCheck_sms_tb_value = false;
	/** 设置数据记录 */
	SettingNoteInfo settingNoteInfo;

	/**
	 * Holds the hosting Activity and is reassigned in onActivityCreated and onResume. Because it
	 * is static, every instance of this class shares it. The callback methods read preferences and
	 * resources through it, so it must be set before they run.
	 */
	static Activity act;
	/** 設備頭像 */
	ImageView band_iv;
	/**
	 * Becomes true once initView or onServiceBindSuccess has run. Whichever of the two runs second
	 * sees it true and fills the connection views. For example, if the service binds first,
	 * onServiceBindSuccess skips the views, and initView later finds both the binder and the flag
	 * and updates them. The BT_UPGRADE branch of the handler also waits for this flag.
	 */
	boolean isLayoutIflater = false;
	/** 顯示藍牙連接狀態，斷開或成功 */
	private TextView btConnectType;
	/** 電池電量 */
	ImageView batteryIcon;
	TextView batteryNumber;
	/** 解除關聯按鈕 */
	TextView unBindBtn;
	/** 顯示版本 */
	ImageView newVersionLayout;
	TextView versionNumber;
	TextView versionTitle;
	/** 判断是否是最新版本 */
	boolean isNewVersion = false;
	/** 广播接收器！注册升级广播接收器 */
	UpgradeReceiver upgradeReceiver;
	/**
	 * Message codes for uiHandler: onBtDeviceConnectionStateChanged sends the first two, and
	 * UpgradeReceiver sends BT_UPGRADE.
	 */
	private final int BT_CONNECTED = 100, BT_DISCONNECTED = 101, BT_UPGRADE = 102;
	/** 获取蓝牙的服务 */
	BandService.BandServiceBinder bandServiceBinder;
	ServiceConnection serviceConnection;
	/**
	 * A Handler built without a Looper argument binds to the Looper of the thread that constructs
	 * the fragment. Connection and upgrade events posted here therefore update views on that
	 * thread, in the order they were posted.
	 */
	@SuppressLint("HandlerLeak") private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reconnect clears isUnbind, so after a reset that is followed by a reconnect, a
			// later disconnect no longer wipes data or relaunches the app.
			if (msg.what == BT_CONNECTED) {
				isUnbind = false;
				btConnectType.setText(R.string.left_fragment_band_connect);
				versionNumber.setText("V" +
						SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION));

				unBindBtn.setText(R.string.left_fragment_relieve_bind);
			} else if (msg.what == BT_DISCONNECTED) {
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_0));
				batteryNumber.setText(R.string.left_fragment_cannot_battery);
				versionNumber.setText("---");
				btConnectType.setText(R.string.left_fragment_band_disconnect);
				SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING, false);

				if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
					unBindBtn.setText(R.string.left_fragment_relieve_bind);
				} else {
					unBindBtn.setText(R.string.left_fragment_relieve_unbind);
				}
				// 清除低电量提示
				PushMessageUtils.getInstance(act).cleanLowPowerNotify();
				PushMessageUtils.getInstance(act).updatePower(act, 0);

				// Only a confirmed factory reset in restoreDialog sets this. The wipe and relaunch
				// run here, after the band's disconnect, rather than at the tap.
				if (isUnbind) {
					// 清除缓存数据
					cleanApplicationData(act);
					// 重启应用
					showMainViewWhileUnbind();
				}
			} else if (msg.what == BT_UPGRADE) {
				// An upgrade broadcast only re-evaluates the version badge and connection text. It
				// does nothing until the service is bound and the views have been found.
				if (bandServiceBinder != null && isLayoutIflater) {
					// Every state other than STATE_CONNECTED counts as disconnected.
					if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
						showVersionViewWhileConnected(true);
						btConnectType.setText(R.string.left_fragment_band_connect);
						versionNumber.setText("V" +
								SharedPreferencesUtils.getSharedStringData(act,
										SharedPreferencesUtils.VERSION));
					} else {
						showVersionViewWhileConnected(false);
						btConnectType.setText(R.string.left_fragment_band_disconnect);
						batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_0));
						batteryNumber.setText(R.string.left_fragment_cannot_battery);
						versionNumber.setText("---");
					}
				}
			}
		}
	};
	boolean isShake;

	public LeftFragment() {
	}

	/** 当前Fragment的View */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_left, container, false);
	}

	/** 注册升级广播并初始化视图 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// act must be assigned before the receiver is registered and before initView runs, because
		// both use it.
		act = getActivity();
		// 注册
		upgradeReceiver = new UpgradeReceiver();
		IntentFilter ifd = new IntentFilter();
		// Only broadcasts carrying this action reach UpgradeReceiver. The receiver is unregistered
		// in onDestroy.
		ifd.addAction("com.huawei.zenvaza.upgrade");
		act.registerReceiver(upgradeReceiver, ifd);
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 设置
		SettingNoteDB.getIntance(act).quert(new DBListener<SettingNoteInfo>() {
			@Override
			public void restult(SettingNoteInfo settingNoteInfo1) {
				settingNoteInfo = settingNoteInfo1;
				// 闹钟
				AlarmDB.getInstance(act).queryAllDatas(new DBListener<List<AlarmInfo>>() {
					@Override
					public void restult(List<AlarmInfo> AlarmInfos) {
						// The full alarm list, including disabled and past alarms, is copied to
						// AW600Info before any filtering.
						if (AW600Info.getInstance() != null) {
							AW600Info.getInstance().setAlarmListInfos(AlarmInfos);
						}
						if (AlarmInfos != null && AlarmInfos.size() > 0) {
							// Sorting by id puts the displayed times in id order, not in
							// time-of-day order.
							Collections.sort(AlarmInfos, comparator);
							StringBuilder sb = new StringBuilder();
							// Today's weekday bit from getDayOfWeek, tested against each alarm's
							// days-of-week mask.
							byte bDay = getDayOfWeek();
							String strShowAlarmTime = "";

							for (int i = 0; i < AlarmInfos.size(); i++) {
								// The current time is taken in whole seconds and compared with the
								// alarm's stored UTC time. The test below keeps an alarm only if
								// all three hold: it is switched on; it either repeats or, being
								// one-shot, its stored time is still ahead; and it is either
								// one-shot or its mask contains today's bit.
								int time = (int) (System.currentTimeMillis() / 1000);
								// 正常一次性闹钟过了已经不添加了
								if ((AlarmInfos.get(i).getAlarmSwitch() != 0) && (
										(AlarmInfos.get(i).getDaysOfWeek() != 0) || (time < AlarmInfos.get(i).getUtcTime())) && (
										(0 == AlarmInfos.get(i).getDaysOfWeek()) || ((AlarmInfos.get(i).getDaysOfWeek() & bDay) != 0))) {
									// Current hour and minute, formatted through DateConvertUtils
									// and parsed back to ints for comparison with the alarm's hour
									// and minute bytes.
									int hour = Integer.valueOf(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "HH"));
									int minute = Integer.valueOf(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "mm"));
									// A one-shot alarm passes without a time check. A repeating
									// alarm due today passes only while its time is still ahead,
									// because && binds tighter than ||, giving hour <= H && (hour
									// != H || minute < M). Example at 07:30: an alarm at 07:45
									// gives 7 <= 7 and 30 < 45, so it is shown; 07:15 fails; 09:00
									// passes because 7 != 9.
									if ((AlarmInfos.get(i).getDaysOfWeek() == 0) || ((AlarmInfos.get(i).getDaysOfWeek() & bDay) == 0) || hour <= AlarmInfos.get(i).getHour() && (hour != AlarmInfos.get(i).getHour() || minute < AlarmInfos.get(i).getMinute())) {
										byte alarmHour = AlarmInfos.get(i).getHour();
										byte alarmMinute = AlarmInfos.get(i).getMinute();
										String hourString = alarmHour + "";
										String minuteString = alarmMinute + "";
										// Pads single digits, so hour 7 and minute 5 become "07"
										// and "05", giving "07:05".
										if (alarmHour < 10) {
											hourString = 0 + "" + alarmHour;
										}
										if (alarmMinute < 10) {
											minuteString = 0 + "" + alarmMinute;
										}
										sb.append(hourString);
										sb.append(":");
										sb.append(minuteString);
										// Each accepted alarm ends with a comma and a tab, and the
										// separator is trimmed after the loop.
										sb.append(",");
										sb.append("\t");
									}
								}
							}
							strShowAlarmTime = sb.toString();
							// Removes the final two characters, the trailing comma and tab. For
							// example, "07:05,\t22:30,\t" becomes "07:05,\t22:30".
							if (strShowAlarmTime != null && strShowAlarmTime.length() > 2)
								strShowAlarmTime = strShowAlarmTime.substring(0, strShowAlarmTime.length() - 2);
							// An empty result hides the label and leaves the stored ALARM_TIME
							// untouched; only non-empty text is written to preferences.
							if (strShowAlarmTime == null || "".equals(strShowAlarmTime)) {
								clock_tv.setVisibility(View.GONE);
							} else {
								clock_tv.setVisibility(View.VISIBLE);
								clock_tv.setText(strShowAlarmTime);
								SharedPreferencesUtils.setSharedStringData(act, SharedPreferencesUtils.ALARM_TIME, strShowAlarmTime);
							}
						} else {
							clock_tv.setVisibility(View.GONE);
						}
					}
				});
				initSetData();
			}
		});
	}

	/** View出現到視窗上 */
	@Override
	public void onResume() {
		// act is refreshed before any view or preference access below.
		act = getActivity();
		super.onResume();
		if (bandServiceBinder != null && (
				bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED)) {

			btConnectType.setText(R.string.left_fragment_band_connect);
			unBindBtn.setText(R.string.left_fragment_relieve_bind);
			versionNumber.setText("V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION));

			// A stored power of 0 is skipped, so the battery views are not redrawn from it and
			// keep their current content.
			int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
			boolean is_charging = SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING);
			if (power != 0) {
				onDevicePowerCallBack(power, is_charging);
			}
			showVersionViewWhileConnected(true);
		} else {
			btConnectType.setText(R.string.left_fragment_band_disconnect);
			versionNumber.setText("---");
			// While disconnected, the label shows the unbind action if a band is recorded as
			// bound, and the pairing action if not.
			if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
				unBindBtn.setText(R.string.left_fragment_relieve_bind);
			} else {
				unBindBtn.setText(R.string.left_fragment_relieve_unbind);
			}
			batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_0));
			batteryNumber.setText(R.string.left_fragment_cannot_battery);
			showVersionViewWhileConnected(false);
		}

		// Uses the user data cached in AW600Info when present. Otherwise it queries the database
		// and applies the result in the asynchronous callback.
		if (AW600Info.getInstance().getUserInfoData() != null) {
			changeBandIv(AW600Info.getInstance().getUserInfoData(), false);
		} else {
			UseInfoDB.getInstance(act).quert(new DBListener<UseInfoData>() {
				@Override
				public void restult(UseInfoData useInfoData1) {
					changeBandIv(useInfoData1, true);
				}
			});
		}

	}

	/**
	 * 改變視圖部件的值
	 *
	 * @param useInfoData1
	 * @param isDataInfo
	 */
	public void changeBandIv(UseInfoData useInfoData1, boolean isDataInfo) {
		// Null user data leaves both views unchanged. A missing bitmap keeps the current image,
		// and a null or whitespace-only name falls back to the default name string.
		if (useInfoData1 != null) {
			if (useInfoData1.getHeadImgBitmap() != null) {
				band_iv.setImageBitmap(useInfoData1.getHeadImgBitmap());
			}
			if (useInfoData1.getUserName() != null &&
					!"".equals(useInfoData1.getUserName().trim()))
				nickName.setText(useInfoData1.getUserName());
			else {
				nickName.setText(R.string.act_personal_info_name);
			}
		}
	}

	/**
	 * BLE服務連上來
	 *
	 * @param bindService
	 * @param serviceConnection
	 */
	public void onServiceBindSuccess(BandService.BandServiceBinder bindService, ServiceConnection serviceConnection) {
		// Every connection-state check in this class, and the disconnect in the unbind dialog, go
		// through the binder stored here.
		this.bandServiceBinder = bindService;
		this.serviceConnection = serviceConnection;

		if (bandServiceBinder != null && isLayoutIflater) {
			if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
				btConnectType.setText(R.string.left_fragment_band_connect);
				versionNumber.setText("V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION));
				int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
				boolean is_charging = SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING);
				if (power != 0) {
					onDevicePowerCallBack(power, is_charging);
				}
				showVersionViewWhileConnected(true);
			} else {
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_0));
				batteryNumber.setText(R.string.left_fragment_cannot_battery);
				btConnectType.setText(R.string.left_fragment_band_disconnect);
				versionNumber.setText("---");
				showVersionViewWhileConnected(false);
			}
		}
		// Set even when the views were skipped above, so that initView, running later, sees the
		// binder and fills the views.
		isLayoutIflater = true;
	}

	/**
	 * BLE連線狀態
	 *
	 * @param state
	 */
	public void onBtDeviceConnectionStateChanged(int state) {
		// Any state other than STATE_CONNECTED is sent as a disconnect. Callers on other threads
		// reach the views through uiHandler rather than directly.
		if (state == XwConnection.STATE_CONNECTED) {
			uiHandler.sendEmptyMessage(BT_CONNECTED);
		} else {
			uiHandler.sendEmptyMessage(BT_DISCONNECTED);
		}
	}

	/**
	 * BLE手環有的版本號
	 *
	 * @param version
	 */
	public void onBandVersionCallBack(String version) {
		// The version is stored before the view check, so onDevicePowerCallBack and
		// showVersionViewWhileConnected read it later even if the view did not exist yet.
		SharedPreferencesUtils.setSharedStringData(act, SharedPreferencesUtils.VERSION, version);
		if (versionNumber != null) {
			versionNumber.setText("V" + version);
		}
	}

	/**
	 * BLE回傳裝置電量和是否充電中
	 *
	 * @param power
	 * @param is_charging
	 */
	public void onDevicePowerCallBack(int power, boolean is_charging) {

		// batteryNumber stays null until initView runs. Before that, only the power notification
		// below is updated.
		if (batteryNumber != null) {
			setBatteryIcon(power, is_charging);
		}

		// 充電中：充滿 300，未充滿 200
		if (is_charging) {
			// While charging, only a reading of exactly FULL_POWER counts as full; 99 is reported
			// as still charging.
			if (power == FULL_POWER) {
				PushMessageUtils.getInstance(act).updatePower(act, PushMessageUtils.CHARGING_FULL);
			} else {
				PushMessageUtils.getInstance(act).updatePower(act, PushMessageUtils.CHARGING);
			}
		} else {
			PushMessageUtils.getInstance(act).updatePower(act, power);
		}

		// Every power report also rewrites the version text from the stored value.
		String version = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION);
		if (versionNumber != null) {
			versionNumber.setText("V" + version);
		}
	}

	/** 設置電池圖示與值 */
	private void setBatteryIcon(int battery, boolean is_charging) {
		// While charging, any low-power notification is cleared, and the icon and text show either
		// charging or full instead of a percentage.
		if (is_charging) {
			PushMessageUtils.getInstance(act).cleanLowPowerNotify();
			if (battery == FULL_POWER) {
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_04));
				batteryNumber.setText(getString(R.string.left_fragment_charging_full));
			} else {
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_00));
				batteryNumber.setText(getString(R.string.left_fragment_charging));
			}
		} else {
			// At 10 or below, a low-power notification is posted on each report. Icon bands: 95
			// and up is battery_04, 75–94 battery_03, 45–74 battery_02, 15–44 battery_01, and
			// below 15 battery_05. For example, 50 maps to battery_02.
			if (battery <= 10 && !is_charging) {
				PushMessageUtils.getInstance(act).setPushNotify(act, 0, 2);
			}
			if (battery >= 95) {
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.battery_04));
			} else if (battery >= 75) {
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.battery_03));
			} else if (battery >= 45) {
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.battery_02));
			} else if (battery >= 15) {
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.battery_01));
			} else {
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.battery_05));
			}
			// battery + "%" is passed as the argument to the notification_power format, using
			// Locale.US. For example, 50 inserts "50%".
			batteryNumber.setText(String.format(Locale.US, act.getString(R.string.notification_power), battery + "%"));
		}
	}

	/**
	 * 初始化視圖
	 */
	private void initView() {
		// Views are looked up through the Activity rather than the fragment's own view, so these
		// ids must be in the Activity's view hierarchy when this runs.
		nickName = (TextView) act.findViewById(R.id.left_fragment_band_name);
		band_iv = (ImageView) act.findViewById(R.id.left_fragment_band_log);
		call_next_day_tv = (TextView) act.findViewById(R.id.left_fragment_call_next_day);
		sms_next_day_tv = (TextView) act.findViewById(R.id.left_fragment_sms_next_day);

		batteryIcon = (ImageView) act.findViewById(R.id.left_bluetooth_battary_logo);
		batteryNumber = (TextView) act.findViewById(R.id.left_bluetooth_battery_number);

		unBindBtn = (TextView) act.findViewById(R.id.left_fragment_relieve_bind_bt);
		if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
			unBindBtn.setText(R.string.left_fragment_relieve_bind);
		} else if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
			unBindBtn.setText(R.string.left_fragment_relieve_bind);
		} else {
			unBindBtn.setText(R.string.left_fragment_relieve_unbind);
		}
		// 闹钟时间显示
		clock_tv = (TextView) act.findViewById(R.id.left_fragment_clock_tv);

		// 通话提醒、短信提醒 的开始和结束时间
		call_l_tv = (TextView) act.findViewById(R.id.left_fragment_call_remind_time_l_tv);
		call_r_tv = (TextView) act.findViewById(R.id.left_fragment_call_remind_time_r_tv);
		sms_l_tv = (TextView) act.findViewById(R.id.left_fragment_sms_remind_time_l_tv);
		sms_r_tv = (TextView) act.findViewById(R.id.left_fragment_sms_remind_time_r_tv);

		// 通话和短信提醒的 ToggleButton
		call_tb = (ToggleButton) act.findViewById(R.id.left_fragment_call_remind_tog);
		sms_tb = (ToggleButton) act.findViewById(R.id.left_fragment_sms_remind_tog);

		newVersionLayout = (ImageView) act.findViewById(R.id.left_fragment_new_version_layout);
		versionTitle = (TextView) act.findViewById(R.id.left_fragment_version_title);
		versionNumber = (TextView) act.findViewById(R.id.left_fragment_versinonumber_tv);

		btConnectType = (TextView) act.findViewById(R.id.left_bluetooth_connect_stye);

		// Fills the connection views only if the service bound first; see isLayoutIflater.
		if (bandServiceBinder != null && isLayoutIflater) {
			if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
				showVersionViewWhileConnected(true);
				btConnectType.setText(R.string.left_fragment_band_connect);
				versionNumber.setText("V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION));
			} else {
				showVersionViewWhileConnected(false);
				btConnectType.setText(R.string.left_fragment_band_disconnect);
				batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_0));
				batteryNumber.setText(R.string.left_fragment_cannot_battery);
				versionNumber.setText("---");
			}
		}
		isLayoutIflater = true;
	}

	/**
	 * 更新初始数据 1、提醒时间 2、开关状态 3、记录本地数据库
	 */
	private void initSetData() {

		if (this.settingNoteInfo != null) {
			String call_start = settingNoteInfo.getTelStartString();
			String call_end = settingNoteInfo.getTelEndString();
			// If either time is missing or has no colon, both ends of the call window are reset to
			// 08:00–22:00, even when only one end is bad.
			if (call_start == null || call_end == null ||
					!call_start.contains(":") || !call_end.contains(":")) {
				settingNoteInfo.setTelStartString("08:00");
				settingNoteInfo.setTelEndString("22:00");
			}
			this.call_l_tv.setText(settingNoteInfo.getTelStartString());
			this.call_r_tv.setText(settingNoteInfo.getTelEndString());

			long tel_start = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelStartString(), "HH:mm");
			long tel_end = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelEndString(), "HH:mm");
			// An end time at or before the start marks the window as running into the next day.
			// For example, 22:00 to 07:00 gives a smaller end value, so the next-day text is
			// added. Equal times also count as next day.
			if (tel_end <= tel_start) {
				call_next_day_tv.setText(" - " + act.getString(R.string.act_call_next_day));
			} else {
				call_next_day_tv.setText(" - ");
			}


			String sms_start = settingNoteInfo.getSmsStartString();
			String sms_end = settingNoteInfo.getSmsEndString();
			if (sms_start == null || sms_end == null ||
					!sms_start.contains(":") || !sms_end.contains(":")) {
				settingNoteInfo.setSmsStartString("08:00");
				settingNoteInfo.setSmsEndString("22:00");
			}
			long sms_start_utc = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getSmsStartString(), "HH:mm");
			long sms_end_utc = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getSmsEndString(), "HH:mm");
			sms_l_tv.setText(settingNoteInfo.getSmsStartString());
			sms_r_tv.setText(settingNoteInfo.getSmsEndString());

			if (sms_end_utc <= sms_start_utc) {
				sms_next_day_tv.setText(" - " + act.getString(R.string.act_call_next_day));
			} else {
				sms_next_day_tv.setText(" - ");
			}

			// A switch is forced off when its matching access is missing: notification access for
			// messages, READ_PHONE_STATE for calls. The changed record is saved below.
			if (NotifyPermission.isEnabled(act)) {
				isCheck_sms_tb = settingNoteInfo.isNoteSwitchType();
			} else {
				isCheck_sms_tb = false;
				settingNoteInfo.setNoteSwitchType(false);
			}

			if (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				isCheck_call_tb = settingNoteInfo.isTelSwitchType();
			} else {
				isCheck_call_tb = false;
				settingNoteInfo.setTelSwitchType(false);
			}

			if (isCheck_call_tb) {
				call_tb.setChecked(true);
				isCheck_call_tb_value = true;
			} else {
				call_tb.setChecked(false);
				isCheck_call_tb_value = false;
			}

			if (isCheck_sms_tb) {
				sms_tb.setChecked(true);
				isCheck_sms_tb_value = true;
			} else {
				sms_tb.setChecked(false);
				isCheck_sms_tb_value = false;
			}

			// The record is written to the database, and the callback then copies it into
			// AW600Info.
			SettingNoteDB.getIntance(act).udapterData(settingNoteInfo, new DBListener<Long>() {
				@Override
				public void restult(Long aLong) {
					if (AW600Info.getInstance() != null) {
						AW600Info.getInstance().setSetingInfoData(settingNoteInfo);
					}
				}
			});
		} else {
			// With no stored record, defaults are created: both windows 08:00–22:00 and both
			// switches off. Both labels show " - " because that window ends on the same day.
			settingNoteInfo = new SettingNoteInfo();
			settingNoteInfo.setTelStartString("08:00");
			settingNoteInfo.setTelEndString("22:00");

			settingNoteInfo.setSmsEndString("22:00");
			settingNoteInfo.setSmsStartString("08:00");

			settingNoteInfo.setNoteSwitchType(false);
			settingNoteInfo.setTelSwitchType(false);

			call_next_day_tv.setText(" - ");
			sms_next_day_tv.setText(" - ");

			SettingNoteDB.getIntance(act).udapterData(settingNoteInfo, new DBListener<Long>() {
				@Override
				public void restult(Long aLong) {
					if (AW600Info.getInstance() != null) {
						AW600Info.getInstance().setSetingInfoData(settingNoteInfo);
					}
				}
			});

			// These read back the false values set just above, so both toggles start unchecked.
			isCheck_call_tb = settingNoteInfo.isTelSwitchType();
			isCheck_sms_tb = settingNoteInfo.isNoteSwitchType();

			// 第一次默认是关闭的状态
			if (isCheck_call_tb) {
				call_tb.setChecked(true);
				isCheck_call_tb_value = true;
			} else {
				call_tb.setChecked(false);
				isCheck_call_tb_value = false;
			}

			// 第一次默认是关闭的状态
			if (isCheck_sms_tb) {
				sms_tb.setChecked(true);
				isCheck_sms_tb_value = true;
			} else {
				sms_tb.setChecked(false);
				isCheck_sms_tb_value = false;
			}
		}
	}

	/**
	 * 各個項目列表事件
	 *
	 * @param v
	 */
	public void onViewClick(View v) {
		int id = v.getId();
		// Rapid repeated taps are dropped before any action.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Charging state and power are read once from preferences and used as gates by the cases
		// below.
		boolean is_charging = SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING);
		int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
		switch (id) {
			case R.id.left_fragment_clock_rlay:// 闹钟设置
				startActivity(new Intent(act, AlarmSetActivity.class));
				break;
			case R.id.left_fragment_call_remind_rlay:// 来电提醒设置
				startActivity(new Intent(act, CallRemindActivity.class));
				break;
			case R.id.left_fragment_sms_remind_rlay:// 短信提醒设置
				startActivity(new Intent(act, SMSRemindActivity.class));
				break;
			case R.id.left_fragment_call_remind_tog:// 来电提醒是否开启的toggleButton
				showCallToggleButton();
				break;
			case R.id.left_fragment_sms_remind_tog:// 短信提醒是否开启的toggleButton
				showSMSToggleButton();
				break;
			case R.id.left_fragment_restore_rlay:// 恢复出厂设置
				// Factory reset and find-band are both refused while the band is charging.
				if (is_charging) {
					CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_charging_no_allow_note));
				} else {
					restorePremise();
				}
				break;
			case R.id.left_fragment_find_band_layout:// 寻找手环
				if (is_charging) {
					CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_charging_no_allow_note));
				} else {
					findBandView();
				}
				break;
			case R.id.left_fragment_relieve_bind:// 解除绑定
				// The label text decides the branch. If it shows the pairing action, no band is
				// bound and the tap goes to scanning; otherwise it opens the unbind confirmation.
				if (getString(R.string.left_fragment_relieve_unbind).equals(unBindBtn.getText().toString()))  {// 解绑
					MainActivity.showMainView(false);
					Intent intent = new Intent(act, ScanActivity.class);
					intent.putExtra("from", "MainActivity");
					startActivity(intent);
				} else {// 解除绑定
					relieveBindDialog();
				}

				break;
			case R.id.left_fragment_upgrade_rlay:// 升级
				// An upgrade needs a newer version and either charging or power above 20. For
				// example, power 20 and not charging gives the too-low toast, while 21 opens the
				// upgrade screen. With no newer version, the up-to-date toast appears only while
				// connected.
				if (isNewVersion && is_charging) {
					startActivity(new Intent(act, BandUpgradePop.class));
				} else if (isNewVersion && power > 20) {
					startActivity(new Intent(act, BandUpgradePop.class));
				} else if (isNewVersion && power <= 20)  {
					CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_power_too_low));
				} else {
					if (bandServiceBinder != null &&
							bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
						CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_new_version));
					}
				}
				break;
		}
	}

	/** 請求讀取電話狀態的權限 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void requestPermission() {
		// Request code 1 is matched in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// For request 1, the first denied result ends the method. If the system will not show a
		// rationale, it opens this app's details page in Settings instead of asking again.
		// All-granted results and other request codes reach super.
		if (requestCode == 1 && grantResults != null && grantResults.length > 0) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_PHONE_STATE);
					if (!showRequestPermission) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", act.getPackageName(), null);
						intent.setData(uri);
						startActivityForResult(intent, 1);
					}
					return;
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** 通话ToggleButton动作方法 */
	@RequiresApi(api = Build.VERSION_CODES.M)
    private void showCallToggleButton() {

        // 获取当前ToggleButton选中状态
        boolean isClicked = call_tb.isChecked();

        // The button has already toggled when the click arrives, so isChecked returns the state
        // the user just chose.
        if (isClicked) {
            if (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) { // 没有授权
				// Without phone-state permission, the toggle is reverted and permission is
				// requested. Nothing is saved on this path.
				call_tb.setChecked(false);
				requestPermission();
				return;
            }
            isCheck_call_tb_value = true;
            // Enabling opens PremissRemindActivity. The save below runs whether the switch was
            // turned on or off.
            startActivity(new Intent(act, PremissRemindActivity.class));
        } else {
            // 更新状态变量
            isCheck_call_tb_value = false;
        }
        // The updated record is saved, and the callback copies it into AW600Info.
        settingNoteInfo.setTelSwitchType(isCheck_call_tb_value);
        SettingNoteDB.getIntance(act).udapterData(settingNoteInfo, new DBListener<Long>() {
            @Override
            public void restult(Long aLong) {
                if (AW600Info.getInstance() != null) {
                    AW600Info.getInstance().setSetingInfoData(settingNoteInfo);
                }
            }
        });

    }

    /** 短信ToggleButton动作方法 */
    private void showSMSToggleButton() {
        boolean isClicked = sms_tb.isChecked();
        if (isClicked) {
            // Without notification access, the toggle is reverted, IS_START_NOTIFY is set, and the
            // system settings for that access are opened. Nothing is saved on this path.
            if (!NotifyPermission.isEnabled(act)) {
                sms_tb.setChecked(false);
                SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_START_NOTIFY, true);
                NotifyPermission.launchAccessibilitySettings(act, true);
                return;
            }
            isCheck_sms_tb_value = true;
            startActivity(new Intent(act, PremissRemindActivity.class));
        } else {
            isCheck_sms_tb_value = false;
        }
        settingNoteInfo.setNoteSwitchType(isCheck_sms_tb_value);
        SettingNoteDB.getIntance(act).udapterData(settingNoteInfo, new DBListener<Long>() {
            @Override
            public void restult(Long aLong) {
                if (AW600Info.getInstance() != null) {
                    AW600Info.getInstance().setSetingInfoData(settingNoteInfo);
                }
            }
        });
    }

	/**
	 * 解除绑定 Dialog
	 */
	@SuppressLint("InflateParams")
	private void relieveBindDialog() {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fragment_left_dialog, null);

		Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.show();
		// The window content is replaced after show(), so the custom layout supplies the dialog's
		// title, message and buttons.
		dialog.getWindow().setContentView(linearLayout);
		TextView title = (TextView) linearLayout.findViewById(R.id.dialog_title);
		title.setText(act.getString(R.string.left_fragment_unband_title));

		TextView msgContext = (TextView) linearLayout.findViewById(R.id.dialog_context);
		String userId = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.USERID);
		String hwCloudId = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.HW_CLOUD_ID);
		// The message depends on the stored ids. A null user id, or one other than TMEP_USERID,
		// gets the restore note. The temporary user id with an empty cloud id gets the no-user
		// text, and with a cloud id it gets the restore note.
		if (userId == null ||
				!SharedPreferencesUtils.TMEP_USERID.equals(userId)) {
			msgContext.setText(act.getString(R.string.left_fragment_resotre_note));
		} else {
			if (hwCloudId == null || "".equals(hwCloudId)) {
				msgContext.setText(act.getString(R.string.left_fragment_unband_no_user_content));
			} else {
				msgContext.setText(act.getString(R.string.left_fragment_resotre_note));
			}
		}

		Button okBtn = (Button) linearLayout.findViewById(R.id.dialog_ok);
		okBtn.setText(act.getString(R.string.btn_sure_text));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If a band is bound, preferences are cleared, the version view is reset, the
				// clean-bind command is sent and the band is disconnected. showMainView gets false
				// when disconnect returns true and true otherwise, and the label switches to the
				// pairing action. If no band is bound, the tap goes to scanning instead.
				if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
					dialog.dismiss();
					SharedPreferencesUtils.clearWhileDisbind(act);
					showVersionViewWhileConnected(false);
					AW600Command.sendCleanBandBindInfo();
					if (bandServiceBinder != null) {
						if (bandServiceBinder.disconnect()) {
							MainActivity.showMainView(false);
						} else {
							MainActivity.showMainView(true);
						}
					}
					unBindBtn.setText(R.string.left_fragment_relieve_unbind);
					CustomeToast.createToastConfig().showCenterToast(act, getString(R.string.left_fragment_bind_successful));
				} else {
					Intent intent = new Intent(act, ScanActivity.class);
					intent.putExtra("from", "MainActivity");
					startActivity(intent);

					MainActivity.showMainView(false);
				}
			}
		});

		Button cancelBtn = (Button) linearLayout.findViewById(R.id.dialog_cancel);
		cancelBtn.setText(act.getString(R.string.btn_cancel_text));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 寻找手环 */
	private void findBandView() {
		// Finding the band requires a live connection; otherwise a not-connected toast is shown.
		if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
			showFindBandDialog();
		} else {
			CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_not_connected));
		}
	}

	/**
	 * Time of the previous find request in milliseconds. It starts at 0, so the first request
	 * counts as normal.
	 */
	long lastUTCWhileFindBand = 0;

	/**
	 * 寻找手环 Dialog
	 */
	private void showFindBandDialog() {
		// The command is sent on every call, before the frequency check, so a quick repeat still
		// signals the band and only changes the message. For example, a second request 4000 ms
		// after the first is under 10000 and gets the battery-drain warning.
		AW600Command.sendFindBandMessage();
		long currentUTCWhileFindBand = System.currentTimeMillis();
		boolean isFrequentOperation = false;
		if ((currentUTCWhileFindBand - lastUTCWhileFindBand) < 10000) {
			isFrequentOperation = true;
		}
		lastUTCWhileFindBand = currentUTCWhileFindBand;
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fragment_left_dialog, null);

		Dialog dialog = new AlertDialog.Builder(act).create();
		dialog.show();
		dialog.getWindow().setContentView(linearLayout);
		TextView title = (TextView) linearLayout.findViewById(R.id.dialog_title);
		title.setText(act.getString(R.string.left_fragment_find_band_title));
		TextView msgContext = (TextView) linearLayout.findViewById(R.id.dialog_context);
		if (isFrequentOperation) {
			msgContext.setText(act.getString(R.string.left_fragment_find_band_wastpower_note));
		} else {
			msgContext.setText(act.getString(R.string.left_fragment_find_band_normal_note));
		}

		Button okBtn = (Button) linearLayout.findViewById(R.id.dialog_ok);
		okBtn.setText(act.getString(R.string.btn_sure_text));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button cancelBtn = (Button) linearLayout.findViewById(R.id.dialog_cancel);
		// Only the OK button is shown.
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setText(act.getString(R.string.btn_cancel_text));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 恢复出厂设置
	 */
	private void restorePremise() {
		// A factory reset requires a live connection; otherwise a toast is shown.
		if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
			restoreDialog();
		} else {
			CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_resotre_but_no_net));
		}
	}

	/** 恢复出厂设置 Dialog */
	@SuppressLint("InflateParams")
	private void restoreDialog() {
		int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
		// The reset is refused below 10 percent stored power. For example, 9 is refused and 10
		// opens the dialog.
		if (power < 10) {
			CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_power_low_ten_person));
		} else {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fragment_left_dialog, null);

			Dialog dialog = new AlertDialog.Builder(act).create();
			dialog.show();
			dialog.getWindow().setContentView(linearLayout);
			TextView title = (TextView) linearLayout.findViewById(R.id.dialog_title);
			title.setText(act.getString(R.string.left_fragment_resotre_title));
			TextView msgContext = (TextView) linearLayout.findViewById(R.id.dialog_context);
			msgContext.setText(act.getString(R.string.left_fragment_resotre_note));

			Button okBtn = (Button) linearLayout.findViewById(R.id.dialog_ok);
			okBtn.setText(act.getString(R.string.btn_sure_text));
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Preferences are cleared at once. The data wipe and relaunch wait for the
					// BT_DISCONNECTED message, and isUnbind is set only when a binder exists.
					SharedPreferencesUtils.clearWhileDisbind(act);
					if (bandServiceBinder != null) {
						isUnbind = true;
						AW600Command.sendResotreBandMessage();

						AW600Command.sendCleanBandBindInfo();
						PushMessageUtils.getInstance(act).setPushNotify(act, 0, 0, 1);
					}
				}
			});

			Button cancelBtn = (Button) linearLayout.findViewById(R.id.dialog_cancel);
			cancelBtn.setText(act.getString(R.string.btn_cancel_text));
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * 清除app缓存数据
	 *
	 * @param context
	 */
	public void cleanApplicationData(Context context) {
		// Clears, in order, the cache, databases, shared preferences and files directories.
		cleanInternalCache(context);
		cleanDatabases(context);
		cleanSharedPreference(context);
		cleanFiles(context);
	}

	/**
	 * 清除app缓存
	 *
	 * @param context
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除app数据库
	 *
	 * @param context
	 */
	public static void cleanDatabases(Context context) {
		// The databases and shared_prefs paths are built from the app's data directory.
		deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir
				+ "/databases"));
	}

	/**
	 * 清除app sp
	 *
	 * @param context
	 */
	public static void cleanSharedPreference(Context context) {
		deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir
				+ "/shared_prefs"));
	}


	/**
	 * 清除app缓存的文件
	 *
	 * @param context
	 */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Only the directory's direct entries are deleted. File.delete fails on a directory
			// that still holds files, so nested content stays.
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * 解除绑定后重启应用
	 */
	private void showMainViewWhileUnbind() {

		try {
			// A failure to stop the service is printed and ignored, so the relaunch still happens.
			act.stopService(new Intent(act, BandService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent i = act.getPackageManager().getLaunchIntentForPackage(act.getPackageName());
		if (i != null) {
			// NEW_TASK with CLEAR_TASK starts the launch activity in a fresh task, and System.exit
			// then ends the current process. If there is no launch intent, the process keeps
			// running.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			act.startActivity(i);
			System.exit(0);
		}
	}

	/**
	 * 连接手环后显示手环当前版本，如果手环有新版本则提示更新
	 */
	private void showVersionViewWhileConnected(boolean isConnected) {
		String bandVersion = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION);
		String serviceBandVersion = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.SERVICE_BAND_VERSION);
		// bandVersion is prefixed with "V" before comparing it to the server band version. A newer
		// version only shows the upgrade badge and sets isNewVersion while the band is connected.
		// isNewVersion gates the upgrade entry in onViewClick.
		if (bandVersion != null && APPUpgradeManager.isHasNewBandVersion(act, serviceBandVersion, "V" + bandVersion)) {
			if (isConnected) {
				isNewVersion = true;
				newVersionLayout.setVisibility(View.VISIBLE);
				versionTitle.setText(R.string.left_fragment_upgrade);
				versionNumber.setVisibility(View.GONE);
			} else {
				isNewVersion = false;
				newVersionLayout.setVisibility(View.GONE);
				versionTitle.setText(R.string.left_fragment_current_version);
				versionNumber.setVisibility(View.VISIBLE);
				// Whatever isConnected says, the version number is shown only when the binder
				// reports a live connection. An empty stored version shows "---".
				if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
					if (bandVersion == null || bandVersion.equals("")) {
						versionNumber.setText("---");
					} else {
						versionNumber.setText("V" + bandVersion);
					}
				} else {
					versionNumber.setText("---");
				}
			}
		} else {
			// No stored version, or no newer server version: the badge is hidden and the current
			// version is shown the same way as above.
			isNewVersion = false;
			newVersionLayout.setVisibility(View.GONE);
			versionTitle.setText(R.string.left_fragment_current_version);
			versionNumber.setVisibility(View.VISIBLE);
			if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
				if (bandVersion == null || bandVersion.equals("")) {
					versionNumber.setText("---");
				} else {
					versionNumber.setText("V" + bandVersion);
				}
			} else {
				versionNumber.setText("---");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 解除注册
		if (upgradeReceiver != null) {
			// Uses the static act, which pairs with the registration made in onActivityCreated.
			act.unregisterReceiver(upgradeReceiver);
		}
	}

	public class UpgradeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Null intents and other actions are ignored. A matching broadcast is posted to
			// uiHandler as BT_UPGRADE.
			if (intent == null || !"com.huawei.zenvaza.upgrade".equals(intent.getAction())) {
				return;
			}
			uiHandler.obtainMessage(BT_UPGRADE).sendToTarget();
		}
	}

	private byte getDayOfWeek() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Shift binds looser than subtraction, so this is 1 << (DAY_OF_WEEK - 1). Sunday (1) gives
		// 1, Monday (2) gives 2 and Saturday (7) gives 64, which fits in a byte.
		return (byte) (1 << c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * Set by a confirmed reset and cleared on reconnect. When set, the next disconnect wipes data
	 * and relaunches.
	 */
	boolean isUnbind = false;

	private Comparator<AlarmInfo> comparator = new Comparator<AlarmInfo>() {
		@Override
		public int compare(AlarmInfo arg0, AlarmInfo arg1) {
			// Orders alarms by ascending id.
			return arg0.getId() - arg1.getId();
		}
	};
}
