/*
 * Lists nearby parking stations with their distance from the rider. launchFrom packs the stations
 * and the rider's coordinates into extras. onCreate reads them back and builds one text row per
 * station. A missing list leaves the empty view showing.
 */
package com.renladex.bike.ui.station;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.gmap.GMapUtil;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.util.StringFormatHelper;

import java.util.ArrayList;

/**
 * The parking stations near the rider, opened when a ride is to end at a recommended station: each
 * station's name (or address) and its distance from the rider.
 */
public class BikeStationActivity extends BaseUiActivity {
    /**
     * These extra keys must match between launchFrom and onCreate.
     */
    private static final String EXTRA_STATIONS = "bike_stations";
    private static final String EXTRA_MY_LATITUDE = "my_latitude";
    private static final String EXTRA_MY_LONGITUDE = "my_longitude";

    /**
     * myLatLng is dereferenced here, so it must not be null. The latitude and longitude travel as
     * two separate doubles.
     */
    public static void launchFrom(Context context, ArrayList<BikeStation> stations, LLYLatLng myLatLng) {
        Intent intent = new Intent(context, BikeStationActivity.class);
        intent.putExtra(EXTRA_STATIONS, stations);
        intent.putExtra(EXTRA_MY_LATITUDE, myLatLng.latitude);
        intent.putExtra(EXTRA_MY_LONGITUDE, myLatLng.longitude);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_station);
        getNavigationBar().setTitleText(R.string.bike_station_title);
        // The list is read back as ArrayList<?>, and each item is cast to BikeStation inside the
        // loop.
        ArrayList<?> stations = (ArrayList<?>) getIntent().getSerializableExtra(EXTRA_STATIONS);
        // Missing coordinates default to 0, and distances are then measured from that point.
        LLYLatLng myLatLng = new LLYLatLng(getIntent().getDoubleExtra(EXTRA_MY_LATITUDE, 0),
                getIntent().getDoubleExtra(EXTRA_MY_LONGITUDE, 0));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // A null list leaves the adapter empty, so the empty view shows.
        if (stations != null) {
            for (Object item : stations) {
                BikeStation station = (BikeStation) item;
                // The int cast drops the fraction, so 245.8 m becomes 245.
                int meters = (int) new GMapUtil().calculateLineDistance(myLatLng, station.makeCenterPoint());
                // An empty or null name falls back to the station's address.
                adapter.add(getString(R.string.bike_station_item, TextUtils.isEmpty(station.name) ? station.address : station.name,
                        StringFormatHelper.getDistanceText(this, meters, 1000)));
            }
        }
        ListView listView = findViewById(R.id.lv_bike_stations);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tv_empty));
    }
}
