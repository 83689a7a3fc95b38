/*
 * Checks that, during a ride, the home screen's recommended-station button opens a list of
 * stations with each one's distance from the rider's position.
 */
package com.renladex.bike.ui.station;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Rides;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(BikeTestRunner.class)
public class BikeStationActivityTest {

    @Test
    public void recommendedStationsListEachStationWithItsDistanceFromTheRider() {
        Rides.riderWithSeedLocks();
        Rides.riding("10000002", 10);
        MainActivity main = Screens.home(39.9035, 116.4060); // 55 m north of Wangfujing South Station
        TextView bluetoothButton = main.findViewById(R.id.btn_unlock_bt);
        // The test waits until the Bluetooth button reads park for now, the sign that the ride is
        // on screen, before opening the stations.
        Wait.until("the riding buttons", () -> bluetoothButton.getText().toString().equals(main.getString(R.string.lock_btn_park_for_now)));
        main.findViewById(R.id.iv_map_recommended_bike_station).performClick();
        BikeStationActivity stations = Screens.next(main);
        ListView list = stations.findViewById(R.id.lv_bike_stations);
        // No wait here: the list must already be filled when the screen comes up, nearest first,
        // with 305m for the second station.
        assertEquals(2, list.getCount());
        assertEquals("Wangfujing South Station, 55m away", list.getItemAtPosition(0));
        assertEquals("Tiananmen East Station, 305m away", list.getItemAtPosition(1));
    }
}
