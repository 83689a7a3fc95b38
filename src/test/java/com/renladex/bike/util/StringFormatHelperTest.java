package com.renladex.bike.util;

import static org.junit.Assert.assertEquals;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;

import backendstub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(BikeTestRunner.class)
public class StringFormatHelperTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        // The texts live on in a static map: later tests start from the raw file again.
        StringFormatHelper.resetTranslate();
    }

    @Test
    public void serverTextsReplaceTheResourcesAndTheRawFileFillsTheRest() {
        BackendServer.startOnce().withState(s -> {
            s.stringResources.get("en").put("P2_8_W1", "Preferences");
            s.stringResourcesVersion = 2;
            return null;
        });
        StringFormatHelper.getOnlineStringResource();
        MainActivity main = Screens.home();
        main.findViewById(R.id.settings).performClick();
        SettingsActivity settings = Screens.next(main);
        Wait.until("the server's texts", () -> "Preferences".equals(settings.getString(R.string.P2_8_W1)));
        // All_W15 has no server text, so "min" comes from the local texts; getCostTimeText is
        // expected to turn 90 into "2 min".
        assertEquals("min", settings.getString(R.string.All_W15));
        assertEquals("2 min", StringFormatHelper.getCostTimeText(settings, 90));
    }

    @Test
    public void distanceAboveTheThresholdKeepsItsTenthOfAKilometre() {
        assertEquals("1.5km", StringFormatHelper.getDistanceText(RuntimeEnvironment.getApplication(), 1500, 1000));
    }
}
