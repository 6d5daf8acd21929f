/*
 * Location record: latitude and longitude as doubles, a long time of its own and an address
 * string, on top of the BaseInfo fields.
 */
package com.fd036.lidl.db.info;

public class PointInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;
    private double Latitude;
    private double Longitude;
    private long locTime;
    private String locAddr;


    public PointInfo() {

    }

    /**
     * Sets only the point's own fields; BaseInfo's int time stays 0. Because equals and hashCode
     * come from BaseInfo and use that time, points built this way compare equal to each other
     * until setTime is called.
     */
    public PointInfo(double latitude, double longitude, long locTime, String locAddr) {
        super();
        Latitude = latitude;
        Longitude = longitude;
        this.locTime = locTime;
        this.locAddr = locAddr;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return Latitude;
    }

    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return Longitude;
    }

    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public long getLocTime() {
        return locTime;
    }

    public void setLocTime(long locTime) {
        this.locTime = locTime;
    }

    public String getLocAddr() {
        return locAddr;
    }

    public void setLocAddr(String locAddr) {
        this.locAddr = locAddr;
    }

    @Override
    public String toString() {
        return "PointInfo [ Latitude=" + Latitude
                + ", Longitude=" + Longitude + ", locTime=" + locTime + ", locAddr=" + locAddr + "]";
    }

}
