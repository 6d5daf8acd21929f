/*
 * Keeps device details (MAC, battery power, two version strings and an upload flag) as a single
 * row in one table. udapterData and quert each wrap a private synchronized worker in a
 * RequestMoudle with a main-looper Handler, and the listener receives the worker's result. The
 * writer inserts when the table is empty and otherwise updates every row; the reader returns the
 * last row it reads. getIntance hands out a lazily created shared object that release() clears.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.fd036.lidl.db.AwBaseDB;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.RequestInterface;
import com.fd036.lidl.db.RequestMoudle;
import com.fd036.lidl.db.info.DeviceInfo;

/**
 * 设备信息
 */
public class DeviceDB extends AwBaseDB {

	private static final String tag = "DeviceDB";

	public DeviceDB(Context context) {
		super(context);
		table = tableUtil.T_DEVICEINFO;
	}

	private static DeviceDB intance;

	public static synchronized DeviceDB getIntance(Context context) {
		if (intance == null) {
			intance = new DeviceDB(context);
		}
		return intance;
	}

	public synchronized void udapterData(final DeviceInfo info,final DBListener<Long> DBListener) {
		RequestMoudle<Long> moudle = new RequestMoudle<Long>(new RequestInterface<Long>() {

			@Override
			public Long requstDbDoing() {
				return udapterData(info);
			}

			@Override
			public void resultObj(Long obj) {
				DBListener.restult(obj);
			}
		});
		moudle.handlerPosrt(new Handler(Looper.getMainLooper()));
	}

	/**
	 * Returns 1 on success, and -1 when the static instance is null, info is null, the database
	 * cannot be opened, or a statement throws. Because the check reads the static field, after
	 * release() even an existing object refuses to write.
	 */
	private synchronized long udapterData(DeviceInfo info) {
		if (intance == null || info==null)
			return -1;

		db = helper.openDB();
		if (db == null)
			return -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(tableUtil.MAC, info.getBtMAC());
			cv.put(tableUtil.DEVICE_INFO_POWER, info.getPower());
			cv.put(tableUtil.DEVICE_INFO_VERSION_AW600, info.getAW600Version());
			cv.put(tableUtil.DEVICE_INFO_VERSION_BT, info.getBtVersion());
			cv.put(tableUtil.UPLOAD_FLAG, info.isIsisUpload() ? 1 : 0);
			db.beginTransaction();
			// Rows are counted inside the transaction: none leads to an insert, otherwise an
			// update with no where clause rewrites every row. Writing only through here therefore
			// keeps the table at one row.
			String selcetsql = "select * from " + table;
			Cursor cr = db.rawQuery(selcetsql, null);
			if(cr == null || cr.getCount() ==0){
				db.insert(table, null, cv);
			}else{
				db.update(table, cv, null, null);
			}
			if (cr != null)
				cr.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			// The connection is closed directly here, while the other workers close it through
			// helper.closeDB().
			db.close();
		} catch (Exception e) {
			e.printStackTrace();			
			db.endTransaction();
			db.close();
			return -1;
		}
		return 1;
	}
	
	public synchronized void quert(final DBListener<DeviceInfo> dbListener) {
		RequestMoudle<DeviceInfo> moudle = new RequestMoudle<DeviceInfo>(new RequestInterface<DeviceInfo>() {
			
			@Override
			public DeviceInfo requstDbDoing() {
				return quert();
			}
			
			@Override
			public void resultObj(DeviceInfo obj) {
				dbListener.restult(obj);
			}
		});
		moudle.handlerPosrt(new Handler(Looper.getMainLooper()));
	}

	private DeviceInfo quert() {
		synchronized (this) {
			db = helper.openDB();
			if (db == null)
				return null;
			DeviceInfo info = null;
			Cursor ct = null;
			try {
				ct = db.query(tableUtil.T_DEVICEINFO, null, null, null, null, null, null);
				// Returns null for an empty table, when the database cannot be opened, or when an
				// exception occurs before any row is read.
				if (ct == null || ct.getCount() == 0) {
					if (ct != null)
						ct.close();
					helper.closeDB();
					return null;
				} else {
					// Each row replaces info, so with several rows the last one read is returned.
					while (ct.moveToNext()) {
						info = new DeviceInfo();
						info.setBtMAC(ct.getString(ct.getColumnIndex(tableUtil.MAC)));
						info.setBtVersion(ct.getString(ct
								.getColumnIndex(tableUtil.DEVICE_INFO_VERSION_BT)));
						info.setPower(ct.getInt(ct
								.getColumnIndex(tableUtil.DEVICE_INFO_POWER)));
						info.setAW600Version(ct
								.getString(ct
										.getColumnIndex(tableUtil.DEVICE_INFO_VERSION_AW600)));
						// The flag is stored as 1 or 0, and any nonzero value reads back as true.
						info.setIsisUpload(ct.getInt(ct.getColumnIndex(tableUtil.UPLOAD_FLAG))!=0?true:false);
					}
					ct.close();
					helper.closeDB();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (ct != null)
					ct.close();
				helper.closeDB();
			}
			return info;
		}

	}

	/**
	 * Clears only the static reference; a later getIntance builds a fresh object, and until then
	 * udapterData on any existing object returns -1.
	 */
	public void release() {
		intance = null;
	}
}
