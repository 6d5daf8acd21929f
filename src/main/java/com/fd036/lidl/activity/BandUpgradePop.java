/*
 * Runs a band firmware upgrade as a dialog-style screen. When the button is pressed, it
 * disconnects the band, waits for it to reconnect and sends a one-byte command. It then starts the
 * OTA transfer and shows the progress on the button. Each stage is driven by messages on the base
 * handler and guarded by one shared TimeOutCallBack, which each stage re-arms. Connection
 * callbacks from the band service move the flow forward, using the isReadyToOTA and isUpgradeDone
 * flags. Back navigation stays blocked from the press until SUCCESS or FAILED is handled.
 */
package com.fd036.lidl.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.basecomm.util.CustomeToast;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.ota.OTAManager;
import com.zenvaza.bluetooth.ota.OnDFUListner;
import com.zenvaza.bluetooth.service.HandleMessage;
import com.zenvaza.bluetooth.utils.LockUtils;
import com.fd036.lidl.R;
import com.fd036.lidl.notification.PushMessageUtils;
import com.fd036.lidl.service.BandService;
import com.fd036.lidl.utils.TimeOutCallBack;
import com.fd036.lidl.view.ButtonProgressView;

import java.io.File;

/******软件升级界面 *****/
public class BandUpgradePop extends BaseActivity {

	private String TAG = BandUpgradePop.class.getSimpleName();

	ButtonProgressView oneKeyUpgradeButton;

	View outSideView;
	/**
	 * Static reference to the live screen; onDestroy clears it only while it still points at this
	 * instance.
	 */
	private static BandUpgradePop instance;

	public static Activity getInstance() {
		return instance;
	}

	/**
	 * Shared timer whose expiry calls iTimeOutCallBack; postDelay arms it and removeCallBack
	 * cancels it.
	 */
	TimeOutCallBack timeOutCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_band_upgrade_pop);
		timeOutCallBack = new TimeOutCallBack(iTimeOutCallBack);
		upgradeNoteText = (TextView) super.findViewById(R.id.upgrade_note);
		String bandNote = SharedPreferencesUtils.getSharedStringData(
				BandUpgradePop.this,
				SharedPreferencesUtils.SERVICE_BAND_UPGRADE_NOTE);
		String note = getString(R.string.upgrade_pop_note);
		// A null or empty stored band note leaves just the base text; otherwise the note is
		// appended on a new line.
		if (bandNote == null || "".equals(bandNote)) {
			note = getString(R.string.upgrade_pop_note);
		} else {
			note = getString(R.string.upgrade_pop_note) + "\n" + bandNote;
		}
		// Battery level is read once at creation and captured by the click listener.
		final int power = SharedPreferencesUtils.getSharedIntData(
				BandUpgradePop.this, SharedPreferencesUtils.POWER);
		upgradeNoteText.setText(note);
		oneKeyUpgradeButton = (ButtonProgressView) super
				.findViewById(R.id.btn_onekey_upgrade);
		oneKeyUpgradeButton.setOnClickListner(new ButtonProgressView.IOnClickListner() {
			@Override
			public void onClickEvent(int state) {
				if (state == ButtonProgressView.PRESSED) {
					// Refuses to start unless charging or above 20: power 20 and not charging
					// shows a toast and closes, while power 21 proceeds.
					if (!SharedPreferencesUtils.getSharedBooleanData(
							BandUpgradePop.this,
							SharedPreferencesUtils.IS_CHARGING)
							&& power <= 20) {
						CustomeToast.createToastConfig().showToast(
								BandUpgradePop.this,
								getString(R.string.left_fragment_power_too_low));
						finish();
						return;
					}
					// Blocks back and outside-tap dismissal until the SUCCESS or FAILED branch
					// re-enables it.
					isEnableGoBack = false;
					// 强制设置可进入后台
					SharedPreferencesUtils.setSharedBooleanData(
							BandUpgradePop.this,
							SharedPreferencesUtils.IS_GO_BACKGROUND, true);
					if (startOTA()) {
						upgradeNoteText
								.setText(getString(R.string.act_upgrade_note));
						oneKeyUpgradeButton.setUpgradeReady();
						// upgradeStep is still STEP_RECONNECT here, so if no reconnect happens
						// within 10 s the timeout posts FAILED.
						timeOutCallBack.postDelay(10000);
					} else {
						baseHandler.sendEmptyMessage(FAILED);
					}
				} else if (state == ButtonProgressView.FIALED
						|| state == ButtonProgressView.SUCCESS) {
					// Once a result is shown, pressing the button again just closes the screen.
					finish();
				}
			}
		});
		outSideView = super.findViewById(R.id.upgrade_outside);
		outSideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEnableGoBack) {
					onBackPressed();
				}

			}
		});
		instance = this;

		// Baseline for the failure counter, so one session adds at most one failure.
		oldFailedCount = SharedPreferencesUtils.getFailedCount(instance);
	}

	BandService.BandServiceBinder bandServiceBinder;

	/**
	 * 当service绑定成功之后，在该回调调用。
	 * 
	 * @param name
	 * @param service
	 */
	@Override
	public void onServiceBindSuccess(ComponentName name, IBinder service) {
		super.onServiceBindSuccess(name, service);
		// Registers the connection listener that drives the disconnect, reconnect and command
		// steps.
		bandServiceBinder = (BandService.BandServiceBinder) service;
		bandServiceBinder.setOnDeviceStateListener(onDeviceStateListener);

	}

	String from;
	long start;
	TextView upgradeNoteText;
	// 需要强行断开手环，android发送OTA
	boolean isReadyToOTA = false;
	/**
	 * Only ever incremented, so the disconnect branch schedules at most two reconnects per
	 * activity instance.
	 */
	int reConnectCount = 0;

	private static final int START_OTA = 100;
	private static final int RECONNECT = 101;
	private static final int SUCCESS = 102;
	private static final int FAILED = 103;
	/**
	 * Selects which timeout branch runs; it starts at 0, which is STEP_RECONNECT.
	 */
	int upgradeStep = 0;
	private static final int STEP_RECONNECT = 0;
	private static final int STEP_UPGRADE_BAND = 1;

	@Override
	public void baseHandler(Message msg) {
		super.baseHandler(msg);
		// Every message cancels the pending timeout first, so each branch below arms its own.
		timeOutCallBack.removeCallBack();
		if (msg.what == RECONNECT) {
			printLog("baseHandler(Message msg)  msg.what == RECONNECT");
			if (reConnect()) {
				upgradeStep = STEP_RECONNECT;
				timeOutCallBack.postDelay(30000);
			} else {
				printLog("baseHandler(Message msg)  msg.what == RECONNECT else");
				baseHandler.sendEmptyMessage(FAILED);
			}
		} else if (msg.what == START_OTA) {
			printLog("baseHandler(Message msg)  msg.what == START_OTA");
			// Firmware image is read from img.img in the app's private files directory.
			String fileName = this.getFilesDir() + File.separator + "img.img";
			if (executeUpgrade(fileName)) {
				upgradeNoteText.setText(getString(R.string.act_upgrade_note));
				upgradeStep = STEP_UPGRADE_BAND;
				// The 20 s timeout is re-armed by every progress callback.
				timeOutCallBack.postDelay(20000);
			} else {
				printLog("baseHandler(Message msg)  msg.what == START_OTA else");
				baseHandler.sendEmptyMessage(FAILED);
			}
		} else if (msg.what == SUCCESS) {
			isEnableGoBack = true;
			upgradeNoteText
					.setText(getString(R.string.act_upgrade_succesful_title));
			oneKeyUpgradeButton.setUpgradeSuccess();

			// 当升级成功的时候，清除升级通知
			PushMessageUtils.getInstance(BandUpgradePop.this)
					.cleanUpgradeNotify();
		} else if (msg.what == FAILED) {
			isEnableGoBack = true;
			// 升级失败的时候，记录失败次数
			int nowFailedCount = SharedPreferencesUtils
					.getFailedCount(BandUpgradePop.this);
			// 失败次数未变化时才增加1次
			if (oldFailedCount == nowFailedCount) {
				// Once this has raised the stored count, later FAILED messages in the same session
				// see a changed value and skip it.
				SharedPreferencesUtils.addOTAFailedCount(BandUpgradePop.this);
			}
			// 当升级失败的时候，清除升级通知
			PushMessageUtils.getInstance(BandUpgradePop.this)
					.cleanUpgradeNotify();
			upgradeNoteText.setText(getString(R.string.act_upgrade_failed_title));
			upgradeNoteText.setTextColor(Color.RED);
			oneKeyUpgradeButton.setUpgradeFailed();
		}
	}

	/***
	 * 开启升级，和手环断开
	 * 
	 * @return
	 */
	private boolean startOTA() {
		// Reset so a disconnect before the transfer finishes is counted as a failure.
		isUpgradeDone = false;
		boolean isCharging = SharedPreferencesUtils.getSharedBooleanData(
				this, SharedPreferencesUtils.IS_CHARGING);
		// Requires both a GATT handle on the listener's binder and a connected state reported by
		// the base class binder.
		if (bandServiceBinder != null
				&& bandServiceBinder.getBluetoothGatt() != null
				&& bandService.getConnectionState() == XwConnection.STATE_CONNECTED) {// 如果已经连接
			// Set before disconnecting so the resulting disconnect callback schedules a reconnect
			// instead of posting FAILED.
			isReadyToOTA = true;
			bandServiceBinder.disconnect();
			return true;
		} else {
			CustomeToast.createToastConfig().showToast(this,
					getString(R.string.act_upgrade_please_connect_first));
			return false;
		}
	}

	/**
	 * 重新连接
	 */
	private boolean reConnect() {
		// Returns false when there is no binder; otherwise it returns the result of reconnecting
		// to the binder's current device.
		boolean isSuccess = false;
		if (bandServiceBinder != null) {
			BluetoothDevice device = bandServiceBinder.getConnectedDevice();
			isSuccess = bandServiceBinder.connect(device);

		}
		return isSuccess;
	}

	boolean isUpgradeDone = false;// 升级完成标志位，先设置为false

	/**
	 * 执行升级
	 * 
	 * @param upgradeFilePath
	 */
	private boolean executeUpgrade(String upgradeFilePath) {
		if (bandServiceBinder != null
				&& bandServiceBinder.getBluetoothGatt() != null
				&& bandService.getConnectionState() == XwConnection.STATE_CONNECTED) {// 如果已经连接则升级
			// OTA mode stays set until onDestroy clears it.
			LockUtils.setIsInOTAMode(true);
			boolean isStartOTA = OTAManager.getInstance().executeUpgrate(this,
					bandServiceBinder.getBluetoothGatt(), upgradeFilePath,
					"V0.2", new OnDFUListner() {
						@Override
						public void onStarting() {
							printLog("executeUpgrate onStarting()");

						}

						@Override
						public void onConnectingDFU() {

						}

						@Override
						public void onReadyDFU() {

						}

						@Override
						public void onStep(int step, String stepInfo) {
							printLog("executeUpgrate onStep(int progress) step = "
									+ step);
						}

						@Override
						public void onResult(int resultCode,
								String resultMessage) {
							printLog("executeUpgrate resultFlag = " + resultCode
									+ "  resultInfo = " + resultMessage);
							// A result ends the transfer, so the progress timeout is cancelled
							// before branching.
							timeOutCallBack.removeCallBack();
							if (OnDFUListner.SUCCESSFUL == resultCode) {// 升级完成
								// Set before the disconnect below, so its disconnect callback does
								// not post FAILED.
								isUpgradeDone = true;
								SharedPreferencesUtils
										.clearOTAFailedCount(BandUpgradePop.this);
								SharedPreferencesUtils.setSharedStringData(
										BandUpgradePop.this,
										SharedPreferencesUtils.VERSION, null);
								if (bandServiceBinder != null
										&& bandServiceBinder
												.getConnectionState() == XwConnection.STATE_CONNECTED) {
									// 断开连接
									bandServiceBinder.disconnect();
								}
								baseHandler.sendEmptyMessage(SUCCESS);
							} else {
								if (OnDFUListner.NO_FILE == resultCode) {
									CustomeToast
											.createToastConfig()
											.showToast(BandUpgradePop.this,
													"确保升级文件“aw600Band.img”放在AW600文件夹下 ");
								}
								// Any other result goes through RECONNECT rather than straight to
								// failure. That branch arms a 30 s STEP_RECONNECT timeout, whose
								// expiry posts FAILED.
								baseHandler.sendEmptyMessage(RECONNECT);
							}
						}

						@Override
						public void onProgram(int progress) {

							// Re-arming on each callback means the timeout only fires after 20 s
							// with no progress.
							timeOutCallBack.postDelay(20000);
							isEnableGoBack = false;
							upgradeNoteText
									.setText(getString(R.string.act_upgrade_note));
							oneKeyUpgradeButton.setProgress(progress);
							// 记录升级开始时间
							if (progress == 1) {
								start = System.currentTimeMillis();
							}
							int castTime = (int) ((System.currentTimeMillis() - start) / 1000);
							printLog("executeUpgrate onProgram= " + progress
									+ " --- castTime = " + castTime);
						}
					});

			if (isStartOTA) {
				return true;
			} else {
				timeOutCallBack.removeCallBack();
				return false;
			}
		} else {
			CustomeToast.createToastConfig().showToast(this,
					getString(R.string.act_upgrade_please_connect_first));
			return false;
		}
	}

	IOnDeviceStateListener onDeviceStateListener = new IOnDeviceStateListener() {

		@Override
		public void onResponse(byte[] response) {
		}

		@Override
		public void onErrorHappen(int code, String description) {
		}

		@Override
		public void onDeviceConnectionStateChanged(int connectionState) {
			// 准备OTA时断开后重连，重连成功后发送0xd6到手环，开启OTA
			if (connectionState == 0
					&& isReadyToOTA && bandServiceBinder != null
					&& bandServiceBinder.getConnectedDevice() != null
					&& reConnectCount < 2) {
				reConnectCount++;
				timeOutCallBack.removeCallBack();
				// Waits 3 s before reconnecting; reConnectRunnable then arms a 40 s timeout.
				baseHandler.postDelayed(reConnectRunnable,
						3000L);
				printLog("onDeviceConnectionStateChanged(int state)  state == XwConnection.STATE_DISCONNECTED reConnectCount  = "
						+ reConnectCount);
			} else if (connectionState == 0
					&& !isReadyToOTA) {
				printLog("onDeviceConnectionStateChanged(int state)  state == XwConnection.STATE_DISCONNECTED && !isReadyToOTA ");
				if (!isUpgradeDone) {
					baseHandler.sendEmptyMessage(FAILED);
				}
			} else if (connectionState == XwConnection.STATE_CONNECTED
					&& isReadyToOTA) {

				printLog("onDeviceConnectionStateChanged(int state) XwConnection.STATE_CONNECTED and isReadyToOTA = "
						+ isReadyToOTA);
				// Cleared so later connect events do not resend the command, and a later
				// disconnect now counts as a failure.
				isReadyToOTA = false;
				// Resets the response flag before sending, so otaCommandRunnable only sees a reply
				// to this command.
				HandleMessage.setOTAResponeFlag(false);
				sendComandCount = 0;
				bandServiceBinder.sendCommand(new byte[] { (byte) 0xd6 }, null);
				baseHandler.postDelayed(otaCommandRunnable, 3000);
			}

		}
	};
	int oldFailedCount = 0;

	private int sendComandCount = 0;

	// 如果没有收到OTA响应，默认失败。
	private Runnable otaCommandRunnable = new Runnable() {

		@Override
		public void run() {
			// Checked 3 s after each send; sendComandCount allows one resend, so at most two
			// commands go out before FAILED.
			if (HandleMessage.isOTARespone()) {
				// 说明连接成功，进入升级
				baseHandler.sendEmptyMessage(START_OTA);
			} else {
				// 如果重发1次后还是没收到OTA响应，则失败
				if (sendComandCount < 1) {
					sendComandCount++;
					bandServiceBinder.sendCommand(new byte[] { (byte) 0xd6 },
							null);
					baseHandler.postDelayed(otaCommandRunnable, 3000);
				} else {
					baseHandler.sendEmptyMessage(BandUpgradePop.FAILED);
				}
			}

		}

	};

	/**
	 * Same as the RECONNECT message branch but with a 40 s timeout; it is posted from the
	 * disconnect callback.
	 */
	private Runnable reConnectRunnable = new Runnable() {

		@Override
		public void run() {
			timeOutCallBack.removeCallBack();
			printLog("baseHandler(Message msg)  msg.what == RECONNECT");
			if (reConnect()) {
				upgradeStep = STEP_RECONNECT;
				timeOutCallBack.postDelay(40000);
			} else {
				printLog("baseHandler(Message msg)  msg.what == RECONNECT else");
				baseHandler.sendEmptyMessage(FAILED);
			}

		}

	};

	/**
	 * Both steps end in FAILED; an upgradeStep matching neither case does nothing.
	 */
	private TimeOutCallBack.ITimeOutCallBack iTimeOutCallBack = new TimeOutCallBack.ITimeOutCallBack() {
		@Override
		public void onTimeOut() {
			switch (upgradeStep) {
			// 当连接超时的时候，提示升级失败
			case STEP_RECONNECT:
				printLog(">> STEP_RECONNECT timeout");

				baseHandler.sendEmptyMessage(FAILED);
				break;
			// 当升级超时的时候，提示升级失败
			case STEP_UPGRADE_BAND:
				printLog(">> STEP_UPGRADE_BAND timeout");

				baseHandler.sendEmptyMessage(FAILED);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pending reconnects, command resends and timeouts are cancelled before baseHandler is set to null below.
		baseHandler.removeCallbacks(reConnectRunnable);
		baseHandler.removeCallbacks(otaCommandRunnable);
		// A newer instance may already have replaced the static reference, so it is only cleared
		// if it is still this one.
		if (instance == this) {
			instance = null;
		}
		// Leaves OTA mode whatever the outcome, including when the screen is closed mid-upgrade.
		LockUtils.setIsInOTAMode(false);
		if (timeOutCallBack != null) {
			timeOutCallBack.removeCallBack();
		}
		if (baseHandler != null) {
			baseHandler = null;
		}
		super.onDestroy();
	}

	// 用来判断按键回退是否可用
	boolean isEnableGoBack = true;

	@Override
	public void onBackPressed() {
		// Back is ignored from the moment the upgrade starts until a SUCCESS or FAILED message is
		// handled.
		if (isEnableGoBack) {
			super.onBackPressed();
		}
	}

	/**
	 * Empty body, so every log call in this class does nothing.
	 */
	private void printLog(String message) {
	}
}
