/*
 * Singleton factory that builds the scanner and health manager for the device id held by
 * XUserManager, giving callers a new object on every call. The nested holder class creates the
 * instance the first time getInstance runs, and JVM class initialization keeps that creation
 * thread-safe.
 */
package com.fd036.lidl.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;

import com.zenvaza.baseadpter.provider.IHealthManager;
import com.zenvaza.bluetooth.service.AW600HealthManager;
import com.fd036.lidl.scan.BleDeviceScan;

public class BandAdpterManager {

    public static BandAdpterManager getInstance() {
        return BandAdapterManagerHolder.INSTANCE;
    }

    private BandAdpterManager() {
    }

    private static class BandAdapterManagerHolder {
        private static final BandAdpterManager INSTANCE = new BandAdpterManager();
    }

    @TargetApi(21)
    public BleDeviceScan creatDeviceScan(Context context, Handler handler) {
        return XUserManager.getInstance().getDeviceId() != XUserManager.AW600 ?  new BleDeviceScan(context, handler) :  new BleDeviceScan(context, handler);
    }

    public IHealthManager creatHealthManager(Context context) {
        return  XUserManager.getInstance().getDeviceId() != XUserManager.AW600 ? new AW600HealthManager(context) :  new AW600HealthManager(context);
    }

}
