package com.renladex.bike.amap;

import android.os.Bundle;

import com.renladex.bike.model.response.Bike;

import java.util.ArrayList;

/**
 * The product flavour's own map layer beside the home map: it follows the activity's lifecycle
 * and is told of the nearby bikes.
 */
public interface MapViewController {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();

    void onDestroy();

    /** Called when the home screen reloads the bikes around the map centre. */
    void requestBikesAroundMapCenter();

    void setNearbyBikes(ArrayList<Bike> bikes);
}
