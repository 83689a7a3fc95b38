package com.renladex.bike.map;

/**
 * A drawn route that can be put on the map and taken off again.
 */
public interface LLYRouteOverlay {
    void addToMap();

    void removeFromMap();
}
