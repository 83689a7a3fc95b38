/*
 * Measures ground distance between two points as great-circle distance on a sphere of radius
 * 6371009 metres; GMap uses it for the distance on station labels.
 */
package com.renladex.bike.gmap;

import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMapUtil;

/**
 * Map geometry on the WGS84 sphere.
 */
public class GMapUtil implements LLYMapUtil {
    private static final double EARTH_RADIUS = 6371009.0;

    /** Great-circle (haversine) distance in metres. */
    @Override
    public double calculateLineDistance(LLYLatLng from, LLYLatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamping at 1 keeps rounding from pushing asin out of its domain for near-antipodal
        // points; for example, (0,0) to (0,1) gives about 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
