/*
 * Stand-in for Google Maps (play-services-maps): a renderer with only the members this app calls,
 * not a rebuild; the served play-services-maps is built on AndroidX, which this support-library
 * code can't take.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
