/*
 * Follows the program's start from the manifest's launch intent: the welcome screen, the move to
 * the home map, and the city the application records for the phone's place. The activity is built
 * from the real launch intent, so a change to the launcher entry in the manifest makes this test
 * fail.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import backendstub.BackendServer;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The program's start: the manifest's launcher, the welcome screen, then the home map. */
@RunWith(BikeTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void launcherShowsTheWelcomeThenGoesOnToTheHomeMap() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is the one the package manager resolves from the manifest, so its
        // component names the manifest's launcher activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        // Building the activity with the launch intent itself, instead of a bare class, runs
        // WelcomeActivity as the launcher would start it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // The location is reported after the welcome screen is up; the city checked at the end
        // comes from this place.
        Device.reportLocation(Device.LATITUDE, Device.LONGITUDE);
        assertTrue(welcome.findViewById(R.id.ivDefaultAd).isShown());
        // Screens.next returns the home screen that the welcome screen started, and the welcome
        // screen must then be finishing.
        MainActivity main = Screens.next(welcome);
        assertTrue(welcome.isFinishing());
        assertTrue(main.findViewById(R.id.map).isShown());
        // what the application keeps for the home: the city of the phone's place
        Wait.until("the phone's city", () -> MainApplication.getApplication().getLastCityInfo() != null);
        // The recorded city must be Beijing for the place reported above.
        assertEquals("Beijing", MainApplication.getApplication().getLastCityInfo().getCity());
    }
}
