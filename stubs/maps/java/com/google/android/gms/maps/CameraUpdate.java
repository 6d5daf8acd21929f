/*
 * Stand-in for Google Maps (play-services-maps): a renderer with only the members this app calls,
 * not a rebuild; the served play-services-maps is built on AndroidX, which this support-library
 * code can't take.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
