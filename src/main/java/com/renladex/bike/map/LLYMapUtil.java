package com.renladex.bike.map;

/**
 * Map geometry helpers.
 */
public interface LLYMapUtil {
    /** The straight distance between two points, in metres. */
    double calculateLineDistance(LLYLatLng from, LLYLatLng to);
}
