/*
 * Stores one sport goal (calories, distance, steps and total time) in the goal table and reads it
 * back. Callers outside the class use the listener versions. These wrap the synchronous insert or
 * query in a RequestMoudle, pass it a Handler on the main looper and give the result to a
 * DBListener. Each database call opens the database through the inherited helper and closes it
 * again before returning, on success and on failure. The class is a lazily created singleton;
 * release() clears it so the next getIntance builds a new one.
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
import com.fd036.lidl.db.info.SetGoalInfo;

public class GoalStepDB extends AwBaseDB {
	/**
	 * Synchronized on the class, so two first calls made at the same time still create only one
	 * instance. The context is used only at creation, and later arguments are ignored.
	 */
	synchronized public static GoalStepDB getIntance(Context context) {
		if (intance == null) {
			intance = new GoalStepDB(context);
		}

		return intance;
	}

	static GoalStepDB intance = null;
	private static final String TAG = "GoalStepDB";

	synchronized public void insertData(final SetGoalInfo info,
			final DBListener<Long> listener) {
		// The listener receives 1 on success and -1 when the helper or info is null, the database
		// cannot be opened, or any step throws.
		new RequestMoudle<Long>(new RequestInterface<Long>() {
			@Override
			public Long requstDbDoing() {
				return insertData(info);
			}

			@Override
			public void resultObj(Long result) {
				listener.restult(result);
			}
		}).handlerPosrt(new Handler(Looper.getMainLooper()));
	}

	// Replaces the single stored goal row with the given goal.
	synchronized public long insertData(SetGoalInfo info) {
		if (helper == null) {
			return -1;
		}
		if (info == null) {
			return -1;
		}
		// Tracks whether a transaction is open, so the catch ends only one that was started. It is
		// cleared before endTransaction, so a throw from endTransaction does not end the
		// transaction a second time.
		boolean begun = false;
		try {
			db = helper.openDB();
			if (db == null) {
				return -1;
			}
			db.beginTransaction();
			begun = true;
			// The delete and the insert run in one transaction, so the table keeps at most one
			// goal row. If the insert fails before commit, the delete is rolled back and the old
			// goal stays.
			db.execSQL("delete from " + table);
			ContentValues ct = new ContentValues();
			// String concatenation stores the text "null" when mac is null, not SQL NULL.
			ct.put(tableUtil.MAC, "" + mac);
			ct.put(tableUtil.GOAL_SPORT_CALORIES, info.getGoalCalorie());
			ct.put(tableUtil.GOAL_SPORT_METERS, info.getGoalDistance());
			ct.put(tableUtil.GOAL_SPORT_STEP, info.getGoalSteps());
			ct.put(tableUtil.GOAL_SPORT_TIME, info.getGoalTotalTime());
			db.insert(table, null, ct);
			db.setTransactionSuccessful();
			begun = false;
			db.endTransaction();
			helper.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
			if (begun) {
				db.endTransaction();
			}
			helper.closeDB();
			return -1;
		}
		return 1;
	}

	synchronized public void quert(final DBListener<SetGoalInfo> listener) {
		new RequestMoudle<SetGoalInfo>(new RequestInterface<SetGoalInfo>() {
			@Override
			public SetGoalInfo requstDbDoing() {
				return quert();
			}

			@Override
			public void resultObj(SetGoalInfo result) {
				listener.restult(result);
			}
		}).handlerPosrt(new Handler(Looper.getMainLooper()));
	}

	/**
	 * Reads every row, and each pass replaces info, so the last row wins. The MAC column is not
	 * read back. It returns null if the database is not open or the table is empty. After an
	 * exception it returns whatever info holds, which may be null or only partly filled.
	 */
	synchronized private SetGoalInfo quert() {
		SetGoalInfo info = null;
		try {
			db = helper.openDB();
			if (db == null) {
				return null;
			}
			Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();
				helper.closeDB();
				return null;
			}

			while (cursor.moveToNext()) {
				info = new SetGoalInfo();
				info.setGoalDistance(cursor.getInt(cursor
						.getColumnIndex(tableUtil.GOAL_SPORT_METERS)));
				info.setGoalCalorie(cursor.getInt(cursor
						.getColumnIndex(tableUtil.GOAL_SPORT_CALORIES)));
				info.setGoalSteps(cursor.getInt(cursor
						.getColumnIndex(tableUtil.GOAL_SPORT_STEP)));
				info.setGoalTotalTime(cursor.getInt(cursor
						.getColumnIndex(tableUtil.GOAL_SPORT_TIME)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			helper.closeDB();
			return info;
		}
		helper.closeDB();
		return info;
	}

	protected GoalStepDB(Context context) {
		super(context);
		table = tableUtil.TABLE_GOAL_STEP_DATA;
	}

	@Override
	public void release() {
		intance = null;
	}
}
