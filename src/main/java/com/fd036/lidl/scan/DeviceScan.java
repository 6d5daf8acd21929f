/*
 * Abstract scanner contract: subclasses check BLE support, run a timed scan and stop it, and
 * report progress through IScanListener. The constructor keeps neither argument.
 */
package com.fd036.lidl.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public abstract class DeviceScan {


    DeviceScan(Context context, Handler handler) {

    }

    /**
     * 判断是否支持BLE，并获取蓝牙适配器
     */
    public abstract boolean isBluetoothValid();

    /**
     * 扫描设备
     */
    public abstract void scanDevice(IScanListener listener, int scanTime);

    /**
     * 停止扫描
     */
    public abstract void stopScanDevice();

    /**
     * BleDeviceScan calls OnScanning at start and OnScanNewDevice for each new match. It ends with
     * OnScanEnd or OnScanNoDevice on timeout, or with OnStopScanByHuman then OnScanEnd on a manual
     * stop.
     */
    public interface IScanListener {

        /**
         * 扫描到新设备时回调
         */
        void OnScanNewDevice(BluetoothDevice device, String scanResultName,
                             int RSSI, byte[] scanRecord);

        /**
         * 开始扫描
         */
        void OnScanning();

        /**
         * 扫描结束
         */
        void OnScanEnd();

        /**
         * 扫描结束时没有扫描到对应的设备
         */
        void OnScanNoDevice();

        /**
         * 人为的点击停止扫描
         */
        void OnStopScanByHuman();

    }

}
