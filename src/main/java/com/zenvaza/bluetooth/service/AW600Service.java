/*
 * Keeps a process-wide singleton that owns the BLE connection manager, receives its
 * connection-state callbacks and relays them to one IOnDeviceStateListener. On connection it
 * reopens the sync gate, stores the device address and name in shared preferences and sends the
 * start-up command sequence, including any stored alarm. Device notifications arrive as Handler
 * messages, are filtered to the RX characteristic of the expected service and passed to
 * HandleMessage along with the current listener. onDestroy tears down the manager and clears the
 * singleton, so getInstance must be called again with a context to rebuild it.
 */
package com.zenvaza.bluetooth.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IRSSICallBack;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.connection.BleconnectionManager;
import com.zenvaza.bluetooth.connection.ConnectionManager;
import com.zenvaza.bluetooth.gattattributes.GattCharacteristic;
import com.zenvaza.bluetooth.gattattributes.GattService;
import com.zenvaza.bluetooth.utils.CommUtil;
import com.zenvaza.bluetooth.utils.LockUtils;

public class AW600Service implements ConnectionManager.ConnectionStateListener {
    public Context mContext;
    private BleconnectionManager mConnectionManager;
    private IOnDeviceStateListener mIOnDeviceStateListener;
    private static volatile AW600Service mInstance;
    /**
     * Set when a connection is established and cleared on loss, so the loss branch runs once per
     * connection.
     */
    boolean isConnected = false;

    private AW600Service(Context context) {
        this.mContext = context;
        mConnectionManager = new BleconnectionManager(context);
        mConnectionManager.setConnectionStateListener(this);
        HandleMessage.getInstance(mContext);
    }

    /**
     * Double-checked locking on a volatile field; with a null context and no instance yet it
     * returns null, which callers such as setOnDeviceStateListener check for.
     */
    public static AW600Service getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AW600Service.class) {
                if (mInstance == null) {
                    if (context != null) {
                        mInstance = new AW600Service(context);
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the current instance without creating one, so the result is null before the first
     * getInstance or after onDestroy.
     */
    public static AW600Service getServiceReference() {
        return mInstance;
    }

    public void clearRequestQueue() {
        if (mConnectionManager != null) {
            mConnectionManager.clearRequestQueue();
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        if (mConnectionManager != null) {
            return mConnectionManager.getBluetoothGatt();
        }
        return null;
    }

    public boolean Connect(BluetoothDevice device) {
        if (mConnectionManager == null) {
            return false;
        }
        return mConnectionManager.connect(device);
    }

    public boolean Connect(String mac) {
        if (mConnectionManager == null) {
            return false;
        }
        return mConnectionManager.connectWithMac(mac);
    }


    public boolean disconnect() {
        boolean isSuccess = false;
        if (mConnectionManager != null) {
            isSuccess = mConnectionManager.disconnect(false, getClass() + " disconnect()");
        }
        DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss");
        return isSuccess;
    }

    public void teardownConnection() {
        if (mConnectionManager != null) {
            mConnectionManager.disconnect(false, getClass() + " teardownConnection()");
        }
    }


    /**
     * Sends message to Le service.
     */
    public boolean sendMessage(byte[] message) {
        // Returns false without writing when there is no manager, XwConnection reports not
        // connected, or the message is null; otherwise it returns the manager's write result.
        if (null == mConnectionManager) {
            return false;
        }
        if (!XwConnection.isConnected()) {
            return false;
        }
        if (null == message) {
            return false;
        }
        if (!mConnectionManager.sendMessage(message)) {
            return false;
        } else {
            return true;
        }
    }

    public void setIHealthDeviceCallback(IOnDeviceStateListener listener) {
        this.mIOnDeviceStateListener = listener;
    }

    public void getIRssiFromDevice(IRSSICallBack iRssiFromDevice) {
        if (mConnectionManager != null) {
            mConnectionManager.readRssiValue(iRssiFromDevice);
        }

    }


    @Override
    public void onConnectionEstablished(BluetoothDevice device) {
        // The sync gate and the first-sync flag are set before any command goes out, so the next
        // startSyncData takes the history-data path.
        LockUtils.setSynEnable(true);

        LockUtils.setIsSaveHistoryDone(false);

        CommUtil.setSynTime(System.currentTimeMillis());

        // The stored language is emptied on every connection.
        SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.LANGUAGE, "");

        SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.MAC, device.getAddress());
        SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.NAME, device.getName());

        LockUtils.setFirstTimeSyn(true);
        AW600Command.sendFirstFrameData(mContext);

        AW600Command.sendGetBandInfoMessage();

        AW600Command.sendCommand(new byte[]{0x42, 0x01});

        String alarm = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.ALARM);
        // The alarm is stored as hex text; colons are stripped before parsing, so "0A:1B" becomes
        // "0A1B", which is two bytes. A parse failure is caught, so setup continues and the
        // listener is still told of the connection.
        if (alarm != null && !"".equals(alarm.trim())) {
            try {
                if (alarm.contains(":")) {
                    alarm = alarm.replace(":", "");
                }
                byte[] alramBytes = ConvertUtils.hexStringToByteArray(alarm);
                AW600Command.sendCommand(alramBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mIOnDeviceStateListener != null) {
            mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.STATE_CONNECTED);
        }
        DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss");
        isConnected = true;
    }

    @Override
    public void onNotifycationEnable() {
        // Clears the OTA flag and enables notifications, with incoming data delivered to mHandler.
        LockUtils.setIsInOTAMode(false);
        mConnectionManager.enableNordicTxNotification(mHandler);
    }

    @Override
    public void onNotificationFailed() {
        if (mIOnDeviceStateListener != null) {
            mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.STATE_CONNECT_NOTIFICATION_FAILED);
        }
        DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss");

    }

    @Override
    public void onConnectionLost() {
        if (isConnected) {
            isConnected = false;
            DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss");
        }
        if (mIOnDeviceStateListener != null) {
            // Passes whatever state XwConnection currently reports rather than a fixed
            // disconnected value.
            mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.getConnectionState());
        }
    }

    public BluetoothDevice getBluetoothDivice() {
        if (mConnectionManager != null) {
            return mConnectionManager.getBluetoothDevice();
        }
        return null;
    }

    @Override
    public void onConnecting() {
        if (mIOnDeviceStateListener != null) {
            mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.STATE_CONNECTING);
        }
    }

    public void preventReconnect() {
        if (mConnectionManager != null) {
            mConnectionManager.preventReconnect();
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, so
     * packets are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 3 is handled. Messages from another service or characteristic, or with
            // no value, are dropped before they reach HandleMessage.
            if (msg.what == 3) {
                Bundle bun = msg.getData();
                byte[] value = bun.getByteArray("CVALUE");
                ParcelUuid servicUuid = bun.getParcelable("SERVUUID");
                ParcelUuid charuuid = bun.getParcelable("CHARUUID");
                if (!servicUuid.getUuid().equals(GattService.BLUETOOTH_SERVICE)) {
                    return;
                }
                if (!charuuid.getUuid().equals(GattCharacteristic.BLUETOOTH_RX)) {
                    return;
                }
                if (value == null) {
                    return;
                }
                HandleMessage.getInstance(mContext).handleBleMessage(mIOnDeviceStateListener, value);
            }
        }
    };


    /**
     * Cancel service
     */
    public void onDestroy(String iFrom) {
        // After this the manager is null, so later calls on this object return false or null;
        // clearing mInstance lets getInstance build a new service.
        if (mConnectionManager != null) {
            mConnectionManager.onDestroy(iFrom);
            mConnectionManager = null;
        }
        mInstance = null;
    }


}
