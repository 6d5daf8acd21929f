/*
 * Holds the process-wide SQLite helper for the current user's database, stored in a file named
 * from the user id plus ".db". getInstant replaces the static instance when the user id differs,
 * and openDB hands out one writable connection at a time, closing any previous one first.
 * onUpgrade adds columns according to the old and new version numbers. release calls release on
 * every table singleton and then clears the static instance.
 */
package com.fd036.lidl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fd036.lidl.db.abs.AlarmDB;
import com.fd036.lidl.db.abs.CheckAllDataDB;
import com.fd036.lidl.db.abs.DeviceDB;
import com.fd036.lidl.db.abs.GoalStepDB;
import com.fd036.lidl.db.abs.MapInfoDB;
import com.fd036.lidl.db.abs.PointInfoDB;
import com.fd036.lidl.db.abs.SettingNoteDB;
import com.fd036.lidl.db.abs.SleepDayDB;
import com.fd036.lidl.db.abs.SleepInfoDB;
import com.fd036.lidl.db.abs.SleepMonthDB;
import com.fd036.lidl.db.abs.SportDayDB;
import com.fd036.lidl.db.abs.SportInfoDB;
import com.fd036.lidl.db.abs.SportMonthDB;
import com.fd036.lidl.db.abs.UVDB;
import com.fd036.lidl.db.abs.UseInfoDB;

public class DBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase db;
	private static DBHelper instant;
	Context context;
	public static int VERSION = 12;
	private static String userId;

	// 使用单例模式
	private DBHelper(Context context,String userid2) {
		super(context, userid2+".db", null, VERSION);
		this.context = context;
		this.userId = userid2;
	}

	public synchronized static DBHelper getInstant(Context context , String userid2) {
		// The static instance is shared across users, so a call with a different id builds a new
		// helper. Connections opened through the old helper are not closed here.
		if (instant == null||userid2 != userId) {
			instant = new DBHelper(context,userid2);
		}
		return instant;
	}

	/**
	 * 打开数据库
	 */
	public synchronized SQLiteDatabase openDB() {
		try {
			// After release has set the static instance to null, openDB returns null on any
			// helper. Callers must check for null before using the result.
			if (instant == null) {
				return null;
			}
			if (db == null) {
				db = instant.getWritableDatabase();
			} else {
				// Reopening closes the earlier connection, so a database object held from a
				// previous openDB call becomes unusable.
				db.close();
				db = null;
				db = instant.getWritableDatabase();
			}
		} catch (Exception e) {

		}

		return db;
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void closeDB() {
		if (db != null) {
			db.close();
			db = null;
		}
	}


	/*** 修改表名单 */
	public void renameTable(SQLiteDatabase db, String tableName) {
		db.execSQL("alter table " + tableName + " rename to " + tableName + "_A");

	}

	/*** 更新旧的数据（旧表转入新表） */
	public void installnew(SQLiteDatabase db, String table) {
		// The copy appends one empty-string value to each old row. The new table must therefore
		// have exactly one more column than the table renamed with the _A suffix, placed last.
		db.execSQL("insert into  " + table + " select * ,'' from " + table + "_A");
	}

	/*** 删除旧表 */
	public void delteOldTable(SQLiteDatabase db, String table) {
		String sql = "delete table " + table + "_A";
		db.execSQL("drop table " + table + "_A");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableUtils.getInstance().CreatTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TableUtils util = TableUtils.getInstance();
        // Columns are added by version: going from 10 to 12 adds both sleep-day columns and the
        // check-all sport type column, while going from 11 to 12 adds only the sport type column.
        if(oldVersion<=10){

			db.execSQL("ALTER TABLE " + util.TABLE_SLEEP_DAY + " ADD COLUMN "
					+ util.SLEEP_UPDARE_FROM_BT_FLAG + "  INT default 1;");
			db.execSQL("ALTER TABLE " + util.TABLE_SLEEP_DAY + " ADD COLUMN "
					+ util.SLEEP_AWAKE_TIME + "  INT ;");
		}
		switch (newVersion){
			case 12:
				db.execSQL("ALTER TABLE " + util.TABLE_CHECKALL + " ADD COLUMN "
						+ util.CHECKALL_SPORTTYPE + "  INT ;");
				break;

		}

	}

	public void updateAllStaticTable(SQLiteDatabase db) {
	}

	public static DBHelper getReference() {
		return instant;
	}

	public void release() {
		try {
		AlarmDB.getInstance(context).release();
		CheckAllDataDB.getInstance(context).release();
		DeviceDB.getIntance(context).release();
		GoalStepDB.getIntance(context).release();
		MapInfoDB.getInstance(context).release();
		PointInfoDB.getInstance(context).release();
		SettingNoteDB.getIntance(context).release();
		SleepDayDB.getInstance(context).release();
		SleepInfoDB.getInstance(context).release();
		SleepMonthDB.getInsatance(context).release();
		SportDayDB.getInstance(context).release();
		SportInfoDB.getInstance(context).release();
		SportMonthDB.getInstance(context).release();
		UseInfoDB.getInstance(context).release();
		UVDB.getIntance(context).release();
		}catch (Exception e){

		}
		// Exceptions from the table releases are swallowed, so the instance is cleared even when
		// one of them fails, and the next getInstant builds a fresh helper.
		instant = null;
	}

}
