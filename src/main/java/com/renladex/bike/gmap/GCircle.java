/*
 * Wraps a Google circle so the shared map interface can move and resize it, turning each new
 * centre into a Google LatLng; GMap builds one for the user-location circle.
 */
package com.renladex.bike.gmap;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;

/**
 * {@link LLYCircle} over a Google circle.
 */
public class GCircle implements LLYCircle {
    private final Circle circle;

    GCircle(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void setCenter(LLYLatLng center) {
        circle.setCenter(new LatLng(center.latitude, center.longitude));
    }

    @Override
    public void setRadius(double radius) {
        circle.setRadius(radius);
    }
}
