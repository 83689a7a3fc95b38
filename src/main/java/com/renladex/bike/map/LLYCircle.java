package com.renladex.bike.map;

/**
 * A circle on the map, radius in metres.
 */
public interface LLYCircle {
    void setCenter(LLYLatLng center);

    void setRadius(double radius);
}
