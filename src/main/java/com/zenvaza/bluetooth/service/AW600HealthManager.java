/*
 * Adapts the IHealthManager interface onto two singletons: connection calls go to AW600Service,
 * and listener registrations go to HandleMessage. Each call into the service looks it up through
 * AW600Service.getInstance with the stored context, so the constructor's first lookup is what
 * creates it. Outgoing byte commands are cut into 20-byte chunks and handed one by one to
 * AW600Command. startSyncData runs a data sync gated by the sync-enable flag in LockUtils. It arms
 * a 15-second timeout on the shared TimeOutUtil that reports onTimeOut to the sync listener and
 * reopens the gate.
 */
package com.zenvaza.bluetooth.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.zenvaza.baseadpter.XwConnection;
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
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.message.AW600MessageType;
import com.zenvaza.bluetooth.utils.LockUtils;
import com.zenvaza.bluetooth.utils.TimeOutUtil;

import java.util.Arrays;

public class AW600HealthManager implements IHealthManager{

    private static final String TAG = "AW600HealthManager";
    private Context mContext;
    private String mCallingName;
    private IOnDeviceStateListener mIOnDeviceStateListener;
    private IOnSyncDatasListener mIOnSyncDatasListener;
    /**
     * Single timer shared by disconnect and every sync branch; each time it is armed,
     * removeCallBack is called first, so a new 15-second window replaces the previous one.
     */
    private TimeOutUtil timeOutUtil;
    private IDevicePowerCallBack iDevicePowerCallBack;

    /**
     * Chunk size used by sendCommand; a 45-byte message goes out as three writes of 20, 20 and 5
     * bytes.
     */
    private static final int LENGTH_PER_PACKAGE = 20;

    public AW600HealthManager(Context context) {
        mContext = context;
        // Creates the service singleton with this context so later getInstance(mContext) calls
        // return it; with a null context getInstance creates nothing and returns null.
        AW600Service.getInstance(mContext);
        timeOutUtil = new TimeOutUtil();
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        // Without a context the service cannot be reached, so the listener is told the device is
        // disconnected and false is returned.
        if (mContext != null) {
            return AW600Service.getInstance(mContext).Connect(device);
        }
        if(mIOnDeviceStateListener != null){
            mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.STATE_DISCONNECTED);
        }
        return false;
    }

    @Override
    public BluetoothGatt getBluetoothGatt() {
        if(mContext != null){
            return AW600Service.getInstance(mContext).getBluetoothGatt();
        }
        return null;
    }

    @Override
    public boolean connect(String macAddress) {
        if (mContext != null) {
            return AW600Service.getInstance(mContext).Connect(macAddress);
        }
        if(mIOnDeviceStateListener != null){
            mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.STATE_DISCONNECTED);
        }
        return false;
    }

    public void clearRequestQueue() {
        AW600Service.getInstance(mContext).clearRequestQueue();
    }

    @Override
    public boolean disconnect() {
        // The sync timer is cleared before the link is dropped, so a timeout armed by
        // startSyncData is not left pending after disconnect.
        if (timeOutUtil != null) {
            timeOutUtil.removeCallBack();
        }
        if(mContext!=null){
            return AW600Service.getInstance(mContext).disconnect();
        }
        return false;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        if(mContext != null){
            return AW600Service.getInstance(mContext).getBluetoothDivice();
        }
        return null;
    }

    /**
     * The service destroys its connection manager and clears its singleton, so a later getInstance
     * with a context builds a fresh service.
     */
    @Override
    public void onDestroy(String callingActivity) {
        if(mContext != null){
            AW600Service.getInstance(mContext).onDestroy(callingActivity);
        }
    }

    @Override
    public void setOnDeviceStateListener(IOnDeviceStateListener onDeviceListener) {
        // Kept locally and also handed to the service, which reports connection-state changes to
        // it and passes it along with every received packet.
        mIOnDeviceStateListener = onDeviceListener;
        if (AW600Service.getInstance(mContext) != null) {
            AW600Service.getInstance(mContext).setIHealthDeviceCallback(onDeviceListener);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void sendCommand(byte[] messageType, IResponseStateCallback statebCallback) {
        // A null message sends nothing.
        if (messageType == null) {
            return;
        }

        int arrayLength = messageType.length;
        int packageNum = 0;
        // Ceiling division: 40 bytes gives 2 packages, 41 gives 3, and an empty array gives 0, so
        // nothing is sent.
        if (arrayLength % LENGTH_PER_PACKAGE == 0) {
            packageNum = arrayLength / LENGTH_PER_PACKAGE;
        } else {
            packageNum = arrayLength / LENGTH_PER_PACKAGE + 1;
        }

        for (int i = 0; i < packageNum; i++) {
            byte[] arrayToSend;
            // Every chunk but the last is exactly 20 bytes; the last runs to the end of the array,
            // so with 41 bytes the third chunk holds only index 40.
            if (i != packageNum - 1) {
                arrayToSend = Arrays.copyOfRange(messageType, LENGTH_PER_PACKAGE * i, LENGTH_PER_PACKAGE * (i + 1));
            } else {
                arrayToSend = Arrays.copyOfRange(messageType, LENGTH_PER_PACKAGE * i, arrayLength);
            }
            AW600Command.sendCommand(arrayToSend);
        }
    }

    @Override
    public int getConnectionState() {
        // Read from the static state in XwConnection rather than through the service.
        return XwConnection.getConnectionState();
    }

    @Override
    public void getRssiFromDevice(IRSSICallBack IRSSICallBack) {
        if (AW600Service.getInstance(mContext) != null) {
            AW600Service.getInstance(mContext).getIRssiFromDevice(IRSSICallBack);
        }
    }

    @Override
    public void getDevicePower(IDevicePowerCallBack iDevicePowerCallBack) {
        // Only registers the callback with HandleMessage; no request is sent to the band here.
        if(HandleMessage.getInstance(mContext) != null){
            HandleMessage.getInstance(mContext).setOnDevicePowerListner(iDevicePowerCallBack);
        }
    }

    @Override
    public void setOnSyncDataListener(IOnSyncDatasListener iOnSyncDatasListener) {
        mIOnSyncDatasListener = iOnSyncDatasListener;
        if(HandleMessage.getInstance(mContext) != null){
            HandleMessage.getInstance(this.mContext).setOnSyncDatasListener(iOnSyncDatasListener);
        }
    }

    @Override
    public void startSyncData() {
        // The sync-enable flag acts as a gate: clearing it makes repeated calls do nothing until a
        // timeout here, or the next connection in AW600Service, sets it true again.
        if (LockUtils.isSynEnable() == true) {
            LockUtils.setSynEnable(false);
            // The first sync after a connection (flag set in AW600Service.onConnectionEstablished)
            // resets the parser and requests history data; later syncs send only two single-byte
            // requests.
            if (LockUtils.isFirstTimeSyn()) {
                BandDataParse.getInstance(mContext).resetParams();
                AW600Command.sendGetBandHistoryDatasMessage();

                // HandleMessage reports sync progress: onDataSynEnd cancels the timer, and
                // onDataActive restarts the 15-second window, so the timeout counts from the last
                // data activity rather than from the start.
                HandleMessage.getInstance(mContext).setOnSynTimeOutListener(new HandleMessage.ISynDataTimeOutListener() {
                    @Override
                    public void onDataSynEnd() {
                        timeOutUtil.removeCallBack();
                    }

                    @Override
                    public void onDataActive() {
                        timeOutUtil.removeCallBack();
                        timeOutUtil.setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {
                            @Override
                            public void onTimeOut() {
                                // Acts only while the gate is still closed: it notifies the sync
                                // listener and reopens the gate so startSyncData can run again.
                                if (LockUtils.isSynEnable() == false) {
                                    if (mIOnSyncDatasListener != null) {
                                        mIOnSyncDatasListener.onTimeOut();
                                    }
                                    LockUtils.setSynEnable(true);
                                }
                            }
                        }, 15 * 1000);
                    }
                });
                // Arms the initial 15-second timeout, which fires if no data activity is reported
                // at all.
                timeOutUtil.removeCallBack();
                timeOutUtil.setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {
                    @Override
                    public void onTimeOut() {
                        if (LockUtils.isSynEnable() == false) {
                            if (mIOnSyncDatasListener != null) {
                                mIOnSyncDatasListener.onTimeOut();
                            }
                            LockUtils.setSynEnable(true);
                        }
                    }
                }, 15 * 1000);
            } else {
                // Later syncs send the two one-byte requests and arm the same 15-second timeout,
                // without registering a new progress listener.
                AW600Command.sendCommand(new byte[]{AW600MessageType.RESPONE_BAND_SETTING.getByte()});

                AW600Command.sendCommand(new byte[]{AW600MessageType.RESPONE_REALY_DATA.getByte()});
                timeOutUtil.removeCallBack();
                timeOutUtil.setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {
                    @Override
                    public void onTimeOut() {
                        if (LockUtils.isSynEnable() == false) {
                            if (mIOnSyncDatasListener != null) {
                                mIOnSyncDatasListener.onTimeOut();
                            }
                            LockUtils.setSynEnable(true);
                        }
                    }
                }, 15 * 1000);
            }

        }

    }

    @Override
    public void setOnCameraStatusCallBack(ICameraStatusCallBack iCameraStatusCallBack) {
        if(HandleMessage.getInstance(mContext) != null){
            HandleMessage.getInstance(mContext).setOnCameraStatusCallBack(iCameraStatusCallBack);
        }
    }

    @Override
    public void setOnBandCallPhone(IFindPhoneCallBack back) {
        if(HandleMessage.getInstance(mContext) != null){
            HandleMessage.getInstance(mContext).setOnBandCallPhone(back);
        }
    }

    @Override
    public void setOnUVDataListener(IOnUVDatasListener onUVDatasListener) {
        if(HandleMessage.getInstance(mContext) != null){
            HandleMessage.getInstance(mContext).setOnUVDataListener(onUVDatasListener);
        }
    }

    @Override
    public void setOnVersionListener(IBandVersionCallBack bandVersionCallBack) {
        if(HandleMessage.getInstance(mContext) != null){
            HandleMessage.getInstance(mContext).setOnVersionListener(bandVersionCallBack);
        }
    }

    @Override
    public void setOnBandVersionListener(IBindBandVerSionCallBack bindBandVerSionCallBack) {
        if(HandleMessage.getInstance(mContext) != null){
            HandleMessage.getInstance(mContext).setOnBandVerSionListener(bindBandVerSionCallBack);
        }
    }

    @Override
    public void setOnIBindInfoListener(IBindCallBack back) {
        if(HandleMessage.getInstance(mContext) != null){
            HandleMessage.getInstance(mContext).setOnBindInfoCallBack(back);
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Returns null in every case, so callers must handle a missing DeviceInfo.
        return null;
    }

}
