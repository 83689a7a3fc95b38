/*
 * Forwards a host's lifecycle calls to a Google MapView and hands the map out, once ready, as a
 * GMap. The host must call each method from its matching lifecycle callback, starting with
 * onCreate, as MapView requires.
 */
package com.renladex.bike.gmap;

import android.os.Bundle;

import com.google.android.gms.maps.MapView;
import com.renladex.bike.map.LLYMapView;

/**
 * {@link LLYMapView} over Google's MapView.
 */
public class GMapView implements LLYMapView {
    private final MapView mapView;

    public GMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void getMapAsync(OnMapReadyCallback callback) {
        // Each call wraps the GoogleMap in a new GMap, with its own marker table and icon cache.
        mapView.getMapAsync(googleMap -> callback.onMapReady(new GMap(mapView.getContext(), googleMap)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }
}
