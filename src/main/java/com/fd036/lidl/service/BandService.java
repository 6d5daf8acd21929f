/*
 * Android service that owns one IHealthManager, created in onCreate through BandAdpterManager, and
 * hands clients a Binder that forwards each IHealthManager call to it. It also listens for phone
 * call state through MessageReceiverManager. When the phone starts ringing, it reads the
 * notification settings from SettingNoteDB and, if reminders apply now, sends a call reminder and
 * sets the call state to CALLING. Later ringing or off-hook transitions send one end message and
 * set the state to CALLEND. The static isDisconnect flag, cleared on bind, decides whether
 * destroying the service also shuts down the health manager.
 */
package com.fd036.lidl.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenvaza.baseadpter.entity.DeviceInfo;
import com.zenvaza.baseadpter.provider.IBandVersionCallBack;
import com.zenvaza.baseadpter.provider.IBindBandVerSionCallBack;
import com.zenvaza.baseadpter.provider.IBindCallBack;
import com.zenvaza.baseadpter.provider.ICameraStatusCallBack;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.baseadpter.provider.IFindPhoneCallBack;
import com.zenvaza.baseadpter.provider.IHealthManager;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IOnSyncDatasListener;
import com.zenvaza.baseadpter.provider.IOnUVDatasListener;
import com.zenvaza.baseadpter.provider.IRSSICallBack;
import com.zenvaza.baseadpter.provider.IResponseStateCallback;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.message.MessageReceiverManager;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.abs.SettingNoteDB;
import com.fd036.lidl.db.info.SettingNoteInfo;
import com.fd036.lidl.utils.FuntionLockUtils;

public class BandService extends Service {
    private final String TAG = BandService.class.getSimpleName();

    /**
     * Assigned in onCreate. Every binder method checks it for null and then does nothing or
     * returns a default (false, null or 0).
     */
    private IHealthManager healthManager = null;

    /**
     * One shared instance, returned from every onBind, so all bound clients talk to the same
     * health manager.
     */
    private IBinder binder = new BandServiceBinder();

    /**
     * callState starts at 0, which is neither constant. An end message therefore goes out only
     * after a reminder has set CALLING, and only once per call because the state then becomes
     * CALLEND.
     */
    final private int CALLING = 100;
    final private int CALLEND = 101;
    private int callState = 0;
    /**
     * Holds the last settings read by CheckPushTelPhoneMessage, replaced on each ring.
     */
    SettingNoteInfo settingNoteInfo;

    private void setCallState(int callState) {
        this.callState = callState;
    }

    private int getCallState() {
        return callState;
    }

    /**
     * Adds nothing to IHealthManager beyond the null guard, so its behaviour is that of the
     * manager built in onCreate.
     */
    public class BandServiceBinder extends Binder implements IHealthManager {

        @Override
        public void setOnDeviceStateListener(IOnDeviceStateListener listener) {
            if (healthManager != null)
                healthManager.setOnDeviceStateListener(listener);

        }

        @Override
        public boolean connect(BluetoothDevice device) {
            if (healthManager != null)
                return healthManager.connect(device);
            return false;
        }

        @Override
        public boolean disconnect() {
            return healthManager != null ? healthManager.disconnect() : false;
        }

        @Override
        public void onDestroy(String person) {
            if (healthManager != null)
                healthManager.onDestroy(person);
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            if (healthManager != null)
                return healthManager.getConnectedDevice();
            return null;
        }

        @Override
        public void sendCommand(byte[] bytes, IResponseStateCallback callback) {
            if (healthManager != null)
                healthManager.sendCommand(bytes, callback);
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            if (healthManager != null)
                return healthManager.getDeviceInfo();
            return null;
        }

        @Override
        public int getConnectionState() {
            if (healthManager != null)
                return healthManager.getConnectionState();
            // Fallback when no manager exists yet.
            return 0;
        }

        @Override
        public void setOnSyncDataListener(IOnSyncDatasListener listener) {
            if (healthManager != null)
                healthManager.setOnSyncDataListener(listener);
        }

        @Override
        public void startSyncData() {
            if (healthManager != null)
                healthManager.startSyncData();
        }

        @Override
        public void getRssiFromDevice(IRSSICallBack rssiCallBack) {
            if (healthManager != null)
                healthManager.getRssiFromDevice(rssiCallBack);
        }

        @Override
        public void getDevicePower(IDevicePowerCallBack callBack) {
            if (healthManager != null)
                healthManager.getDevicePower(callBack);
        }

        @Override
        public boolean connect(String address) {
            if (healthManager != null)
                return healthManager.connect(address);
            return false;
        }

        @Override
        public BluetoothGatt getBluetoothGatt() {
            if (healthManager != null)
                return healthManager.getBluetoothGatt();
            return null;
        }

        @Override
        public void setOnCameraStatusCallBack(ICameraStatusCallBack callBack) {
            if (healthManager != null)
                healthManager.setOnCameraStatusCallBack(callBack);
        }

        @Override
        public void setOnBandCallPhone(IFindPhoneCallBack callBack) {
            if (healthManager != null)
                healthManager.setOnBandCallPhone(callBack);
        }

        @Override
        public void setOnUVDataListener(IOnUVDatasListener listener) {
            if (healthManager != null)
                healthManager.setOnUVDataListener(listener);
        }

        @Override
        public void setOnVersionListener(IBandVersionCallBack iWatchVersionCallBack) {
            if (healthManager != null)
                healthManager.setOnVersionListener(iWatchVersionCallBack);
        }

        @Override
        public void setOnBandVersionListener(IBindBandVerSionCallBack iBindBandVerSionCallBack) {
            if (healthManager != null)
                healthManager.setOnBandVersionListener(iBindBandVerSionCallBack);
        }

        @Override
        public void setOnIBindInfoListener(IBindCallBack iBindCallBack) {
            if (healthManager != null)
                healthManager.setOnIBindInfoListener(iBindCallBack);
        }


    }


    /**
     * Static, so it is shared by every instance of the service. onDestroy shuts down the health
     * manager only while this is true, and onBind resets it to false.
     */
    static public boolean isDisconnect = false;

    @Override
    public void onCreate() {

        // Must run before the next call, because the find-phone listener is installed directly on
        // this manager rather than through the binder.
        healthManager = BandAdpterManager.getInstance().creatHealthManager(this);
        healthManager.setOnBandCallPhone(new IFindPhoneCallBack() {
            @Override
            public void onBandCallPhone() {
                // Reads the user's find-phone preference each time the band asks, so a changed
                // setting takes effect without restarting the service.
                boolean isFindPhoneActive = (boolean) SharedPreferencesUtils.getSharedBooleanData(BandService.this, SharedPreferencesUtils.IS_NEED_FIND_PHONE);
                if (isFindPhoneActive)
                    FuntionLockUtils.getInstance().isFindPhoneActive();

            }
        });


        // Registers the call-state callbacks. The matching releaseMessageReceiver call is in
        // onDestroy.
        MessageReceiverManager.getInstance().initMessageReceiver(this, new MessageReceiverManager.MessageCallBack() {
            @Override
            public void onIdleToRing() {
                // Only starts an asynchronous settings lookup. Whether a reminder goes out is
                // decided in that lookup's callback.
                CheckPushTelPhoneMessage();
            }

            @Override
            public void onRingToIdle() {
                // Example: ring then answer calls onRingToOffhook while CALLING, which sends the
                // end message (for the AW600 id only) and sets CALLEND. The following
                // onOffhookToIdle sees CALLEND and sends nothing.
                if (getCallState() == CALLING) {
                    if (XUserManager.getInstance().getDeviceId() == XUserManager.AW600)
                        AW600Command.sendPhoneCallEndMessage();

                    setCallState(CALLEND);
                }
            }

            @Override
            public void onRingToOffhook() {
                if (getCallState() == CALLING) {
                    if (XUserManager.getInstance().getDeviceId() == XUserManager.AW600)
                        AW600Command.sendPhoneCallEndMessage();

                    setCallState(CALLEND);
                }
            }

            @Override
            public void onOffhookToIdle() {
                // Reached when an answered call hangs up. This only sends if the earlier
                // ring-to-offhook step did not already set CALLEND.
                if (getCallState() == CALLING) {
                    if (XUserManager.getInstance().getDeviceId() == XUserManager.AW600) {
                        AW600Command.sendPhoneCallEndMessage();

                    }

                    setCallState(CALLEND);
                }
            }
        });

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && binder != null) {
        }
        // START_STICKY makes the system recreate the service after it is killed and call this
        // method with a null intent, which the check above allows for.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh bind stops a later onDestroy from shutting down the health manager unless the
        // flag is set again.
        isDisconnect = false;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {

        MessageReceiverManager.getInstance().releaseMessageReceiver();
        // When the flag is false, the health manager is not shut down here.
        if (healthManager != null && isDisconnect) {
            healthManager.onDestroy("---Service--destroy--");
        }

        super.onDestroy();
    }

    long smsLastTime = 0;

    /**
     * Decides whether to send a call reminder from the stored notification window. When no
     * settings row exists, it always reminds.
     */
    private void CheckPushTelPhoneMessage() {

        SettingNoteDB.getIntance(this).quert(new DBListener<SettingNoteInfo>() {
            @Override
            public void restult(SettingNoteInfo result) {
                settingNoteInfo = result;
                if (settingNoteInfo != null) {
                    String startHourMinu = settingNoteInfo.getTelStartString();
                    String endHourMinu = settingNoteInfo.getTelEndString();
                    // Missing or malformed times fall back to 08:00–22:00, and the defaults are
                    // written onto the in-memory settings object.
                    if (startHourMinu == null || endHourMinu == null || !startHourMinu.contains(":") || !endHourMinu.contains(":")) {
                        startHourMinu = "08:00";
                        endHourMinu = "22:00";
                        settingNoteInfo.setTelStartString("08:00");
                        settingNoteInfo.setTelEndString("22:00");
                    }
                    // The current time is formatted as HHmm and parsed back through the same
                    // converter as the bounds. All three values therefore come from one conversion
                    // and compare by time of day alone.
                    long startTimemillis = DateConvertUtils.convertUserToUTCMill(startHourMinu, "HH:mm");
                    long endTimemillis = DateConvertUtils.convertUserToUTCMill(endHourMinu, "HH:mm");
                    // When the switch is off, no branch below matches, so no reminder is sent and
                    // callState keeps its previous value.
                    boolean isOpen = settingNoteInfo.isTelSwitchType();
                    long nowTimemillis = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "HHmm"), "HHmm");
                    // Remind only inside the configured window; equal bounds mean all day, start after end wraps past midnight
                    if (isOpen && startTimemillis == endTimemillis) {
                        setCallState(CALLING);
                        AW600Command.sendPhoneCallRemindMessage();

                    } else if (isOpen && endTimemillis > startTimemillis && startTimemillis <= nowTimemillis && nowTimemillis <= endTimemillis) {
                        setCallState(CALLING);
                        AW600Command.sendPhoneCallRemindMessage();

                    } else if (isOpen && startTimemillis > endTimemillis && (nowTimemillis >= startTimemillis || nowTimemillis <= endTimemillis)) {
                        setCallState(CALLING);
                        AW600Command.sendPhoneCallRemindMessage();

                    }


                } else {
                    // With no stored settings, every incoming call is reminded.
                    setCallState(CALLING);
                    AW600Command.sendPhoneCallRemindMessage();
                }
            }
        });
    }
}
