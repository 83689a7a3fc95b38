/*
 * Checks the appeal screen opened from settings: a blank appeal is refused with the hint toast,
 * and a real one is posted to the stub backend as an appeal report, after which the screen closes
 * with a thanks toast.
 */
package com.renladex.bike.ui.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(BikeTestRunner.class)
public class SettingsAppealActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void appealIsPostedAndAnEmptyOneShowsTheHint() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.settings).performClick();
        SettingsActivity settings = Screens.next(main);
        settings.findViewById(R.id.appeal).performClick();
        SettingsAppealActivity appeal = Screens.next(settings);

        ((EditText) appeal.findViewById(R.id.et_label)).setText("   ");
        appeal.findViewById(R.id.btn_bottom).performClick();
        // The hint is checked straight after the tap, so it must be shown synchronously.
        assertEquals(appeal.getString(R.string.hint_appeal), ShadowToast.getTextOfLatestToast());

        ((EditText) appeal.findViewById(R.id.et_label)).setText("I was billed twice");
        // The condition holds at once; the call only puts a pass through Wait between the two
        // taps.
        Wait.until("a moment between taps", () -> true);
        appeal.findViewById(R.id.btn_bottom).performClick();
        Wait.until("the appeal to close", appeal::isFinishing);
        assertEquals("Your appeal has been received", ShadowToast.getTextOfLatestToast());
        // Only the text form of the report body is checked, for the typed sentence.
        assertTrue(BackendServer.startOnce().reports("appeal").get(0).body.toString().contains("I was billed twice"));
    }
}
