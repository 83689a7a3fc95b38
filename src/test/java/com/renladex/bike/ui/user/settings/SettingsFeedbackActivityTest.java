/*
 * Checks the feedback screen opened from settings: sending with nothing typed shows the hint
 * toast, and sending content with a contact closes the screen, thanks the rider and posts a
 * memberFeedback report holding both fields.
 */
package com.renladex.bike.ui.user.settings;

import static org.junit.Assert.assertEquals;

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

import java.util.Map;

@RunWith(BikeTestRunner.class)
public class SettingsFeedbackActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void feedbackIsSentWithItsContactAndAnEmptyOneShowsTheHint() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.settings).performClick();
        SettingsActivity settings = Screens.next(main);
        settings.findViewById(R.id.feedback).performClick();
        SettingsFeedbackActivity feedback = Screens.next(settings);

        // Nothing is typed yet, so this tap must be refused with the settings_feedback_hint toast.
        feedback.findViewById(R.id.btn_bottom).performClick();
        assertEquals(feedback.getString(R.string.settings_feedback_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("More bikes near the station");
        ((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("rider@example.com");
        // The contact field is filled too, and must arrive at the backend as typed.
        feedback.findViewById(R.id.btn_bottom).performClick();
        // The screen finishes after sending, so the toast and report are checked only once it is
        // finishing.
        Wait.until("the feedback page to close", feedback::isFinishing);
        assertEquals("Thanks for the feedback", ShadowToast.getTextOfLatestToast());
        // The first memberFeedback report's body holds the content and contact under those keys.
        Map<String, Object> sent = BackendServer.startOnce().reports("memberFeedback").get(0).body;
        assertEquals("More bikes near the station", sent.get("content"));
        assertEquals("rider@example.com", sent.get("contact"));
    }
}
