/*
 * Contract for managing a Bluetooth connection to a personal-care band: connecting by
 * BluetoothDevice or MAC string, disconnecting, sending raw command bytes, and reading the
 * connection state, GATT handle, connected device and DeviceInfo. Most results arrive
 * asynchronously: listeners registered through the setOn methods receive sync data, connection
 * state, version, bind, camera, find-phone and UV events. startSyncData begins a sync whose
 * results reach the IOnSyncDatasListener set through setOnSyncDataListener, and getRssiFromDevice
 * and getDevicePower each take a one-off callback. onDestroy takes a key and releases resources.
 */
package com.zenvaza.baseadpter.provider;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.zenvaza.baseadpter.entity.DeviceInfo;

/**
 * 个护蓝牙连接管理接口
 */
public interface IHealthManager {

    /**
     * 通过BluetoothDevice连接
     * @param device
     */
    public boolean connect(BluetoothDevice device);

    /**
     * 通过MAC连接
     * @param mac
     */
    public boolean connect(String mac);

    /**
     * 断开连接
     */
    public boolean disconnect();

    /**
     * 注册同步监听事件
     *
     */
    public void setOnSyncDataListener(IOnSyncDatasListener dataListener);

    /**
     * 设置连接状态的监听事件
     *
     * @param stateListener
     */
    public void setOnDeviceStateListener(IOnDeviceStateListener stateListener);

    /**
     * 释放资源清空实例
     */
    public void onDestroy(String key);

    /**
     * 启动蓝牙同步
     */
    public void startSyncData();

    /**
     * 向蓝牙设备发送指令
     *
     * @param command
     */
    public void sendCommand(byte[] command, IResponseStateCallback mReGetAllData);

    /**
     * 获取设备信息MAC地址，SDK版本号，软件版本号，硬件版本号
     */
    public DeviceInfo getDeviceInfo();

    /**
     * 通过BLE连接设备 返回连接成功的 BluetoothGatt
     */
    public BluetoothGatt getBluetoothGatt();

    /**
     * 返回已经连接上的 BluetoothDevice
     */
    public BluetoothDevice getConnectedDevice();

    /**
     * 获取连接状态
     */
    public int getConnectionState();

    /**
     * Requests the current signal strength; the value arrives later through
     * IRSSICallBack.onRssiReceived, not as a return value.
     */
    public void getRssiFromDevice(IRSSICallBack rssiCallBack);


    /**
     * 注册版本号监听事件
     */
    public void setOnVersionListener(IBandVersionCallBack version);


    /**
     * 注册绑定时版本号监听事件
     */
    public void setOnBandVersionListener(IBindBandVerSionCallBack bind);


    /**
     * 设备回调接口，返回设备信息
     * @param mbindcallback
     */
    public void setOnIBindInfoListener(IBindCallBack mbindcallback);

    /**
     * 拍照监听事件
     */
    public void setOnCameraStatusCallBack(ICameraStatusCallBack cameraStatus);


    /**
     * 手环查找手机监听事件
     */
    public void setOnBandCallPhone(IFindPhoneCallBack phoneCall);



    /**
     * 注册UV数据监听事件
     */
    public void setOnUVDataListener(IOnUVDatasListener mListener);


    /**
     * 返回设备电量
     */
    public void getDevicePower(IDevicePowerCallBack mGetDevicePower);

}
