package com.fd036.lidl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;

/**
 * 描述：DB操作基类相关
 */

public class AwBaseDB {

	private static final String TAG = "AbsBaseDB";


	protected Context mContext;

	protected SQLiteDatabase db;
	/**
	 * Static and shared, so every new instance reassigns it.
	 */
	protected static TableUtils tableUtil;
	protected int listSize = 480;
	protected  String userId;

	protected AwBaseDB(Context context) {
		mContext = context;
		tableUtil = TableUtils.getInstance();
		// 获取存储的userID，没有则使用默认用户
		userId = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.USERID);
		// A missing or empty stored id falls back to the temporary id and is written back. Later
		// instances then open the same database file.
		if(userId==null || userId.equals("")){
			userId = SharedPreferencesUtils.TMEP_USERID;
			SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.USERID, userId);
		}
		mac = "";

		if(userId!=null && !userId.equals("")){
			helper = DBHelper.getInstant(context, userId);
		}
	}
	protected  String table;
	protected static String mac;
	public static String getMac() {
		return mac;
	}
	protected DBHelper helper;

	/**
	 * Serialized against deleteAll on every instance that keeps this one (AlarmDB has its own),
	 * since the helper is shared; other table methods still lock per instance. The database is closed on both the success and the exception
	 * path, and nothing is done when it cannot be opened.
	 */
	public synchronized void deleteAll() {
		synchronized (AwBaseDB.class) {
			try {
				db = helper.openDB();
				if (db == null) {
					return;
				}

				db.execSQL("delete from " + table);
				helper.closeDB();
			}catch (Exception e) {
				e.printStackTrace();
				helper.closeDB();
			}
		}
	}

	public void release() {
	}

}
