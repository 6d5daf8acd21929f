/*
 * Plain holder for a device's MAC address and version strings, filled field by field.
 */
package com.zenvaza.baseadpter.entity;

/**
 * 用于插入设备信息
 *
 */

public class DeviceInfo{

    public String mac;
    public String btVersion;
    public String softWareVersion;
    public String hardWareVersion;

}
