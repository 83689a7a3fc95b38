/*
 * Checks that the rider's order screen, opened from the home screen, lists two completed orders
 * newest first, each as one text row that starts with the bike code and ends with its status and
 * amount.
 */
package com.renladex.bike.ui.order;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import backendstub.BackendServer;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Rides;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(BikeTestRunner.class)
public class MyOrderActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void ordersAreListedNewestFirstWithBikeStatusAndAmount() {
        Rides.completedOrders(2);
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.tv_my_order).performClick();
        MyOrderActivity orders = Screens.next(main);
        ListView list = orders.findViewById(R.id.lv_orders);
        // The rows arrive after the screen is up, so the test waits for the count before reading
        // them; position 0 must hold the later order, 10000002.
        Wait.until("the rider's orders", () -> list.getCount() == 2);
        String newest = (String) list.getItemAtPosition(0);
        // Between "Completed" and the amount there are two spaces.
        assertTrue(newest, newest.startsWith("10000002") && newest.endsWith("Completed  3"));
        assertTrue((String) list.getItemAtPosition(1), ((String) list.getItemAtPosition(1)).startsWith("10000001"));
    }
}
