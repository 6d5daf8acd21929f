/*
 * Lazily created singleton that binds the inherited database behaviour to the point-info table and
 * adds no queries. release() clears it so the next getInstance builds a new one.
 */
package com.fd036.lidl.db.abs;

import android.content.Context;

import com.fd036.lidl.db.AwBaseDB;

public class PointInfoDB extends AwBaseDB {
	synchronized public static PointInfoDB getInstance(Context c) {
		if (instance == null) {
			instance = new PointInfoDB(c);
		}
		return instance;
	}

	private static PointInfoDB instance;

	private static final String TAG = "PointInfoDB";

	@Override
	public void release() {
		instance = null;
	}

	protected PointInfoDB(Context context) {
		super(context);
		table = tableUtil.T_POINTINFO;
	}
}
