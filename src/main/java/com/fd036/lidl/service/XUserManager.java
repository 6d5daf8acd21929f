/*
 * Holds the device id, shared by the whole process and starting as AW600, that BandAdpterManager
 * and BandService compare with AW600. The id is static, so setDeviceId changes it for every
 * caller.
 */
package com.fd036.lidl.service;

public class XUserManager {

    public final static int AW600 = 10000;

    private static XUserManager instance;
    private static int mDeviceId = AW600;


    private XUserManager() {

    }

    public static XUserManager getInstance() {
        if (instance == null) {
            instance = new XUserManager();
        }
        return instance;
    }

    public void setDeviceId(int id) {
        mDeviceId = id;
    }

    public int getDeviceId() {
        return mDeviceId;
    }




}
