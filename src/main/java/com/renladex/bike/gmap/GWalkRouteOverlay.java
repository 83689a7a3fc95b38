/*
 * Draws a walking route as one Google Maps polyline: addToMap chains the optional start, each
 * step's start and end, then the optional end, dropping any point equal to the one just before,
 * and removeFromMap takes the line off. addToMap removes its earlier line first, so calling it
 * twice leaves one line.
 */
package com.renladex.bike.gmap;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LLYWalkPath;

/**
 * A walking route drawn as one line from start, through each step, to end.
 */
public class GWalkRouteOverlay implements LLYRouteOverlay {
    private static final int ROUTE_COLOR = Color.rgb(0x43, 0xA0, 0x47);

    private final Context context;
    private final GMap map;
    private final LLYWalkPath path;
    private final LLYLatLng start;
    private final LLYLatLng end;
    /**
     * Null until addToMap runs and again after removeFromMap.
     */
    private Polyline polyline;

    public GWalkRouteOverlay(Context context, LLYMap map, LLYWalkPath path, LLYLatLng start, LLYLatLng end) {
        this.context = context;
        // The map must be a GMap, else this cast throws ClassCastException.
        this.map = (GMap) map;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    @Override
    public void addToMap() {
        removeFromMap();
        PolylineOptions options = new PolylineOptions()
                .color(ROUTE_COLOR)
                .width(4 * context.getResources().getDisplayMetrics().density);
        LatLng last = null;
        if (start != null) {
            last = add(options, last, start);
        }
        // path itself must not be null; only its steps list may be.
        if (path.steps != null) {
            for (LLYWalkPath.Step step : path.steps) {
                last = add(options, last, step.start);
                last = add(options, last, step.end);
            }
        }
        if (end != null) {
            // Nothing follows the end point, so the returned value is dropped.
            add(options, last, end);
        }
        polyline = map.getGoogleMap().addPolyline(options);
    }

    /** Adds the point unless it repeats the last one. */
    private static LatLng add(PolylineOptions options, LatLng last, LLYLatLng point) {
        LatLng latLng = new LatLng(point.latitude, point.longitude);
        // For the first point last is null, so equals is false and it is added; a step's end equal
        // to the next step's start appears once.
        if (!latLng.equals(last)) {
            options.add(latLng);
        }
        return latLng;
    }

    @Override
    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }
}
