/*
 * Checks the riding panel on the home screen: the cost so far, the free-time countdown with its
 * return button, and the trouble link shown once free time is over. It also checks how the time
 * ridden is shown. Each test seeds a ride with Rides.riding, opens the home screen and reads the
 * panel's text views. The countdown test advances the main looper by hand to pass the free time.
 */
package com.renladex.bike.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import backendstub.BackendServer;

import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Rides;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.report.ReportFailureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/**
 * The riding panel on the home screen: cost so far, the free-time countdown (the home screen offers to return
 * the bike while it runs), then the trouble link to the fault report.
 */
@RunWith(BikeTestRunner.class)
public class HomeTopSingleUsingTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
        Session.signIn(Session.RIDER);
    }

    @Test
    public void panelCountsTheFreeTimeDownThenOffersTheTroubleLink() {
        // Free time is set to 60; the idle of 60 seconds below is what lets it run out.
        BackendServer.startOnce().withState(s -> s.freeChargeDuration = 60);
        Rides.riding("10000002", 0);
        MainActivity main = Screens.home();
        TextView countDown = main.findViewById(R.id.tvCheckCountDown);
        // While free time runs, both the countdown and the lock button are shown.
        Wait.until("the free-time countdown and its return button", () -> countDown.isShown() && main.findViewById(R.id.btn_lock).isShown());
        TextView cost = main.findViewById(R.id.bike_info).findViewById(R.id.tv_drive_message_3);
        String currency = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        // The cost line is the W23 label, a colon and space, the currency format, then 1, for
        // example "<W23>: <currency>1".
        assertEquals(main.getString(R.string.P1_0_3_W23) + ": " + currency + "1", cost.getText().toString());
        TextView tip = main.findViewById(R.id.tv);
        // Advances the main looper's clock by the full 60 seconds of free time, so the countdown's
        // delayed updates run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the free minute passes
        Wait.until("the trouble link after the free time", () -> tip.isShown() && !countDown.isShown());
        // After free time the Bluetooth button reads park for now.
        assertEquals(main.getString(R.string.lock_btn_park_for_now), ((TextView) main.findViewById(R.id.btn_unlock_bt)).getText().toString());
        Spanned link = (Spanned) tip.getText();
        // The tip's text is a Spanned, and its first ClickableSpan is clicked directly; it must
        // start ReportFailureActivity.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(tip);
        assertEquals(ReportFailureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void panelShowsTheTimeRidden() {
        Rides.riding("10000002", 90);
        MainActivity main = Screens.home();
        TextView ridden = main.findViewById(R.id.bike_info).findViewById(R.id.tv_drive_message_1);
        Wait.until("the riding panel", () -> ridden.isShown());
        // A ride set up with 90 shows 0 km and 1 h, so the panel shows whole hours: 90 minutes
        // reads as 1 h, not 2.
        assertEquals("Ridden 0 km in 1 h", ridden.getText().toString());
    }
}
