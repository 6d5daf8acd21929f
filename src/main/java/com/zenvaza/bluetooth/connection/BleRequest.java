/*
 * Plain data holder for one GATT operation. It bundles the kind of request, the service,
 * characteristic and descriptor UUIDs it targets, an optional payload, a numeric request id and a
 * Handler, all as public mutable fields.
 */
package com.zenvaza.bluetooth.connection;

import android.os.Handler;

import java.util.UUID;

/**
 * 描述:    请求实体类
 */

public class BleRequest {

    /**
     * Kinds of GATT operation a request can describe.
     */
    public enum RequestType {
        CHARACTERISTIC_NOTIFICATION,
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        READ_RSSI,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
    }

    public UUID mServiceUuid;
    public UUID mCharacteristicUuid;
    public UUID mDescriptorUuid;

    public byte[] mData;

    public RequestType mRequestType;

    // Request
    public int mRequestId;
    public Handler mNotifyHandler;

    /**
     * Each argument is stored unchanged, and the data array is kept by reference, so later edits
     * to the caller's array show through mData.
     */
    public BleRequest(RequestType reqType, UUID serviceUuid, UUID charUuid, UUID descUuid, byte[] data, int reqId, Handler handler) {
        mRequestType = reqType;
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = charUuid;
        mDescriptorUuid = descUuid;
        mNotifyHandler = handler;
        mData = data;
        mRequestId = reqId;
    }

}
