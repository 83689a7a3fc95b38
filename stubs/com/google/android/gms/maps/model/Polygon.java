/*
 * Stand-in for Google Play services (play-services-maps / play-services-base): the host app that
 * renders maps on a device is not here. Only the members the app calls, keeping the state a real map
 * would show so that it can be read back.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final GoogleMap map;
    private final List<LatLng> points;
    private int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private boolean visible;

    public Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.visible = options.visible;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.removeShape(this);
    }
}
