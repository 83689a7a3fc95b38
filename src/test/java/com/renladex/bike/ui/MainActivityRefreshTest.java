/*
 * Covers what the home screen loads from the backend and how it reacts: the version check and its
 * update dialog, the marquee, top and pop ads, the network error dialog with its retry, the
 * offline banner, and the customer service and more-services buttons. Each test changes the
 * backend's state before Screens.home opens MainActivity and then waits with Wait.until for the
 * expected view, dialog or fragment. One test turns on a JVM-wide Robolectric property, and
 * tearDown clears it again after every test.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import backendstub.BackendServer;
import backendstub.BackendState;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.ad.AdsHomePopDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** What the home screen loads once the network is up: version, settings and ads; the network's state; service. */
@RunWith(BikeTestRunner.class)
public class MainActivityRefreshTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so the window-visibility switch is
        // cleared here to keep it from reaching later tests.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndTheMarqueeAdShows() {
        // Publishing 1.9.0 as the latest version is what makes the home screen's version check
        // open the update dialog.
        BackendServer.startOnce().withState(s -> s.latestVersion = "1.9.0");
        MainActivity main = Screens.home();
        // The dialog is found by its fragment tag, so the wait ends as soon as the fragment is
        // added, even before its dialog is filled in.
        Wait.until("the update dialog", () -> main.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion") != null);
        DialogFragment update = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion");
        // The dialog's description must name the published version, 1.9.0.
        assertTrue(((TextView) update.getDialog().findViewById(R.id.tv_check_version_description)).getText().toString().contains("1.9.0"));
        // Choosing later closes the update dialog; the marquee ad is checked only after that.
        update.getDialog().findViewById(R.id.btn_check_version_later).performClick();
        TextView marquee = main.findViewById(R.id.tv_ads_marquee);
        // The marquee must be visible and must start with the text of the backend's marquee ad.
        Wait.until("the marquee ad", () -> marquee.isShown() && marquee.getText().toString().startsWith("Park inside the ride area"));
    }

    @Test
    public void theTopAndPopAdsShowAndClose() {
        // Adds a HomePop ad with its own id and image next to the backend's existing ads. The
        // lambda returns the boolean result of add because withState takes a lambda that returns a
        // value.
        BackendServer.startOnce().withState(s -> {
            BackendState.Ad pop = new BackendState.Ad();
            pop.id = 900;
            pop.position = "HomePop";
            pop.image = "/img/ad_HomePop.png";
            return s.advertisements.add(pop);
        });
        // the home screen's window shown as on a phone: Fresco loads the ads' images only into a shown window
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        MainActivity main = Screens.home();
        View top = main.findViewById(R.id.ads_home_top);
        // The top ad is waited for because its image loads asynchronously. Its close button must
        // hide it at once, so that check has no wait.
        Wait.until("the top ad", top::isShown);
        top.findViewById(R.id.ads_banner_close).performClick();
        assertFalse(top.isShown());
        // The pop ad is taken from the latest dialog, which must be an AdsHomePopDialog that is
        // still showing.
        Wait.until("the pop ad", () -> ShadowDialog.getLatestDialog() instanceof AdsHomePopDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog pop = ShadowDialog.getLatestDialog();
        pop.findViewById(R.id.ads_pop_close).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void aServerErrorOffersARetryThatRefreshesAndOfflineShowsTheBanner() {
        BackendServer.startOnce().withState(s -> s.latestVersion = null); // no version published: the check fails
        MainActivity main = Screens.home();
        // With the version check failing, the screen shows a dialog instead of the update prompt.
        Wait.until("the network error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The version is published before retry is clicked, so the refresh that the retry starts
        // finds a newer version and opens the update dialog.
        BackendServer.startOnce().withState(s -> s.latestVersion = "1.9.0");
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_ok).performClick();
        Wait.until("the retried refresh's update dialog", () -> main.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion") != null);
        // Dropping the connection must show the offline banner, and restoring it must hide it with
        // GONE, not merely make it invisible.
        Device.setNetworkConnected(false);
        Wait.until("the offline banner", () -> main.findViewById(R.id.tv_network_diconnect).isShown());
        Device.setNetworkConnected(true);
        Wait.until("the banner gone", () -> main.findViewById(R.id.tv_network_diconnect).getVisibility() == View.GONE);
    }

    @Test
    public void customerServiceCallsTheSettingsNumberAndMoreServicesOpens() {
        MainActivity main = Screens.home();
        // The marquee being shown is used as the sign that settings have loaded, since the service
        // number comes from them.
        Wait.until("the settings", () -> main.findViewById(R.id.tv_ads_marquee).isShown());
        main.findViewById(R.id.btn_map_customer_service).performClick();
        // The confirmation dialog's message must contain the number that the call will dial.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_message)).getText().toString().contains("4000000000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_ok).performClick();
        // The started activity is peeked first so the wait does not consume it;
        // getNextStartedActivity then takes it for the checks.
        Wait.until("the dial screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the number as a tel: URI, tel:4000000000.
        assertEquals("tel:4000000000", call.getDataString());
        main.findViewById(R.id.btn_more_service).performClick();
        // More services opens as a fragment with the tag BottomDialogFragment.
        Wait.until("more services", () -> main.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment") != null);
    }
}
