/*
 * Gives a bike station's Google marker its own handle type; only code in this package can build
 * one, and GMap registers each one it makes.
 */
package com.renladex.bike.gmap;

import com.google.android.gms.maps.model.Marker;
import com.renladex.bike.map.LLYBikeStationMarker;

/**
 * A bike station's marker.
 */
public class GBikeStationMarker extends GMarker implements LLYBikeStationMarker {

    GBikeStationMarker(GMap map, Marker marker) {
        super(map, marker);
    }
}
