/*
 * Shows that the season-ticket screen, opened from the home screen, shows how long the rider's
 * pass still runs. The test sets the member's pass expiry in the backend relative to the current
 * time, then signs in and opens the screen.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import backendstub.BackendServer;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.time.Instant;

@RunWith(BikeTestRunner.class)
public class SeasonTicketActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void seasonTicketShowsItsTimeLeft() {
        // The expiry is set 2 days, 3 hours and 30 minutes from now. The extra half hour leaves
        // room for the time the test takes, so the shown hours stay at 3.
        BackendServer.startOnce().withState(s -> BackendServer.startOnce().member(Session.RIDER).seasonTicketExpiry =
                Instant.now().plus(Duration.ofDays(2).plusHours(3).plusMinutes(30)));
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.my_seasonticks).performClick();
        SeasonTicketActivity ticket = Screens.next(main);
        String shown = ((TextView) ticket.findViewById(R.id.tv_season_ticket_time)).getText().toString();
        // The check uses contains, so any text after "2 days 3 h", such as minutes, does not
        // matter. The whole shown text is the failure message.
        assertTrue(shown, shown.contains("Pass time left: 2 days 3 h"));
    }
}
