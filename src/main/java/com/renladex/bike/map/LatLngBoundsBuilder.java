package com.renladex.bike.map;

/**
 * Collects points; the map moves its camera to show them all.
 */
public interface LatLngBoundsBuilder {
    LatLngBoundsBuilder include(LLYLatLng latLng);
}
