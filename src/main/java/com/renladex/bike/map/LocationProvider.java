package com.renladex.bike.map;

import android.location.Location;

/**
 * A source of device locations, which it posts as {@link LocationChangedEvent}.
 */
public interface LocationProvider {
    void startLocation();

    void stopLocation();

    Location getLastKnownLocation();
}
