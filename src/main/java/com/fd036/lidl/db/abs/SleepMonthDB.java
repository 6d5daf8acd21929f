/*
 * Stores and reads monthly sleep records in one table through a single shared instance. A write
 * replaces rows by time inside one transaction, storing the per-day sleep, deep-sleep and
 * light-sleep int arrays as serialized byte blobs via SerializeUtil. A read turns those blobs back
 * into arrays. The shown methods lock this object, open the database through helper and close it
 * before their normal returns, so the db field inherited from AwSingleDB is only meant to be used
 * inside one locked call.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.fd036.lidl.db.AwSingleDB;
import com.fd036.lidl.db.info.SleepMonthInfo;
import com.fd036.lidl.utils.SerializeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 月睡眠表
 */
public class SleepMonthDB extends AwSingleDB<SleepMonthInfo> {
	private static final String TAG = "SleepMonthDB";
	/**
	 * Lazily built singleton; release clears it, so the next getInsatance call builds a fresh
	 * instance.
	 */
	private static SleepMonthDB instance = null;

	protected SleepMonthDB(Context context) {
		super(context);
		// Every query and write in this class targets this table.
		table = tableUtil.T_SLEEP_MONTH;

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls ignore
	 * their Context and return the first instance.
	 */
	public static synchronized SleepMonthDB getInsatance(Context context) {
		if (instance == null) {
			instance = new SleepMonthDB(context);
		}
		return instance;
	}

	/**
	 * 更新月睡眠数据
	 * 
	 * @param infolist
	 * @return 成功返回1，失败返回-1
	 */
	public long udapterMonthData(List<SleepMonthInfo> infolist) {
		synchronized (this) {
			if (infolist == null) {
				return -1;
			}
			// Returns -1 without starting a transaction when the database cannot be opened.
			if ((db = helper.openDB()) == null) {
				return -1;
			}
			try {
				db.beginTransaction();
				for (SleepMonthInfo info : infolist) {
					// 先删除数据
					db.delete(table, tableUtil.TIME + " =?", new String[] { " " + info.getTime() });
					// An info with no sleep array only removes the stored row for its time, so
					// such an entry clears that month.
					if (info.getSleepTime() == null) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put(tableUtil.MAC, info.getBtMAC());
					values.put(tableUtil.TIME, info.getTime());
					int sleep[] = info.getSleepTime();
					int deep[] = info.getDeepSleepTime();
					int light[] = info.getLightSleepTime();
					// Arrays are stored as serialized blobs rather than columns, so getMonthList
					// must cast them back to int[] on read.
					byte[] bsleep = SerializeUtil.serializeObject(sleep);
					byte[] bdeep = SerializeUtil.serializeObject(deep);
					byte[] blight = SerializeUtil.serializeObject(light);
					values.put(tableUtil.SLEEP_MONTH_DAY_SLEEP, bsleep);
					values.put(tableUtil.SLEEP_MONTH_DAY_DEEP_SLEEP, bdeep);
					values.put(tableUtil.SLEEP_MONTH_DAY_LIGHT_SLEEP, blight);
					values.put(tableUtil.SLEEP_MONTH_AVE, info.getAveSleepTime());
					// The upload flag is stored as 1 or 0; getMonthList treats only 1 as true.
					values.put(tableUtil.UPLOAD_FLAG, info.isIsisUpload() ? 1 : 0);
					db.insert(table, null, values);
				}
			} catch (IOException e) {
				e.printStackTrace();
				helper.closeDB();
				return -1l;
			}
			// Marked successful only after every info has been processed, so the deletes and
			// inserts commit together.
			db.setTransactionSuccessful();
			db.endTransaction();
			helper.closeDB();
			return 1l;
		}
	}

	public synchronized List<SleepMonthInfo> selectAllMonthList() {

		String sql;
		StringBuffer sb = new StringBuffer();
		// The current month is formatted as yyyyMM in the user's time zone, so the query keeps
		// that month and all earlier ones.
		String str = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMM");
		sb.append("select * from ").append(table).append(" where ").append(tableUtil.TIME).append("<= " + str);
		sql = sb.toString();
		return getMonthList(sql);
	}

	/**
	 * @param sql
	 * @return
	 */
	private List<SleepMonthInfo> getMonthList(String sql) {
		// Returns null rather than an empty list when the database will not open, the query
		// throws, no row matches, or a blob cannot be deserialized, so callers must check for
		// null.
		synchronized (this) {
			if ((db = helper.openDB()) == null) {
				return null;
			}
			Cursor c = null;
			List<SleepMonthInfo> list = null;
			try {
				c = db.rawQuery(sql, null);
			} catch (Exception e) {
				// 查询失败时按无数据处理
			}
			if (c != null && c.getCount() > 0) {
				try {
					list = new ArrayList<SleepMonthInfo>();

					while (c.moveToNext()) {
						SleepMonthInfo info = new SleepMonthInfo();
						info.setTime(c.getInt(c.getColumnIndex(tableUtil.TIME)));
						info.setAveSleepTime(c.getInt(c.getColumnIndex(tableUtil.SLEEP_MONTH_AVE)));
						info.setIsisUpload(c.getInt(c.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1);
						// 睡眠相关信息
						byte[] bsleep = c.getBlob(c.getColumnIndex(tableUtil.SLEEP_MONTH_DAY_SLEEP));
						byte[] bdeep = c.getBlob(c.getColumnIndex(tableUtil.SLEEP_MONTH_DAY_DEEP_SLEEP));
						byte[] blight = c.getBlob(c.getColumnIndex(tableUtil.SLEEP_MONTH_DAY_LIGHT_SLEEP));
						int sleep[] = null;
						int deep[] = null;
						int light[] = null;
						// A null blob leaves the matching array null on the returned info.
						if (bsleep != null) {
							sleep = (int[]) SerializeUtil.deserializeObject(bsleep);
						}
						if (bdeep != null) {
							deep = (int[]) SerializeUtil.deserializeObject(bdeep);
						}
						if (blight != null) {
							light = (int[]) SerializeUtil.deserializeObject(blight);
						}
						info.setSleepTime(sleep);
						info.setDeepSleepTime(deep);
						info.setLightSleepTime(light);
						list.add(info);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					helper.closeDB();
					if (c != null) {
						c.close();
					}
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					helper.closeDB();
					if (c != null) {
						c.close();
					}
					return null;
				}
				if (c != null) {
					c.close();
				}
				helper.closeDB();
				return list;
			}
			if (c != null) {
				c.close();
			}
			helper.closeDB();
			return null;
		}
	}

	private synchronized SleepMonthInfo getSleepMonthInfo(String sql) {
		SleepMonthInfo info = null;
		db = helper.openDB();
		
		return info;
	}

	@Override
	public void release() {
		// Only drops the singleton reference; the next getInsatance builds a new object.
		instance = null;
	}
}
