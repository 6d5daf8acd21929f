/*
 * Lazily created singleton that binds the inherited database behaviour to the map-info table and
 * adds no queries of its own. Every getInstance call records the latest context, even when the
 * instance already exists.
 */
package com.fd036.lidl.db.abs;

import android.content.Context;

import com.fd036.lidl.db.AwBaseDB;

public class MapInfoDB extends AwBaseDB {

	private static MapInfoDB instance;

	private static final String TAG = "MapInfoDB";
	private static Context mContext;

	synchronized public static MapInfoDB getInstance(Context c) {
		mContext = c;
		if (instance == null) {
			instance = new MapInfoDB(c);
		}
		return instance;
	}

	@Override
	public void release() {

		instance = null;
	}

	protected MapInfoDB(Context context) {
		super(context);
		table = tableUtil.T_MAPINFO;
	}

}
