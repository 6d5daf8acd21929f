/*
 * Persists notification settings in two places and reads both back into one SettingNoteInfo. The
 * call and message switches and the upload flag go into a table row. The four reminder time-window
 * strings go into shared preferences. The public listener methods run the private synchronous
 * methods through a RequestMoudle with a main-looper Handler, and give the result to a DBListener.
 * The object is a lazily created singleton that release() clears.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.fd036.lidl.db.AwSingleDB;
import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.RequestInterface;
import com.fd036.lidl.db.RequestMoudle;
import com.fd036.lidl.db.info.SettingNoteInfo;

public class SettingNoteDB extends AwSingleDB<SettingNoteInfo> {
	/**
	 * Synchronized on the class so that only one instance is created. The context is used only at
	 * creation.
	 */
	synchronized public static SettingNoteDB getIntance(Context context) {
		if (intance == null) {
			intance = new SettingNoteDB(context);
		}

		return intance;
	}

	static SettingNoteDB intance = null;
	private final static String tag = "SettingNoteDB";

	protected SettingNoteDB(Context context) {
		super(context);
		table = tableUtil.TABLE_SETTING;
	}

	// Shared preference keys for the reminder time windows.
	private String TEL_START_TIME = "telStartTime";
	private String TEL_END_TIME = "telEndTime";
	private String SMS_START_TIME = "smsStartTime";
	private String SMS_END_TIME = "smsEndTime";

	/**
	 * The listener receives 1 on success. It receives -1 for null info, a database that failed to
	 * open, or an exception.
	 */
	synchronized public void udapterData(final SettingNoteInfo info,
			final DBListener<Long> listener) {
		new RequestMoudle<Long>(new RequestInterface<Long>() {
			@Override
			public Long requstDbDoing() {
				return udapterInfo(info);
			}

			@Override
			public void resultObj(Long result) {
				listener.restult(result);
			}
		}).handlerPosrt(new Handler(Looper.getMainLooper()));
	}

	/**
	 * The database is opened before the try block, so an open that fails returns -1 without
	 * passing through the catch.
	 */
	synchronized private long udapterInfo(SettingNoteInfo info) {
		if (info == null)
			return -1;
		db = helper.openDB();
		if (db == null) {
			return -1;
		}
		Cursor cursor = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put(tableUtil.MAC, info.getBtMAC());
			// Switch columns store 0 for "on" and 1 for "off".
			cv.put(tableUtil.SETTINGINFO_TEL_SWITCHTYPE, info.isTelSwitchType() ? 0 : 1);
			cv.put(tableUtil.SETTINGINFO_NOTE_SWITCHTYPE, info.isNoteSwitchType() ? 0 : 1);
			// The upload flag uses the opposite encoding to the switches: 1 means true and 0 means
			// false. querts reads it the same way.
			cv.put(tableUtil.UPLOAD_FLAG, info.isIsisUpload() ? 1 : 0);
			
			// The preferences are written before the transaction begins, so they stay changed even
			// if the database write then fails.
			SharedPreferencesUtils.setSharedStringData(mContext, TEL_START_TIME, info.getTelStartString());
			SharedPreferencesUtils.setSharedStringData(mContext, TEL_END_TIME, info.getTelEndString());
			SharedPreferencesUtils.setSharedStringData(mContext, SMS_START_TIME, info.getSmsStartString());
			SharedPreferencesUtils.setSharedStringData(mContext, SMS_END_TIME, info.getSmsEndString());
			db.beginTransaction();
			// The table is queried only to see whether any row exists. When rows exist, update
			// with a null where clause rewrites every row; otherwise a single row is inserted.
			cursor = db.query(table, null, null, null, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				db.insert(table, null, cv);
			} else {
				db.update(table, cv, null, null);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			helper.closeDB();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			// inTransaction shows whether endTransaction is still needed. The exception may come
			// from the preference writes, before beginTransaction, or after the transaction has
			// already ended.
			if (db.inTransaction())
				db.endTransaction();
			if (cursor != null)
				cursor.close();
			helper.closeDB();
			return -1;
		}
	}

	synchronized public void quert(final DBListener<SettingNoteInfo> listener) {

		new RequestMoudle<SettingNoteInfo>(
				new RequestInterface<SettingNoteInfo>() {
					@Override
					public SettingNoteInfo requstDbDoing() {
						return querts();
					}

					@Override
					public void resultObj(SettingNoteInfo result) {
						listener.restult(result);
					}
				}).handlerPosrt(new Handler(Looper.getMainLooper()));
	}

	/**
	 * Returns null when the database is not open or the table is empty. Each pass replaces info,
	 * so the last row wins. For example, a stored TEL switch of 0 gives setTelSwitchType(true),
	 * and an UPLOAD_FLAG of 1 gives setIsisUpload(true).
	 */
	synchronized private SettingNoteInfo querts() {
		db = helper.openDB();
		if (db == null) {
			return null;
		}
		Cursor cursor = db.query(table, null, null, null, null, null, null);
		SettingNoteInfo info = null;
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null)
				cursor.close();
			helper.closeDB();
			return info;
		}
		try {
			while (cursor.moveToNext()) {
				info = new SettingNoteInfo();
				info.setTelSwitchType(cursor.getInt(cursor
						.getColumnIndex(tableUtil.SETTINGINFO_TEL_SWITCHTYPE)) == 0 ? true
						: false);
				info.setNoteSwitchType(cursor.getInt(cursor
						.getColumnIndex(tableUtil.SETTINGINFO_NOTE_SWITCHTYPE)) == 0 ? true
						: false);
				info.setIsisUpload(cursor.getInt(cursor
						.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1 ? true
						: false);
				// The time strings are read from shared preferences on every row, whatever the row
				// holds, so they match the last values udapterInfo saved.
				String mTelStartTime = SharedPreferencesUtils.getSharedStringData(mContext, TEL_START_TIME);
				String mTelEndTime = SharedPreferencesUtils.getSharedStringData(mContext, TEL_END_TIME);
				String mSmsStartTime = SharedPreferencesUtils.getSharedStringData(mContext, SMS_START_TIME);
				String mSmsEndTime = SharedPreferencesUtils.getSharedStringData(mContext, SMS_END_TIME);
				info.setTelStartString(mTelStartTime);
				info.setTelEndString(mTelEndTime);
				info.setSmsStartString(mSmsStartTime);

				info.setSmsEndString(mSmsEndTime);
			}
		} catch (Exception e) {
			// After an exception the method may return a partly filled info for the current row,
			// or a previous one.
			e.printStackTrace();
			cursor.close();
			helper.closeDB();
			return info;
		}
		cursor.close();
		helper.closeDB();
		return info;
	}

	@Override
	public void release() {
		intance = null;
	}
}
