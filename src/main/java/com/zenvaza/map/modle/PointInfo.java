/*
 * One located fix: latitude, longitude, speed, fix time and address, plus BaseInfo's identifier,
 * time and upload flag. Equality comes from BaseInfo and compares only that inherited time, not
 * coordinates or locTime.
 */
package com.zenvaza.map.modle;

public class PointInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private double lng;// 经度
	private double lat;// 纬度
	private float speed;
	private long locTime;// 定位的具体时间
	private String locAddr;// 具体定位地址

	/**
	 * Latitude comes before longitude here, though the fields declare lng first; callers must pass
	 * them in this order.
	 */
	public PointInfo(double lat, double lng, long locTime, String locAddr, float speed) {
		super();
		this.lat = lat;
		this.lng = lng;
		this.locTime = locTime;
		this.locAddr = locAddr;
		this.speed = speed;
	}
	
	/**
	 * Leaves coordinates and speed at zero, locTime at 0 and the address null.
	 */
	public PointInfo() {
		
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public long getLocTime() {
		return locTime;
	}

	public void setLocTime(long locTime) {
		this.locTime = locTime;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public String getLocAddr() {
		return locAddr;
	}

	public void setLocAddr(String locAddr) {
		this.locAddr = locAddr;
	}

	@Override
	public String toString() {
		return "PointInfo [ lng=" + lng + ", lat=" + lat + ", locTime=" + locTime + ", locAddr=" + locAddr + "]";
	}


}
