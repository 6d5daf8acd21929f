/*
 * Stand-in for Google Maps (play-services-maps): a renderer with only the members this app calls,
 * not a rebuild; the served play-services-maps is built on AndroidX, which this support-library
 * code can't take.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    // the stand-in draws no zoom controls
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
