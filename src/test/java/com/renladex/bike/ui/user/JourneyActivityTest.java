package com.renladex.bike.ui.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import backendstub.BackendServer;
import backendstub.BackendState;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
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
import java.time.Instant;
import java.util.Scanner;

@RunWith(BikeTestRunner.class)
public class JourneyActivityTest {

    @Test
    public void drawerRouteListsTheRidersTripsAndOpensATripPageWithItsFigures() throws Exception {
        BackendServer server = BackendServer.startOnce();
        server.reset();
        Device.grantPermissions();
        int memberId = server.member(Session.RIDER).id;
        server.withState(s -> {
            for (int i = 1; i <= 2; i++) {
                BackendState.Order order = new BackendState.Order();
                order.id = 7000 + i;
                order.memberId = memberId;
                order.bikeCode = "B00" + i;
                order.status = "Completed";
                order.createdAt = Instant.now().minusSeconds(3600 * i);
                BackendState.Trip trip = new BackendState.Trip();
                trip.id = 900 + i;
                trip.distance = 1000 + i;
                trip.status = "Completed";
                trip.startedAt = order.createdAt;
                trip.stoppedAt = order.createdAt.plusSeconds(600);
                order.trips.add(trip);
                s.orders.put(order.id, order);
            }
            return null;
        });
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.tv_my_route).performClick();
        JourneyActivity journey = Screens.next(main);
        ListView list = journey.findViewById(R.id.lv_journey);
        Wait.until("the rider's two trips", () -> list.getCount() == 2);
        assertTrue(list.getItemAtPosition(1).toString().contains("B002"));

        list.performItemClick(null, 1, 1);
        WebViewActivity page = Screens.next(journey);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("/trip.html?id=902&sessionId="));
        try (InputStream in = new URL(url).openStream()) {
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html, html.contains("Bike B002") && html.contains("Distance: 1002 m"));
        }
    }
}
