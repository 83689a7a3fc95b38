/*
 * Forwards each call to the wrapped Google Maps polyline so the map layer can hide, show or remove
 * it.
 */
package com.renladex.bike.gmap;

import com.google.android.gms.maps.model.Polyline;
import com.renladex.bike.map.LLYPolyline;

/**
 * {@link LLYPolyline} over a Google polyline.
 */
public class GPolyline implements LLYPolyline {
    private final Polyline polyline;

    GPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public void remove() {
        polyline.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        polyline.setVisible(visible);
    }
}
