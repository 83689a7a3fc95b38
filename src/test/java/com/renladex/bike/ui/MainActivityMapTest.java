/*
 * Exercises the home map against the backend server and a maps service whose URL comes from a
 * system property. It covers bike and station markers, the picked bike's panel and walking route,
 * the ride area and the out-of-area marker, and the failure of the city lookup. It also covers
 * choosing a city, searching a place, and the list of bikes near the picked one. Helpers read the
 * navigation bar's city label, compare the camera target within 0.01 degrees, and recognise the
 * ride area by one known vertex. Another helper keeps reporting location fixes while it waits,
 * since several results follow only from a reported location.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backendstub.BackendServer;
import backendstub.BackendState;

import com.google.android.gms.maps.GoogleMap;
import com.renladex.bike.MainApplication;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.HomeMap;
import com.renladex.bike.testutil.Rides;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The home map: nearby bikes, picking one, stations, the ride area, searching a place, around bikes. */
@RunWith(BikeTestRunner.class)
public class MainActivityMapTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void nearbyBikesShowAndTappingOneShowsItsCodeRouteAndPrice() {
        Device.reportLocation(Device.LATITUDE, Device.LONGITUDE); // the phone knows where it is before the home opens
        MainActivity main = Screens.home();
        GoogleMap map = HomeMap.of(main);
        // Every bike the server holds must end up with exactly one marker at its own position.
        for (BackendState.Bike bike : BackendServer.startOnce().bikes()) {
            Wait.until("the marker of bike " + bike.code, () -> HomeMap.markersAt(map, bike.latitude, bike.longitude).size() == 1);
        }
        BackendState.Bike bike = BackendServer.startOnce().bike("10000001");
        map.performMarkerClick(HomeMap.markersAt(map, bike.latitude, bike.longitude).get(0));
        // A route counts only if its last point is the tapped bike's position.
        Wait.until("the walk route to the bike", () -> map.getPolylines().stream().anyMatch(route -> route.getPoints()
                .get(route.getPoints().size() - 1).equals(new LatLng(bike.latitude, bike.longitude))));
        assertEquals("Bike 10000001", ((TextView) main.findViewById(R.id.tv_top_bike_code)).getText().toString());
        assertEquals("CN¥1 per 30 min", ((TextView) main.findViewById(R.id.tv_drive_message_1)).getText().toString());
        assertTrue(main.findViewById(R.id.home_top).isShown());
        main.findViewById(R.id.tv_colse).performClick();
        assertEquals("closing the panel centres the map on the phone", 17f, map.getCameraPosition().zoom, 0.01f);
        assertTrue(cameraAt(map, Device.LATITUDE, Device.LONGITUDE));
    }

    @Test
    public void stationsTabShowsStationsAndTappingOneShowsItsArea() {
        MainActivity main = Screens.home();
        GoogleMap map = HomeMap.of(main);
        // Waiting for the bikes first means the switch to stations happens after the bike markers
        // have loaded, so their hiding can be checked.
        Wait.until("the bikes", () -> !HomeMap.markersAt(map, 39.9050, 116.4080).isEmpty());
        main.findViewById(R.id.rbCheckStation).performClick();
        Wait.until("the station marker", () -> HomeMap.markersAt(map, 39.9050, 116.4090).size() == 1);
        assertTrue("bikes hidden", HomeMap.markersAt(map, 39.9050, 116.4080).isEmpty());
        map.performMarkerClick(HomeMap.markersAt(map, 39.9050, 116.4090).get(0));
        // Tapping the station adds a second marker at the same coordinates, which is the info
        // marker.
        Wait.until("the station's info marker", () -> HomeMap.markersAt(map, 39.9050, 116.4090).size() == 2);
        // Only a visible polygon with a vertex at this point counts as the station's area.
        assertTrue("the station's area", map.getPolygons().stream().anyMatch(area -> area.isVisible()
                && area.getPoints().stream().anyMatch(p -> Math.abs(p.latitude - 39.9054) < 1e-6 && Math.abs(p.longitude - 116.4094) < 1e-6)));
    }

    /** Waits while the phone goes on reporting its place about twice a second, as its GPS does. */
    private static void untilWithFixes(String what, double latitude, double longitude, Callable<Boolean> condition) {
        // A one-element array, because the lambda cannot assign a local variable. Wait polls at
        // least every 20 ms, so one fix per 25 polls is at most about two a second. The first poll
        // (0 % 25 == 0) reports at once.
        int[] ticks = {0};
        Wait.until(what, () -> {
            if (ticks[0]++ % 25 == 0) Device.reportLocation(latitude, longitude);
            return condition.call();
        });
    }

    /** The navigation bar's city label (its right-hand view). */
    private static TextView cityLabel(MainActivity main) {
        // The label is the first child of the navigation bar's third group.
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(2)).getChildAt(0);
    }

    private static boolean cameraAt(GoogleMap map, double latitude, double longitude) {
        LatLng target = map.getCameraPosition().target;
        // 0.01 degrees of latitude is roughly a kilometre, which is loose enough to absorb
        // animation and projection rounding.
        return Math.abs(target.latitude - latitude) < 0.01 && Math.abs(target.longitude - longitude) < 0.01;
    }

    private static boolean rideAreaDrawn(GoogleMap map) {
        for (Polygon polygon : map.getPolygons()) {
            for (LatLng point : polygon.getPoints()) {
                // A vertex at this point within 1e-6 degrees is taken as the sign that the ride
                // area is drawn.
                if (Math.abs(point.latitude - 39.8842) < 1e-6 && Math.abs(point.longitude - 116.3824) < 1e-6) return true;
            }
        }
        return false;
    }

    @Test
    public void rideAreaButtonDrawsTheAreaAndMovesTheCameraToIt() {
        MainActivity main = Screens.home();
        GoogleMap map = HomeMap.of(main);
        untilWithFixes("the city found from the location", Device.LATITUDE, Device.LONGITUDE, () -> cityLabel(main).getText().toString().equals("Beijin..."));
        main.findViewById(R.id.btn_ride_area).performClick();
        // The button first shows an explanation dialog, and only its OK button draws the area.
        Wait.until("the ride area's explanation", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ride_area_ok).performClick();
        Wait.until("the ride area", () -> rideAreaDrawn(map));
        // The camera must be on the city centre and zoomed out below 16 to frame the area.
        assertTrue(cameraAt(map, 39.9042, 116.4074));
        assertTrue("zoomed out to the area", map.getCameraPosition().zoom < 16);
    }

    @Test
    public void ridingOutOfTheRideAreaShowsTheOutOfAreaMarker() {
        Session.signIn(Session.RIDER);
        Rides.riding("10000001", 5);
        MainActivity main = Screens.home();
        GoogleMap map = HomeMap.of(main);
        TextView bluetoothButton = main.findViewById(R.id.btn_unlock_bt);
        // During a ride, this button reads park-for-now, which shows that the riding state has
        // loaded.
        Wait.until("the riding buttons", () -> bluetoothButton.getText().toString().equals(main.getString(R.string.lock_btn_park_for_now)));
        // Before leaving the area, there is exactly one marker at the phone's position.
        untilWithFixes("the city and its ride area", Device.LATITUDE, Device.LONGITUDE, () -> cityLabel(main).getText().toString().equals("Beijin...")
                && rideAreaDrawn(map) && HomeMap.markersAt(map, Device.LATITUDE, Device.LONGITUDE).size() == 1);
        untilWithFixes("the out-of-area marker beside my location", 39.95, 116.4074, // ridden out of the area, to the north
                () -> HomeMap.markersAt(map, 39.95, 116.4074).size() == 2);
        // The two markers at the new position are kept so that their icons can be compared after
        // their screen is gone.
        List<Marker> shown = HomeMap.markersAt(map, 39.95, 116.4074);
        Screens.home(); // a new home screen; the earlier one is destroyed
        Object[] icons = shown.stream().map(Marker::getIcon).toArray();
        // One second of looper time lets any animation still tied to the old screen run; unchanged
        // icons show that it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals("the out-of-area animation ended with its screen", icons, shown.stream().map(Marker::getIcon).toArray());
    }

    @Test
    public void aFailedLookupOfThePhonesCityLeavesTheHomeRunning() throws IOException {
        // the map services answer the phone's address and fail the lookup of its city that follows
        String services = System.getProperty("bike.mapsApiUrl");
        // Set on the first request whose query starts with address=, and it stays set because of
        // |=. Requests before that are relayed to the real services URL, and every one after gets
        // a 500 with no body.
        boolean[] cityAsked = {false};
        HttpServer failingCityLookup = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failingCityLookup.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            cityAsked[0] |= uri.getRawQuery().startsWith("address=");
            byte[] body = cityAsked[0] ? new byte[0] : new URL(services + uri.getRawPath() + "?" + uri.getRawQuery()).openStream().readAllBytes();
            // A length of -1 tells the server to send no body.
            exchange.sendResponseHeaders(cityAsked[0] ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failingCityLookup.start();
        // Points the app at this relay through the property; the finally block restores the old
        // value for later tests.
        System.setProperty("bike.mapsApiUrl", "http://127.0.0.1:" + failingCityLookup.getAddress().getPort());
        try {
            Screens.home();
            Wait.until("the city's lookup", () -> cityAsked[0]);
            // Nothing visible changes on failure, so one second of real time is given for the 500
            // to arrive and be handled.
            long answered = System.currentTimeMillis() + 1000;
            Wait.until("its failure to come in", () -> System.currentTimeMillis() > answered);
            // After the failure, no city info has been stored.
            assertNull(MainApplication.getApplication().getLastCityInfo());
        } finally {
            System.setProperty("bike.mapsApiUrl", services);
            failingCityLookup.stop(0);
        }
    }

    @Test
    public void cityLabelOpensTheChooserAndTheChosenCityLoadsItsAreaAndBikes() throws InterruptedException {
        MainActivity main = Screens.home(51.5074, -0.1278); // the phone is in London, outside every ride area
        GoogleMap map = HomeMap.of(main);
        // Both the prompt and stored city info are needed before the label can be tapped to
        // choose.
        untilWithFixes("the city prompt", 51.5074, -0.1278, () -> cityLabel(main).getText().toString().equals("Pick a city")
                && MainApplication.getApplication().getLastCityInfo() != null);
        Screens.settle(); // the home's loading is done: nothing else is on the line when the user picks
        cityLabel(main).performClick();
        CityChooseActivity chooser = Screens.next(main);
        ListView cities = chooser.findViewById(R.id.lv_cities);
        cities.performItemClick(null, 0, 0);
        // The shadow does not pass the chooser's result back on its own, so it is handed to the
        // home screen directly.
        shadowOf(main).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The pick asks for bikes around the camera, still on London, before the camera's move to Beijing asks for
        // Beijing's; on a quiet line the first answer comes first, so it cannot clear Beijing's bikes afterwards.
        Thread.sleep(500);
        // The label shows the chosen city at once.
        assertEquals("Beijin...", cityLabel(main).getText().toString());
        Wait.until("the ride area", () -> rideAreaDrawn(map));
        // Fixes keep reporting London, yet Beijing's bike must still appear, because the chosen
        // city governs which bikes are loaded.
        untilWithFixes("Beijing's bikes", 51.5074, -0.1278, () -> HomeMap.markersAt(map, 39.9050, 116.4080).size() == 1);
    }

    @Test
    public void searchedPlaceMovesTheCamera() {
        MainActivity main = Screens.home();
        GoogleMap map = HomeMap.of(main);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(0)).getChildAt(2).performClick();
        // The search icon is the third child of the navigation bar's first group.
        SearchLocationActivity search = Screens.next(main);
        ((EditText) search.findViewById(R.id.et_search_location)).setText("Shanghai");
        search.findViewById(R.id.btn_search_location).performClick();
        ListView places = search.findViewById(R.id.lv_search_location);
        Wait.until("the place found", () -> places.getCount() == 1);
        places.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Picking the single result must move the camera to Shanghai's coordinates.
        Wait.until("the camera in Shanghai", () -> cameraAt(map, 31.2304, 121.4737));
    }

    @Test
    public void searchIsRefusedWhileAnOrderExists() {
        Session.signIn(Session.RIDER);
        Rides.riding("10000001", 5);
        MainActivity main = Screens.home();
        TextView bluetoothButton = main.findViewById(R.id.btn_unlock_bt);
        Wait.until("the riding buttons", () -> bluetoothButton.getText().toString().equals(main.getString(R.string.lock_btn_park_for_now)));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(0)).getChildAt(2).performClick();
        // While a ride is in progress, the search tap shows this toast and starts nothing.
        assertEquals("Search is not available during an order", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aroundBikesListsTheKind2BikesNearThePickedOneAndPickingOneSelectsIt() {
        BackendServer.startOnce().withState(s -> { // bike 10000002 stands some 14 m from 10000001
            BackendState.Bike near = BackendServer.startOnce().bike("10000002");
            near.latitude = 39.9051;
            // The lambda's value is the last assignment, which withState passes back unused.
            return near.longitude = 116.4081;
        });
        MainActivity main = Screens.home();
        GoogleMap map = HomeMap.of(main);
        // Waiting for the city also gives the settings, including the near distance, time to
        // arrive.
        untilWithFixes("the settings' near distance", Device.LATITUDE, Device.LONGITUDE, () -> cityLabel(main).getText().toString().equals("Beijin..."));
        Wait.until("the bikes", () -> HomeMap.markersAt(map, 39.9051, 116.4081).size() == 1);
        // Taps bike 10000001 at its original position, which bike 10000002 now stands close to.
        map.performMarkerClick(HomeMap.markersAt(map, 39.9050, 116.4080).get(0));
        View aroundBikes = main.findViewById(R.id.tv_top_around_bikes);
        Wait.until("the around-bikes link", aroundBikes::isShown);
        aroundBikes.performClick();
        Wait.until("the around-bikes list", () -> main.getSupportFragmentManager().findFragmentByTag("AroundBikesDialogFragment") != null);
        ViewGroup list = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AroundBikesDialogFragment")).getDialog().findViewById(R.id.ll_around_bikes);
        // Exactly one row is expected: bike 10000002, the only one moved close to the picked bike.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        // Tapping the row makes bike 10000002 the bike shown in the top panel.
        Wait.until("bike 10000002 picked", () -> ((TextView) main.findViewById(R.id.tv_top_bike_code)).getText().toString().equals("Bike 10000002"));
    }
}
