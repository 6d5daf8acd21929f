/*
 * Stores and reads alarm rows in one table through a lazily created shared instance. Each public
 * async call wraps a private synchronized worker in a RequestMoudle and passes it a Handler bound
 * to the main looper; the listener is called from resultObj with the worker's return value.
 * Insertion replaces rows by alarm id inside a single transaction, and the query rebuilds
 * AlarmInfo objects column by column, deserializing the name blob. The workers reassign the
 * inherited db field on each call and open and close it through helper, which is why they lock on
 * the instance.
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
import com.fd036.lidl.db.info.AlarmInfo;
import com.fd036.lidl.utils.SerializeUtil;

import java.util.ArrayList;
import java.util.List;

public class AlarmDB extends AwBaseDB {

	/**
	 * Shared object kept until release() clears it; getInstance builds it with the first Context
	 * it receives, and later Contexts are ignored.
	 */
	private static AlarmDB instance;
	/**
	 * Overwritten by every insertDataSet call; the background task inserts its own captured
	 * reference, so a later call that replaces this field cannot change what an earlier task
	 * writes.
	 */
	private List<AlarmInfo> mAlarmInfos;

	protected AlarmDB(Context context) {
		super(context);
		// Every SQL statement in this class targets this table name.
		table = tableUtil.TABLE_ALARM;
	}

	public static synchronized AlarmDB getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmDB(context);
		}
		return instance;
	}

	/**
	 * Wraps a single alarm in a one-element list so it takes the same replace-by-id path and
	 * reports the same 1 or -1 result.
	 */
	public void insertData(final AlarmInfo info,final DBListener<Long> listener) {
		List<AlarmInfo> list = new ArrayList<AlarmInfo>();
		list.add(info);
		insertDataSet(list, listener);

	}

	/**
	 * The background task inserts the list passed to this call, captured when the call is made.
	 */
	public void insertDataSet(List<AlarmInfo> mAlarmInfos,final DBListener<Long> listener) {
		this.mAlarmInfos = mAlarmInfos;
		final List<AlarmInfo> requestList = mAlarmInfos;
		
		RequestMoudle<Long> request = new RequestMoudle<Long>(
				new RequestInterface<Long>() {

					@Override
					public Long requstDbDoing() {
						return insertDataSet(requestList);
					}

					@Override
					public void resultObj(Long obj) {
						// The listener is called unchecked, so callers must pass a non-null
						// listener.
						listener.restult(obj);
					}
				});
		request.handlerPosrt(new Handler(Looper.getMainLooper()));
	}

	/**
	 * Returns 1 after the whole batch commits, and -1 when helper is null, the list is null or
	 * empty, the database cannot be opened, or any statement throws. On an exception the
	 * transaction ends without being marked successful, so SQLite rolls back every row of the
	 * batch.
	 */
	private long insertDataSet(List<AlarmInfo> list) {
		synchronized (this) {
			if(helper ==null||list == null||list.size() == 0)
				return -1;
			try {
				db = helper.openDB(); 
				if(db == null){
					return -1;
				}
					db.beginTransaction();
					for (AlarmInfo info : list) {
						// Deleting by ALARM_ID first turns the insert into a replace: inserting id
						// 3 twice leaves one row for id 3, holding the later values. This delete
						// matches on id alone, while delete() also matches the source device.
						db.execSQL("delete from " + table +" where " +
								tableUtil.ALARM_ID+"="+info.getId());					
						ContentValues values = new ContentValues();
						// String concatenation turns the inherited mac value into text, giving
						// "null" when mac is a null reference.
						values.put(tableUtil.MAC, mac+"");
						values.put(tableUtil.ALARM_ID, info.getId());
						values.put(tableUtil.TIME, info.getUtcTime());
						values.put(tableUtil.ALARM_START_TIME_HOUR, info.getHour());
						values.put(tableUtil.ALARM_START_TIME_MINUTE, info.getMinute());
						values.put(tableUtil.ALARM_DAYS_OF_WEEK, info.getDaysOfWeek());
						values.put(tableUtil.ALARM_SWITCH, info.getAlarmSwitch());
						values.put(tableUtil.ALARM_INTELLIGENT_REMIND_SWITCH, info.getIntelligentRemindSwitch());
						values.put(tableUtil.ALARM_INTERVAL_TIME, info.getIntervalTime());
						values.put(tableUtil.ALARM_NOTIFICATION, info.getNotification());
						values.put(tableUtil.ALARM_FROM_DEVICE, info.getFromDevice());
						// The name goes in as a serialized blob, so queryAllDatas must read it
						// with getBlob and deserialize it.
						values.put(tableUtil.ALARM_NAME, SerializeUtil.serializeObject(info.getAlarmName()));//序列化保存
						db.insert(table, null, values);	
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					helper.closeDB();
					return 1;
				} catch (Exception e) {
				e.printStackTrace();
				db.endTransaction();
				helper.closeDB();
				return -1;
			}
		}
	}

	public void queryAllDatas(final DBListener<List<AlarmInfo>> listener) {
		RequestMoudle<List<AlarmInfo>> requestMoudle = new RequestMoudle<List<AlarmInfo>>(new RequestInterface<List<AlarmInfo>>() {

			@Override
			public List<AlarmInfo> requstDbDoing() {
				return queryAllDatas();
			}

			@Override
			public void resultObj(List<AlarmInfo> obj) {
				listener.restult(obj);
			}
		});
		requestMoudle.handlerPosrt(new Handler(Looper.getMainLooper()));
	}
	
	/**
	 * Returns one AlarmInfo per row, or null when the table is empty, the database cannot be
	 * opened, or reading throws.
	 */
	private synchronized List<AlarmInfo> queryAllDatas() {
		try {
			db = helper.openDB();
			if (db == null) {
				return null;
			}
			String sql = "SELECT * FROM " + table ;
			Cursor cursor = db.rawQuery(sql, null);
			// An empty table falls through to closeDB and returns null, the same value as a
			// failure, so callers cannot tell "no alarms" from an error.
			if(cursor == null || cursor.getCount() ==0){
				if(cursor!=null)
				cursor.close();	
			}else{
				List<AlarmInfo> list = new ArrayList<AlarmInfo>(cursor.getCount());
				while (cursor.moveToNext()) {
					AlarmInfo info = new AlarmInfo();
					info.setUtcTime(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
					// Integer columns are narrowed back to byte, so a stored value outside
					// -128..127 wraps; 200 reads back as -56. The MAC column is never read back.
					info.setId((byte) cursor.getInt(cursor.getColumnIndex(tableUtil.ALARM_ID)));
					info.setHour((byte) cursor.getInt(cursor.getColumnIndex(tableUtil.ALARM_START_TIME_HOUR)));
					info.setMinute((byte) cursor.getInt(cursor.getColumnIndex(tableUtil.ALARM_START_TIME_MINUTE)));
					info.setDaysOfWeek((byte) cursor.getInt(cursor.getColumnIndex(tableUtil.ALARM_DAYS_OF_WEEK)));
					info.setIntervalTime(cursor.getInt(cursor.getColumnIndex(tableUtil.ALARM_INTERVAL_TIME)));
					info.setNotification(cursor.getString(cursor.getColumnIndex(tableUtil.ALARM_NOTIFICATION)));
					info.setAlarmName((String) SerializeUtil.deserializeObject(cursor.getBlob(cursor.getColumnIndex(tableUtil.ALARM_NAME))));
					info.setFromDevice((byte) cursor.getInt(cursor.getColumnIndex(tableUtil.ALARM_FROM_DEVICE)));
					info.setAlarmSwitch((byte) cursor.getInt(cursor.getColumnIndex(tableUtil.ALARM_SWITCH)));
					info.setIntelligentRemindSwitch((byte) cursor.getInt(cursor.getColumnIndex(tableUtil.ALARM_INTELLIGENT_REMIND_SWITCH)));
										
					list.add(info);
				}
				cursor.close();
				helper.closeDB();
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		helper.closeDB();
		return null;
	}
	
	/**
	 * 根据闹钟id和来源删除单个闹钟
	 * @param id
	 * @param fromDevice
	 */
	public synchronized void deleteAlarm(final int id , final byte fromDevice,final DBListener<Integer> listener){
		// The listener receives the requested id, not a row count, whether or not a row matched or
		// the delete succeeded.
		RequestMoudle<Integer> requestMoudle = new RequestMoudle<Integer>(new RequestInterface<Integer>() {
			
			@Override
			public Integer requstDbDoing() {
				delete(id, fromDevice);
				return id;
			}
			
			@Override
			public void resultObj(Integer obj) {
				listener.restult(obj);
			}
		});
		requestMoudle.handlerPosrt(new Handler(Looper.getMainLooper()));
	}

	@Override
	public synchronized void deleteAll() {
		try {
			db = helper.openDB(); 
			if(db == null){
				return ;
			}
			db.execSQL("delete from " + table);
			helper.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
			helper.closeDB();
		}
	
	}
	
	/**
	 * Runs on the caller's thread; a row is removed only when both its id and its source device
	 * match.
	 */
	public synchronized void delete(int id,byte fromDevice) {
		try {
			db = helper.openDB(); 
			if(db == null){
				return ;
			}
			db.execSQL("delete from " + table +" where " +
					tableUtil.ALARM_ID+"="+id +" AND "+tableUtil.ALARM_FROM_DEVICE
					+ "=" +fromDevice);
			helper.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
			helper.closeDB();
		}
	
	}
	
	/**
	 * Only clears the static reference: the next getInstance builds a new object, while callers
	 * still holding the old one keep using it.
	 */
	public void release() {
		instance = null;
	}

}
