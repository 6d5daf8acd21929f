/*
 * Stand-in for Google Maps (play-services-maps): a renderer with only the members this app calls,
 * not a rebuild; the served play-services-maps is built on AndroidX, which this support-library
 * code can't take.
 */
package com.google.android.gms.maps.model;

/** A handle on what was added to the map. */
public final class Marker {
}
