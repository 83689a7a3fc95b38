package com.renladex.bike.testutil;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.renladex.bike.R;

import java.util.ArrayList;
import java.util.List;

/** The home screen's map as the user sees it: its markers and shapes, and taps on them. */
public final class HomeMap {

    private HomeMap() {
    }

    /** The map of the screen's map view, handed over as the view hands it to the app. */
    public static GoogleMap of(Activity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) screen.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        Wait.until("the map", () -> map[0] != null);
        return map[0];
    }

    /** The shown markers standing at the given place. */
    public static List<Marker> markersAt(GoogleMap map, double latitude, double longitude) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible() && Math.abs(marker.getPosition().latitude - latitude) < 1e-6
                    && Math.abs(marker.getPosition().longitude - longitude) < 1e-6) {
                found.add(marker);
            }
        }
        return found;
    }
}
