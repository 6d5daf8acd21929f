/*
 * Listens for Bluetooth adapter state broadcasts and forwards only the fully-on and fully-off
 * states to a single static listener. When the adapter turns off, it also resets the stored
 * scan-without-connect counter to zero.
 */
package com.zenvaza.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;

public class BluetoothSwitchStateReceiver extends BroadcastReceiver {
    private final static String TAG = BluetoothSwitchStateReceiver.class.getSimpleName();
    public interface IBluetoothSwitchStateListener{
        void onTurnOn();
        void onTrunOff();
    }

    /**
     * Static, so one listener is shared by every receiver instance. Setting a new one replaces the
     * old one, and null silences all callbacks.
     */
    private static IBluetoothSwitchStateListener iBluetoothSwitchStateListener;

    public static void setBluetoothSwitchStateListener(
            IBluetoothSwitchStateListener listener){
        iBluetoothSwitchStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || context == null){
            return;
        }

        // A missing extra yields -1, which matches no case, so nothing happens. The intermediate
        // turning-on and turning-off states are also ignored.
        final int state =intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                if(iBluetoothSwitchStateListener!=null){
                    iBluetoothSwitchStateListener.onTurnOn();
                }
                break;
            // The counter is reset before the listener runs, so the listener already sees zero.
            case BluetoothAdapter.STATE_OFF:
                //蓝牙关闭的时候之前扫描的次数要置零
                SharedPreferencesUtils.setSharedIntData(context,SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT,0);

                if(iBluetoothSwitchStateListener!=null){
                    iBluetoothSwitchStateListener.onTrunOff();
                }
                break;
        }
    }
}
