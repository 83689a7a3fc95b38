package com.renladex.bike.map;

/**
 * The marker of one bike station.
 */
public interface LLYBikeStationMarker extends LLYMarker {
}
