package com.renladex.bike.map;

/**
 * A line on the map.
 */
public interface LLYPolyline {
    void setVisible(boolean visible);
}
