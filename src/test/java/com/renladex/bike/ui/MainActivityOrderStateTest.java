/*
 * Checks that the home screen follows an order's state, either from a push or from the rider's own
 * park request. Each test seeds the backend through BackendServer, opens MainActivity with
 * Screens.home, then either posts an order push on the default EventBus or clicks the riding
 * button. The helper rideEndedOnTheServer brings a ride to the riding buttons on screen. Only then
 * does it rewrite the server's order and bike to match the status that a push will later announce.
 * setUp resets the server, grants permissions and signs the rider in, so every test starts from
 * the same backend state.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backendstub.BackendServer;
import backendstub.BackendState;

import com.bratarel.loginlib.event.SDKEventBus;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Dialogs;
import com.renladex.bike.testutil.Rides;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.bike.BikeFinishActivity;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The home screen follows the order's state as the server pushes it. */
@RunWith(BikeTestRunner.class)
public class MainActivityOrderStateTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
        Session.signIn(Session.RIDER);
    }

    /**
     * Builds an order push by hand and posts it on the greenrobot default bus, where the home
     * screen receives OrderPushEvent. The id is the order's number as text, so an order with id 7
     * is sent as "7".
     */
    private static void push(BackendState.Order order, OrderStatus status) {
        OrderPush.Data data = new OrderPush.Data();
        data.id = String.valueOf(order.id);
        data.status = status;
        EventBus.getDefault().post(new OrderPushEvent(data));
    }

    /** The home screen of a rider on the bike, once the server has ended that ride with the given status. */
    private static MainActivity rideEndedOnTheServer(BackendState.Order ride, String status) {
        MainActivity main = Screens.home();
        TextView bluetoothButton = main.findViewById(R.id.btn_unlock_bt);
        // The park-for-now label shows that the home screen has loaded the ride and switched to
        // its riding buttons. The server is changed only after this, so the screen first shows the
        // ride as running.
        Wait.until("the riding buttons", () -> bluetoothButton.getText().toString().equals(main.getString(R.string.lock_btn_park_for_now)));
        Screens.settle();
        // Ends the ride in the server's state alone: the order takes the given status text and the
        // bike's orderId is set to 0. The screen learns of the change only through the push the
        // test sends next.
        BackendServer.startOnce().withState(s -> {
            s.orders.get(ride.id).status = status;
            // The lambda passed to withState must return a value, so it returns the result of the
            // assignment, which is the 0 just stored.
            return s.bikes.get(ride.bikeId).orderId = 0;
        });
        return main;
    }

    @Test
    public void cancelledPushEndsTheRideOnTheHomeScreen() {
        BackendState.Order ride = Rides.riding("10000001", 5);
        MainActivity main = rideEndedOnTheServer(ride, "Cancelled");
        TextView bluetoothButton = main.findViewById(R.id.btn_unlock_bt);
        // The server already reports Cancelled when this push arrives, so what the screen reads
        // back agrees with the pushed status.
        push(ride, OrderStatus.Cancelled);
        // The toast is read straight after the post with no wait, so it must already be showing by
        // then. Only the change of the button label back to unlock is waited for.
        assertEquals(main.getString(R.string.P1_0_3_Add_W59), ShadowToast.getTextOfLatestToast());
        Wait.until("the unlock buttons", () -> bluetoothButton.getText().toString().equals(main.getString(R.string.lock_btn_bluetooth_unlock)));
    }

    @Test
    public void parkingForNowOutsideTheRideAreaShowsTheRefusal() {
        Rides.riding("10000002", 5);
        // The ride is set up as in the first test, but the phone's place is given explicitly so
        // that it falls outside the ride area.
        MainActivity main = Screens.home(39.95, 116.4074); // ridden out of the area, to the north
        TextView parkButton = main.findViewById(R.id.btn_unlock_bt);
        Wait.until("the park-for-now button", () -> parkButton.getText().toString().equals(main.getString(R.string.lock_btn_park_for_now)));
        parkButton.performClick();
        // Clicking park-for-now first asks for confirmation with the W11 message. Its OK button is
        // what sends the park request.
        Dialogs.withMessage(main.getString(R.string.P1_0_3_Add_W11)).findViewById(R.id.llloginsdk_dialog_ok).performClick();
        // The toast must equal the server's refusal message followed by a colon and its code,
        // matched as a whole string.
        Wait.until("the refusal", () -> "You are outside the ride area. Please park inside it.:4701".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aClosedHomeScreensRidingPanelTakesNoMoreOrderEvents() {
        // The riding panel is taken from the first home screen, before a second one replaces it.
        View panel = Screens.home().findViewById(R.id.home_top);
        Screens.home(); // a new home screen; the earlier one is destroyed
        // The first screen's panel must no longer be subscribed on SDKEventBus, or a destroyed
        // screen would go on handling order events.
        assertFalse(SDKEventBus.getDefault().isRegistered(panel));
    }

    @Test
    public void completedPushOpensTheBill() {
        BackendState.Order ride = Rides.riding("10000001", 5);
        MainActivity main = rideEndedOnTheServer(ride, "Completed");
        // A Completed push, with the server already agreeing, makes the home screen start the bill
        // screen for that order.
        push(ride, OrderStatus.Completed);
        Intent bill = shadowOf(main).getNextStartedActivity();
        assertEquals(BikeFinishActivity.class.getName(), bill.getComponent().getClassName());
        // The bill screen learns its order from the order_id extra, which carries the order's
        // number as text.
        assertEquals(String.valueOf(ride.id), bill.getStringExtra("order_id"));
    }
}
