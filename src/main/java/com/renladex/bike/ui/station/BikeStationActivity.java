package com.renladex.bike.ui.station;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.model.response.BikeStation;

import java.util.ArrayList;

/**
 * The parking stations near the rider, opened when a ride is to end at a recommended station.
 */
public class BikeStationActivity extends BaseUiActivity {
    private static final String EXTRA_STATIONS = "bike_stations";
    private static final String EXTRA_MY_LATITUDE = "my_latitude";
    private static final String EXTRA_MY_LONGITUDE = "my_longitude";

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
        ArrayList<?> stations = (ArrayList<?>) getIntent().getSerializableExtra(EXTRA_STATIONS);
        ((TextView) findViewById(R.id.tv_bike_station_count))
                .setText(getString(R.string.bike_station_count, stations == null ? 0 : stations.size()));
    }
}
