/*
 * Device record holding two version strings and a power value on top of BaseInfo, plus a map that
 * is static and so shared by every instance.
 */
package com.fd036.lidl.db.info;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo extends BaseInfo {
    /**
     * Created once when the class loads, with the single entry put by the static block. setMap
     * swaps the map for all instances, not just the one it is called on.
     */
    private static Map<String, String> map = new HashMap<String, String>();
    private String btVersion;
    private String AW600Version;
    private int power;

    static {
        map.put("key", "value");
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        DeviceInfo.map = map;
    }

    public DeviceInfo(String btVersion, String aw600Version, int power) {
        super();
        this.btVersion = btVersion;
        AW600Version = aw600Version;
        this.power = power;
    }

    public DeviceInfo() {

    }

    public String getBtVersion() {
        return btVersion;
    }

    public void setBtVersion(String btVersion) {
        this.btVersion = btVersion;
    }

    public String getAW600Version() {
        return AW600Version;
    }

    public void setAW600Version(String aW600Version) {
        AW600Version = aW600Version;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    @Override
    public String toString() {
        return "DeviceInfo [btVersion=" + btVersion + ", AW600Version=" + AW600Version + ", power=" + power + "]";
    }


}
