/*
 * Serializable base for the stored records, carrying a device address, an int timestamp and an
 * upload flag. Equality and hashing use only the timestamp, so subclasses that do not override
 * them compare equal whenever their times match.
 */
package com.fd036.lidl.db.info;

import java.io.Serializable;

public class BaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String BtMAC = "F0:13:C3:00:00:01";
    private int time = 0;
    private boolean isisUpload = false;//是否已上传

    public String getBtMAC() {
        // Concatenating an empty string turns a null address into the text "null" instead of
        // returning null.
        return BtMAC + "";
    }

    /**
     * @param btMAC the btMAC to set
     */
    public void setBtMAC(String btMAC) {
        BtMAC = btMAC;
    }

    /**
     * @return the time
     */
    public int getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(int time) {
        this.time = time;
    }

    public boolean isIsisUpload() {
        return isisUpload;
    }

    public void setIsisUpload(boolean isisUpload) {
        this.isisUpload = isisUpload;
    }

    @Override
    public boolean equals(Object o) {
        BaseInfo info = (BaseInfo) o;
        return (info.getTime() == time);
    }

    @Override
    public int hashCode() {
        return time;
    }

    public String getString() {
        return "  BaseInfo [BtMAC=" + BtMAC + ", time=" + time + ", isisUpload="
                + isisUpload + "]";
    }
}
