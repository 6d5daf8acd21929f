/*
 * Base for single-record table classes. By default quert returns null, insertData returns 0 and
 * udapterData returns 1.
 */
package com.fd036.lidl.db;

import android.content.Context;

public abstract class AwSingleDB<T> extends AwBaseDB{
	protected static int DAY_TIME = 24 * 60 * 60;// 一天的时间
	protected AwSingleDB(Context context) {
		super(context);
	}
	public T quert(){
		return null;
	}
	public long insertData(T data) {
		long lon = 0;
		return lon;

	}
	public long udapterData(T data) {
		long lon = 1;
		return lon;

	}
}
