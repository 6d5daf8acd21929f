/*
 * Stand-in for Google Maps (play-services-maps): a renderer with only the members this app calls,
 * not a rebuild; the served play-services-maps is built on AndroidX, which this support-library
 * code can't take.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    // the stand-in itself is the maps service, so it is always there
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
