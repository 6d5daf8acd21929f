/*
 * Static helpers that are never instantiated: a region check on the device configuration, the
 * app's version label, a click debounce built on one shared timestamp, and unsigned byte
 * formatting.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;

import java.util.Locale;

public class CommonUtils {

    /**
     * Shared by every caller of isFastDoubleClick, so clicks on different views count against the
     * same half-second window.
     */
    private static long lastClickTime;

    private CommonUtils() {

    }


    public static boolean isChinaFont(Context context) {
        // A null context counts as the China region.
        if (context == null)
            return true;
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        // Checks the region, not the display language: a device in Chinese but with another region
        // returns false.
        String country = locale.getCountry();
        //如果手机的地区是中国
        if ("CN".equals(country)) {
            return true;
        }
        return false;
    }


    public static String getAPPVersion(Context context) {
        String curversionName = null;

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Prefixes "V", so versionName 1.2 gives "V1.2"; null is returned when the package
            // lookup fails.
            curversionName = "V" + pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return curversionName;
    }


    /**
     * True when called again within half a second of the last call.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        lastClickTime = time;
        // The timestamp updates on every call, even a rejected fast one; a negative interval, from
        // the clock moving back, is not treated as a double click.
        return interval >= 0 && interval < 500;
    }

    /**
     * The byte as its unsigned decimal value.
     */
    public static String getByteString(byte value) {
        // For example, (byte) 0x80 gives "128" rather than "-128".
        return String.valueOf(value & 0xFF);
    }

}
