/*
 * Stand-in for Google Maps (play-services-maps): a renderer with only the members this app calls,
 * not a rebuild; the served play-services-maps is built on AndroidX, which this support-library
 * code can't take.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Lines are drawn straight on the screen, in the order they were added. */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = 0xff000000;

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
