/*
 * Static settings shared across the process: build-mode flags, plus a Context and a Handler that
 * stay null until some code assigns them.
 */
package com.zenvaza.basecomm;

import android.content.Context;
import android.os.Handler;

public class Config  {

	/**
	 * The only flag that is not final, so it can be changed at runtime.
	 */
	public static boolean isOverseasMode = true; // 是否是海外版本SDK
	public static final boolean isCombinTestVersion = false;
	public static final boolean isLine = true;// 是否在线上环境
    public static final boolean isRemoveThreeMinuterSleep = true;
	public static final boolean isClearAtFirst = true;

	public static final boolean isGetRSSIValue = false;

	public static final boolean isFendaBeta = false;
	public static Context mContext;

	public static Handler mHandler;

}
