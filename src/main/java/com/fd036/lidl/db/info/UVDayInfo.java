/*
 * Wraps a list of UVInfo entries for one day and sends it through a Parcel as a single list.
 */
package com.fd036.lidl.db.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvaza.baseadpter.entity.UVInfo;

import java.util.ArrayList;
import java.util.List;

public class UVDayInfo extends BaseInfo implements Parcelable{

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so getListInfos returns null only if setListInfos was given null.
	 */
	private List<UVInfo> listInfos=new ArrayList<UVInfo>();

	public List<UVInfo> getListInfos() {
		return listInfos;
	}

	public void setListInfos(List<UVInfo> listInfos) {
		this.listInfos = listInfos;
	}

	@Override
	public String toString() {
		return "SleepDayInfo [" + "  listInfos=" + listInfos + "]\n "
				+ getString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeList records each element along with its type. createFromParcel reads the list back
		// with readArrayList and UVInfo's class loader, so those element classes can be resolved
		// on the receiving side.
		out.writeList(listInfos);
	}
	
	public static Parcelable.Creator<UVDayInfo> CREATOR = new Parcelable.Creator<UVDayInfo>() {

		@Override
		public UVDayInfo[] newArray(int size) {
			return new UVDayInfo[size];
		}

		@Override
		public UVDayInfo createFromParcel(Parcel in) {
			UVDayInfo info = new UVDayInfo();
			info.listInfos=in.readArrayList(UVInfo.class.getClassLoader());
			return info;
		}
	};
}
