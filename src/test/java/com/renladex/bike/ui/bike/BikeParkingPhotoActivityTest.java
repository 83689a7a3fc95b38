/*
 * Shows that tapping the info window of the bike a rider has ordered opens its parking photo, and
 * that liking it is recorded on the server for that member. The test turns a riding order into a
 * pending one with no trips, opens the home map, and taps the marker's info window. It then reads
 * the photoLike reports from the backend.
 */
package com.renladex.bike.ui.bike;

import static org.junit.Assert.assertEquals;

import backendstub.BackendServer;
import backendstub.BackendState;

import com.google.android.gms.maps.GoogleMap;
import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.HomeMap;
import com.renladex.bike.testutil.Rides;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(BikeTestRunner.class)
public class BikeParkingPhotoActivityTest {

    @Test
    public void theOrderedBikesInfoWindowOpensItsPhotoWhichTheMemberLikes() {
        // Seeds the rider and the locks the ride below depends on.
        Rides.riderWithSeedLocks();
        BackendState.Order reserved = Rides.riding("10000002", 0);
        BackendServer.startOnce().withState(s -> {
            // The order is made Pending with its trips cleared, so the home map shows it as an
            // ordered bike instead of a ride in progress.
            reserved.status = "Pending";
            reserved.trips.clear();
            return null;
        });
        MainActivity main = Screens.home();
        GoogleMap map = HomeMap.of(main);
        // The map opens the ordered bike's info window by itself, so the test waits for a marker
        // to hold it.
        Wait.until("the reserved bike's info window", () -> map.getInfoWindowMarker() != null);
        map.performInfoWindowClick();
        BikeParkingPhotoActivity photo = Screens.next(main);
        // The like is sent to the server, which answers with the thank-you toast that the test
        // waits for.
        photo.findViewById(R.id.btn_parking_photo_like).performClick();
        Wait.until("the like's answer", () -> "Thanks for the like".equals(ShadowToast.getTextOfLatestToast()));
        List<BackendState.Report> likes = BackendServer.startOnce().reports("photoLike");
        // Exactly one like must be recorded, by the signed-in rider.
        assertEquals(1, likes.size());
        assertEquals(BackendServer.startOnce().member(Session.RIDER).id, likes.get(0).memberId);
        // The photo URL sent with the like is the server's base URL plus the photo's path.
        assertEquals(BackendServer.startOnce().baseUrl() + "/h5/img/bike_2.png", likes.get(0).body.get("photoUrl"));
    }
}
