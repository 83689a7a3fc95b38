/*
 * Shows that the ride-ticket screen, reached from the home screen, lists the signed-in member's
 * coupons with their amount and expiry. The test writes two coupons into the backend for the
 * rider's member id before signing in and opening the home screen. It then waits for the list to
 * hold both.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import backendstub.BackendServer;
import backendstub.BackendState;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Instant;

@RunWith(BikeTestRunner.class)
public class MyRideTicketActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void rideTicketsShowTheirAmountAndExpiry() {
        BackendServer server = BackendServer.startOnce();
        // The member id is read from the server before any coupon is written, so each coupon
        // belongs to the rider who signs in afterwards.
        int memberId = server.member(Session.RIDER).id;
        server.withState(s -> {
            // For i = 1 and 2 the coupons get ids 1 and 2, amounts 2 and 4, and expiries on the
            // first of January and February 2030. The month text "0" + i only works for
            // single-digit i.
            for (int i = 1; i <= 2; i++) {
                BackendState.Coupon coupon = new BackendState.Coupon();
                coupon.id = i;
                coupon.memberId = memberId;
                coupon.amount = 2 * i;
                coupon.expiry = Instant.parse("2030-0" + i + "-01T00:00:00Z");
                s.coupons.add(coupon);
            }
            // The block lambda returns null because withState takes a lambda that returns a value.
            return null;
        });
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.tv_my_ride_ticks).performClick();
        // Screens.next gives the activity that the click started, here the ticket screen.
        MyRideTicketActivity tickets = Screens.next(main);
        ListView list = tickets.findViewById(R.id.lv_ride_tickets);
        Wait.until("the rider's ride tickets", () -> list.getCount() == 2);
        // Each row reads as the amount, two spaces, then the expiry instant. Coupon 1 comes first:
        // "2  2030-01-01T00:00:00Z".
        assertEquals("2  2030-01-01T00:00:00Z", list.getItemAtPosition(0));
        assertEquals("4  2030-02-01T00:00:00Z", list.getItemAtPosition(1));
    }
}
