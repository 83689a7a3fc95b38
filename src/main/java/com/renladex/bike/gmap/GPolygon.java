/*
 * Wraps a Google Maps polygon so the map layer can hide, recolour, remove it and test points
 * against it; contains runs an even-odd ray cast over the polygon's current points.
 */
package com.renladex.bike.gmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYPolygon;

import java.util.List;

/**
 * {@link LLYPolygon} over a Google polygon. A point is inside by the even-odd rule on its
 * outline, taken flat in degrees (the areas are city-sized).
 */
public class GPolygon implements LLYPolygon {
    private final Polygon polygon;

    GPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    @Override
    public void remove() {
        polygon.remove();
    }

    @Override
    public void setFillColor(int fillColor) {
        polygon.setFillColor(fillColor);
    }

    @Override
    public boolean contains(LLYLatLng location) {
        if (location == null) return false;
        List<LatLng> points = polygon.getPoints();
        boolean inside = false;
        // j trails i by one, starting at the last point, so each pass tests the edge
        // points[j]-points[i] and the ring closes; an empty outline returns false.
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(j);
            // Only edges straddling the point's latitude count, so the divisor is never zero; edge
            // (0,0)-(2,2) at latitude 1 crosses at longitude 1, so a point at longitude 0.5 flips
            // inside.
            if ((a.latitude > location.latitude) != (b.latitude > location.latitude)
                    && location.longitude < (b.longitude - a.longitude) * (location.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public void setVisible(boolean visible) {
        polygon.setVisible(visible);
    }
}
