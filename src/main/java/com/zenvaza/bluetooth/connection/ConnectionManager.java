/*
 * Contract for connecting to a BluetoothDevice, checking whether it is connected and
 * disconnecting. It also defines a listener for connection progress and notification-enable
 * outcomes.
 */
package com.zenvaza.bluetooth.connection;

import android.bluetooth.BluetoothDevice;

public interface ConnectionManager {
    boolean connect(BluetoothDevice device);
    boolean isConnected();
    boolean disconnect(boolean auto, String connectionName);
    interface ConnectionStateListener {
        // Events
        void onConnectionEstablished(BluetoothDevice blDevice);
        void onConnecting();
        void onConnectionLost();

        void onNotifycationEnable();
        void onNotificationFailed();
    }
}
