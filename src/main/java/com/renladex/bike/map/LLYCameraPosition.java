package com.renladex.bike.map;

/**
 * Where the map camera looks and how far it is zoomed.
 */
public class LLYCameraPosition {
    private final LLYLatLng target;
    private final float zoom;

    public LLYCameraPosition(LLYLatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LLYLatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
