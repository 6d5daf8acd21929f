package com.zenvaza.baseadpter;

import android.bluetooth.BluetoothDevice;

/**
 *         蓝牙连接状态管理类
 */
public class XwConnection {
	private static final String TAG = XwConnection.class.getSimpleName();
	private static final boolean mDebug = true;
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_DISCONNECTED = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_CONNECT_BUSY = 4;
	public static final int STATE_DISCOVERED = 5;
	public static final int STATE_CONNECT_NOTIFICATION_FAILED = 6;
	private static BluetoothDevice mConnectedDevice;
	/**
	 * Starts at 0 (STATE_UNKNOWN), so isDisconnected() is true until a state is set.
	 */
	private static int mState;
	private static boolean mIsAutoConnect = false;

	/**
	 * set device connection state
	 * 
	 * @param state
	 *            the connection state
	 */
	public static void setConnectionState(int state) {
		// Any int is stored unchecked. Values other than 0, 2 and 3 (e.g. 1 or 4) make both
		// isConnected() and isDisconnected() false.
		mState = state;
	}

	/**
	 * get connected device
	 * 
	 * @return the connected device
	 */
	public static BluetoothDevice getConnectedDevice() {
		return mConnectedDevice;
	}

	/**
	 * get device connection state
	 * 
	 * @return device connection state
	 */
	public static int getConnectionState() {
		return mState;
	}

	/**
	 * Check whether connected
	 * 
	 * @return true if connected, other is false
	 */
	public static boolean isConnected() {
		return (mState == STATE_CONNECTED);
	}

	/**
	 * Check whether disconnected
	 * 
	 * @return true if disconnected or the state is unknown, other is false
	 */
	public static boolean isDisconnected() {
		return (mState == STATE_DISCONNECTED || mState == STATE_UNKNOWN);
	}

	public static boolean isAutoConnect() {
		return mIsAutoConnect;
	}

	public static void setAutoCounntFlag(boolean isAutoCont) {
		mIsAutoConnect = isAutoCont;
	}

}
