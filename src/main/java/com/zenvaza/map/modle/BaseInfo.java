/*
 * Serializable base for map records, holding an identifier string, a time in seconds and an upload
 * flag. equals and hashCode use only time, so two records with the same time count as equal
 * whatever their BtMAC.
 */
package com.zenvaza.map.modle;

import java.io.Serializable;

public class BaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String BtMAC = "";//识别码，将记录识别标识同一运动
	
	private int time = 0;//运动中的时间片段，单位秒数决定定位的点数

	private boolean isisUpload = false;
	public String getBtMAC() {
		// Appending "" turns a null BtMAC into the text "null".
		return BtMAC+"";
	}

	public void setBtMAC(String btMAC) {
		BtMAC = btMAC;
	}

	public int getTime() {
		return time;
	}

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
		BaseInfo ob = (BaseInfo) o;
		if (ob.getTime() == this.time) {
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return time;
	}
	
	public String getString() {
		return "\n BaseInfo [BtMAC=" + BtMAC + ", time=" + time + ", isisUpload=" + isisUpload + "]";
	}
}
