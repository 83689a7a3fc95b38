/*
 * Checks that the drawer's route item lists the rider's completed trips and that tapping one opens
 * a web page for that trip, which is then fetched over HTTP to check its figures.
 */
package com.renladex.bike.ui.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import backendstub.BackendServer;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Rides;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.webplugin.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(BikeTestRunner.class)
public class JourneyActivityTest {

    @Test
    public void drawerRouteListsTheRidersTripsAndOpensATripPageWithItsFigures() throws Exception {
        // The setup is inline here: the stub backend is reset and permissions are granted before
        // the two completed orders and the sign-in.
        BackendServer server = BackendServer.startOnce();
        server.reset();
        Device.grantPermissions();
        Rides.completedOrders(2);
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.tv_my_route).performClick();
        JourneyActivity journey = Screens.next(main);
        ListView list = journey.findViewById(R.id.lv_journey);
        Wait.until("the rider's two trips", () -> list.getCount() == 2);
        assertTrue(list.getItemAtPosition(0).toString().contains("10000002"));

        // A click on row 0, the newest trip, opens the trip page.
        list.performItemClick(null, 0, 0);
        WebViewActivity page = Screens.next(journey);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page address carries trip id 902 and the session id as query parameters.
        assertTrue(url, url.contains("/trip.html?id=902&sessionId="));
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // page as one token.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html, html.contains("Bike 10000002") && html.contains("Distance: 1002 m"));
        }
    }
}
