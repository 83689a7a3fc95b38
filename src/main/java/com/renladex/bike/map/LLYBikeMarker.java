package com.renladex.bike.map;

import com.renladex.bike.model.response.Bike;

/**
 * The marker of one bike.
 */
public interface LLYBikeMarker extends LLYMarker {
    /** Shows the bike's own icon once it is loaded, the default bike icon until then. */
    void setIcon(Bike bike);
}
