/*
 * Keeps one GATT link to the band and runs every GATT operation it issues one at a time. connect()
 * opens the link; the connected callback starts service discovery, and finding the band's service
 * sets state 5 and calls onNotifycationEnable. The link counts as established only after
 * enableNordicTxNotification's descriptor write succeeds, and this class never queues that request
 * itself. sendMessage, enableNordicTxNotification and readRssiValue append to mRequests;
 * mNextRequest starts one request, and its completion callback calls requestDone to start the
 * next. Each posted callback first compares its gatt with mBluetoothGatt, so a closed attempt's
 * late callbacks do nothing.
 */
package com.zenvaza.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.provider.IRSSICallBack;
import com.zenvaza.bluetooth.gattattributes.GattCharacteristic;
import com.zenvaza.bluetooth.gattattributes.GattService;
import com.zenvaza.bluetooth.ota.DialogOTABluetoothStateCallback;
import com.zenvaza.bluetooth.utils.LockUtils;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The GATT link to the band. GATT operations run one at a time from a queue of BleRequests; GATT
 * callbacks are handled on the main looper, where ReConnectTask also runs. The connection state is
 * published through XwConnection: 1 while connecting, 5 once the band's service is found, 3 once
 * notifications are on, and 0 (BluetoothProfile.STATE_DISCONNECTED, the value the screens test for
 * a lost link) after a loss. A link that was up and drops without disconnect() or preventReconnect()
 * is reconnected after ReConnectTask's delay; a connect that does not finish within its timeout is
 * given up and reported lost. While LockUtils says a firmware upgrade runs, the upgrade's GATT
 * events go to DialogOTABluetoothStateCallback and the link sends nothing of its own.
 */
public class BleconnectionManager implements ConnectionManager, ReConnectTask.ConnectTimerCallBack,
        BluetoothSwitchStateReceiver.IBluetoothSwitchStateListener {
    /**
     * The standard client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the band send RX notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    /**
     * Posted callbacks, mNextRequest and the disconnect-while-connecting runnable all run on this
     * looper, so that work never runs concurrently with itself.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ReConnectTask mReConnectTask = new ReConnectTask();
    private final BluetoothSwitchStateReceiver mSwitchStateReceiver = new BluetoothSwitchStateReceiver();
    /**
     * Requests wait here while mCurrentRequest is non-null, that is, while one GATT operation has
     * started and its callback has not yet called requestDone.
     */
    private final LinkedList<BleRequest> mRequests = new LinkedList<>();
    private BleRequest mCurrentRequest;
    /**
     * Incremented once per queued request and only handed to BleRequest.
     */
    private int mRequestId;
    private ConnectionStateListener mListener;
    private IRSSICallBack mRssiCallBack;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Volatile because onCharacteristicChanged reads it on the Bluetooth callback thread without
     * posting to the main looper.
     */
    private volatile Handler mNotifyHandler;
    /**
     * mGattConnected is set by STATE_CONNECTED, mEstablished by a successful notification write,
     * and mReconnect decides whether a dropped established link is retried.
     */
    private boolean mGattConnected;
    private boolean mEstablished;
    private boolean mReconnect;

    /**
     * Registers for adapter on/off broadcasts and takes the reconnect timer's callbacks; onDestroy
     * clears the listener and unregisters the receiver again.
     */
    public BleconnectionManager(Context context) {
        mContext = context;
        mReConnectTask.setConnectTimerCallBack(this);
        BluetoothSwitchStateReceiver.setBluetoothSwitchStateListener(this);
        mContext.registerReceiver(mSwitchStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void setConnectionStateListener(ConnectionStateListener listener) {
        mListener = listener;
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        // A null device leaves every field and the published state unchanged.
        if (device == null) {
            return false;
        }
        // The old GATT object is closed and dropped first, so its late callbacks fail the gatt
        // check and cannot touch the new attempt.
        closeGatt();
        mBluetoothDevice = device;
        mReconnect = true;
        XwConnection.setConnectionState(XwConnection.STATE_CONNECTING);
        if (mListener != null) {
            mListener.onConnecting();
        }
        // The timer starts before connectGatt; if mEstablished is still false when it fires,
        // onConnectTimeOut closes the attempt without retry.
        mReConnectTask.startTimeOutTask();
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public boolean connectWithMac(String mac) {
        BluetoothAdapter adapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // No adapter or a malformed address returns false before any state changes.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        return connect(adapter.getRemoteDevice(mac));
    }

    @Override
    public boolean isConnected() {
        // Reads the published state, so this is true only at state 3, not merely when the GATT
        // link is up.
        return XwConnection.isConnected();
    }

    /**
     * The state turns to 0 when the GATT callback reports the link down, not here, so commands sent
     * right after this call still go out.
     */
    @Override
    public boolean disconnect(boolean auto, String connectionName) {
        // With auto false, the later linkLost(true) from the disconnect callback sees mReconnect
        // false and schedules no retry.
        mReconnect = auto;
        mReConnectTask.removeCallBack(connectionName);
        if (mBluetoothGatt == null) {
            return false;
        }
        if (mGattConnected) {
            mBluetoothGatt.disconnect();
        } else {
            // Still connecting: no disconnect callback would come, so the attempt is dropped here.
            final BluetoothGatt attempt = mBluetoothGatt;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If connect() started a newer attempt before this runnable ran,
                    // mBluetoothGatt differs and the new attempt is left alone.
                    if (attempt == mBluetoothGatt) {
                        linkLost(false);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Returns true once the write is queued, not once it is sent. If the service or TX
     * characteristic is missing, execute fails and mNextRequest drops the request and moves on.
     */
    public boolean sendMessage(byte[] message) {
        if (mBluetoothGatt == null) {
            return false;
        }
        queue(new BleRequest(BleRequest.RequestType.WRITE_CHARACTERISTIC, GattService.BLUETOOTH_SERVICE,
                GattCharacteristic.BLUETOOTH_TX, null, message, ++mRequestId, null));
        return true;
    }

    /**
     * The handler becomes mNotifyHandler only when the descriptor write succeeds; incoming
     * notifications then reach it as message 3.
     */
    public void enableNordicTxNotification(Handler handler) {
        queue(new BleRequest(BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION, GattService.BLUETOOTH_SERVICE,
                GattCharacteristic.BLUETOOTH_RX, CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ++mRequestId, handler));
    }

    public void readRssiValue(IRSSICallBack callBack) {
        // Only one callback is kept, so two reads queued back to back both report to the later
        // callback.
        mRssiCallBack = callBack;
        queue(new BleRequest(BleRequest.RequestType.READ_RSSI, null, null, null, null, ++mRequestId, null));
    }

    /**
     * Only pending requests are dropped; an operation already started still finishes and calls
     * requestDone.
     */
    public synchronized void clearRequestQueue() {
        mRequests.clear();
    }

    public void preventReconnect() {
        mReconnect = false;
        mReConnectTask.removeCallBack("preventReconnect()");
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * The last device connected to, kept after the link is lost.
     */
    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Reconnect is turned off before the GATT object is closed, so neither the timer nor an
     * adapter broadcast can open the link again.
     */
    public void onDestroy(String caller) {
        preventReconnect();
        mReConnectTask.onDestroy();
        BluetoothSwitchStateReceiver.setBluetoothSwitchStateListener(null);
        mContext.unregisterReceiver(mSwitchStateReceiver);
        closeGatt();
        XwConnection.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
    }

    private synchronized void queue(BleRequest request) {
        mRequests.add(request);
        // Posting on every add is harmless: a run that finds an operation in flight returns, and
        // requestDone starts the next one.
        mHandler.post(mNextRequest);
    }

    private final Runnable mNextRequest = new Runnable() {
        @Override
        public void run() {
            BleRequest request;
            synchronized (BleconnectionManager.this) {
                // An operation in flight, no link, an empty queue or a running firmware upgrade
                // all leave the queue untouched; in the upgrade case the requests stay queued.
                if (mCurrentRequest != null || mBluetoothGatt == null || mRequests.isEmpty() || LockUtils.isInOTAMode()) {
                    return;
                }
                request = mCurrentRequest = mRequests.poll();
            }
            // When the operation cannot start, no callback will come. The slot is freed here, a
            // failed notification request drops the link, and the next request is tried at once.
            if (!execute(request)) {
                mCurrentRequest = null;
                if (request.mRequestType == BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION) {
                    notificationFailed();
                }
                // The recursion goes one level per failed request, so it is at most as deep as the
                // queue.
                run();
            }
        }
    };

    /**
     * Returns whether a GATT operation started; its outcome arrives in onDescriptorWrite,
     * onCharacteristicWrite or onReadRemoteRssi.
     */
    private boolean execute(BleRequest request) {
        if (request.mRequestType == BleRequest.RequestType.READ_RSSI) {
            return mBluetoothGatt.readRemoteRssi();
        }
        BluetoothGattService service = mBluetoothGatt.getService(request.mServiceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(request.mCharacteristicUuid);
        if (characteristic == null) {
            return false;
        }
        if (request.mRequestType == BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(request.mDescriptorUuid);
            // setCharacteristicNotification only enables delivery on the phone; the descriptor
            // write below is what asks the band to send notifications.
            if (descriptor == null || !mBluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                return false;
            }
            descriptor.setValue(request.mData);
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        characteristic.setValue(request.mData);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    private void requestDone() {
        mCurrentRequest = null;
        mNextRequest.run();
    }

    /**
     * Passes the current mReconnect on, so the failure does not change whether a drop is retried.
     */
    private void notificationFailed() {
        if (mListener != null) {
            mListener.onNotificationFailed();
        }
        disconnect(mReconnect, "notificationFailed()");
    }

    /**
     * Synchronized with queue and the poll in mNextRequest, so a caller cannot add a request
     * halfway through the reset.
     */
    private synchronized void closeGatt() {
        mRequests.clear();
        mCurrentRequest = null;
        mGattConnected = mEstablished = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Reports the loss; with retry, a link that was up is reconnected unless that was turned off.
     */
    private void linkLost(boolean retry) {
        // Read before closeGatt resets it, because the retry decision depends on whether the link
        // had been up.
        boolean wasEstablished = mEstablished;
        closeGatt();
        // Cancels a pending connect timeout before a reconnect may be scheduled.
        mReConnectTask.removeCallBack("linkLost()");
        XwConnection.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        if (mListener != null) {
            mListener.onConnectionLost();
        }
        // Example: after connect (mReconnect true) and a successful notification write, a drop
        // starts the reconnect timer. A drop during connecting, or after disconnect(false, ...),
        // starts nothing.
        if (retry && wasEstablished && mReconnect) {
            mReConnectTask.startReconnectTask();
        }
    }

    @Override
    public void onConnectTimeOut() {
        // Acts only while an attempt is still open and unestablished; a timer that fires after
        // success or after a loss does nothing.
        if (mBluetoothGatt != null && !mEstablished) {
            linkLost(false);
        }
    }

    @Override
    public void onReConnectEvent() {
        // Skips the attempt after preventReconnect or onDestroy, when an attempt already exists,
        // or when no device was ever connected.
        if (mReconnect && mBluetoothGatt == null && mBluetoothDevice != null) {
            connect(mBluetoothDevice);
        }
    }

    @Override
    public void onTurnOn() {
        // Turning the adapter back on reuses the reconnect checks, so it reconnects only if
        // reconnect is still allowed.
        onReConnectEvent();
    }

    @Override
    public void onTrunOff() {
        // The adapter being off ends the link without retry but leaves mReconnect as it is, so
        // onTurnOn can reconnect.
        if (mBluetoothGatt != null) {
            linkLost(false);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            // During a firmware upgrade the event goes to the upgrade as well; there is no return
            // here, so this link's own state still follows the connection.
            if (LockUtils.isInOTAMode()) {
                DialogOTABluetoothStateCallback.getInstance().onConnectionStateChange(gatt, status, newState);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mGattConnected = true;
                        // The result arrives in onServicesDiscovered on a binder thread and is
                        // posted back to the main looper.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Reaches linkLost with retry allowed; whether it reconnects depends on
                        // mEstablished and mReconnect.
                        linkLost(true);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    // Discovery counts only if the band's own service is present; a failed status
                    // or a missing service drops the link like a failed notification.
                    if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(GattService.BLUETOOTH_SERVICE) != null) {
                        XwConnection.setConnectionState(XwConnection.STATE_DISCOVERED);
                        if (mListener != null) {
                            mListener.onNotifycationEnable();
                        }
                    } else {
                        notificationFailed();
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            if (LockUtils.isInOTAMode()) {
                DialogOTABluetoothStateCallback.getInstance().onDescriptorWrite(gatt, descriptor, status);
                // The upgrade's descriptor writes return before any post, so mCurrentRequest is
                // not cleared from here and the link's queue waits.
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    BleRequest done = mCurrentRequest;
                    // A descriptor write that answers no notification request only frees the slot
                    // for the next request.
                    if (done == null || done.mRequestType != BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION) {
                        requestDone();
                    } else if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Notifications are handed to this handler from now on; before this point
                        // onCharacteristicChanged drops them.
                        mNotifyHandler = done.mNotifyHandler;
                        mReConnectTask.removeCallBack("onDescriptorWrite()");
                        mEstablished = true;
                        // State 3 first: onConnectionEstablished sends at once, and sending needs 3.
                        XwConnection.setConnectionState(XwConnection.STATE_CONNECTED);
                        if (mListener != null) {
                            mListener.onConnectionEstablished(mBluetoothDevice);
                        }
                        requestDone();
                    } else {
                        // The slot is freed without requestDone, so queued requests do not run;
                        // notificationFailed then disconnects.
                        mCurrentRequest = null;
                        notificationFailed();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (LockUtils.isInOTAMode()) {
                DialogOTABluetoothStateCallback.getInstance().onCharacteristicWrite(gatt, characteristic, status);
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mBluetoothGatt) {
                        requestDone();
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    // A failed read still completes the request, so the queue moves on even though
                    // no RSSI is reported.
                    if (status == BluetoothGatt.GATT_SUCCESS && mRssiCallBack != null) {
                        mRssiCallBack.onRssiReceived(rssi);
                    }
                    requestDone();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads are passed on only during a firmware upgrade; this link queues no reads of its
            // own.
            if (LockUtils.isInOTAMode()) {
                DialogOTABluetoothStateCallback.getInstance().onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (LockUtils.isInOTAMode()) {
                DialogOTABluetoothStateCallback.getInstance().onCharacteristicChanged(gatt, characteristic);
                return;
            }
            // Runs on the Bluetooth callback thread without posting, so the volatile field is read
            // once into a local.
            Handler handler = mNotifyHandler;
            if (handler == null) {
                return;
            }
            // The value and the service and characteristic UUIDs go in a Bundle under CVALUE,
            // SERVUUID and CHARUUID, sent as message what 3.
            Bundle bundle = new Bundle();
            bundle.putByteArray("CVALUE", characteristic.getValue());
            bundle.putParcelable("SERVUUID", new ParcelUuid(characteristic.getService().getUuid()));
            bundle.putParcelable("CHARUUID", new ParcelUuid(characteristic.getUuid()));
            Message message = handler.obtainMessage(3);
            message.setData(bundle);
            message.sendToTarget();
        }
    };
}
