/*
 * Tests the settings screen reached from the home screen's settings button: the sign-out button,
 * after confirming, ends the session on the device and the stub backend and restarts the home
 * screen, while the other items open their screens and clear cache runs a cleaning service that
 * reports with a toast. Each test builds the home activity itself into home, and a SignOuts
 * listener on the login library's event bus records sign-out events.
 */
package com.renladex.bike.ui.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backendstub.BackendServer;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.renladex.bike.R;
import com.renladex.bike.service.CleanCacheService;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(BikeTestRunner.class)
public class SettingsActivityTest {

    /**
     * Collects each SignedOutEvent the bus delivers, in arrival order; setUp registers it and
     * tearDown unregisters it.
     */
    public static class SignOuts {
        public final List<SignedOutEvent> got = new ArrayList<>();

        public void onEvent(SignedOutEvent event) {
            got.add(event);
        }
    }

    private final SignOuts signOuts = new SignOuts();
    /**
     * Assigned by every test and torn down in tearDown, so a new test must set it too.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        // BikeManager outlives a test: no ride is going on in this one.
        BikeManager.getInstance().refresh(null, null);
        SDKEventBus.getDefault().register(signOuts);
    }

    @After
    public void tearDown() {
        SDKEventBus.getDefault().unregister(signOuts);
        // The home screen leaves the buses, which outlive the test.
        home.pause().stop().destroy();
    }

    @Test
    public void signOutButtonEndsTheSession() {
        Session.signIn(Session.RIDER);
        // Read before sign-out, because afterwards getSessionId is expected to be null and the
        // server session could no longer be looked up.
        String sessionId = LoginLibrary.getInstance().getSessionId();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.settings).performClick();
        SettingsActivity settings = Screens.next(home.get());

        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_ok).performClick();
        Wait.until("the sign-out", () -> !signOuts.got.isEmpty());

        // bPassive is false for this sign-out from the button.
        assertFalse(signOuts.got.get(0).bPassive);
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        assertNull(LoginLibrary.getInstance().getSessionId());
        assertTrue(Session.onServer(sessionId).signedOut);
        // Sign-out ends by starting MainActivity from the settings screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsOpenTheirScreensAndClearCacheReportsIt() {
        Session.signIn(Session.RIDER);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.settings).performClick();
        SettingsActivity settings = Screens.next(home.get());
        settings.findViewById(R.id.personal_info).performClick();
        assertTrue(Screens.next(settings) instanceof PersonalInfoActivity);
        settings.findViewById(R.id.feedback).performClick();
        assertTrue(Screens.next(settings) instanceof SettingsFeedbackActivity);
        settings.findViewById(R.id.about).performClick();
        assertTrue(Screens.next(settings) instanceof AboutActivity);

        settings.findViewById(R.id.clear_cache).performClick();
        Intent service; // the home screen has started its location service before
        // Started services are taken one by one until CleanCacheService's intent turns up.
        do {
            service = shadowOf(settings).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(CleanCacheService.class.getName()));
        // Robolectric only records started services, so the service is built and its intent
        // handled here by hand.
        Robolectric.buildIntentService(CleanCacheService.class, service).handleIntent();
        // The P2_8_W6 text has a {0} placeholder for the cleared amount, which is dropped, and the
        // toast is matched by prefix.
        String cleared = settings.getString(R.string.P2_8_W6).replace("{0}", "");
        Wait.until("the cache report", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(cleared));
    }
}

