package com.renladex.bike.gmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LatLngBoundsBuilder;

/**
 * {@link LatLngBoundsBuilder} over Google's bounds builder.
 */
public class GLatLngBoundsBuilder implements LatLngBoundsBuilder {
    private final LatLngBounds.Builder builder = LatLngBounds.builder();
    private boolean empty = true;

    @Override
    public LatLngBoundsBuilder include(LLYLatLng latLng) {
        builder.include(new LatLng(latLng.latitude, latLng.longitude));
        empty = false;
        return this;
    }

    /** The bounds of the included points, or null when none was included. */
    public LatLngBounds build() {
        return empty ? null : builder.build();
    }
}
