package com.renladex.bike.map;

import android.os.Bundle;

/**
 * The view showing the map. It must get the activity's lifecycle calls.
 */
public interface LLYMapView {
    interface OnMapReadyCallback {
        void onMapReady(LLYMap map);
    }

    /** Calls back on the main thread once the map can be used. */
    void getMapAsync(OnMapReadyCallback callback);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();
}
