/*
 * Returns a bike from the home screen and checks the backend order, the lock, the charge and the
 * bill screen. setUp prepares the rider and the seed locks through Rides.riderWithSeedLocks and
 * keeps the lock client. park() walks the confirmation dialog for park-for-now, and returnBike()
 * does the same for the return. The tests then read the order's status, the lock's handled
 * commands and the member's balance from the backend.
 */
package com.renladex.bike.ui.bike;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import backendstub.BackendServer;
import backendstub.BackendState;
import bikelockstub.BikeLockStubClient;
import bikelockstub.StandInLock;

import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.testutil.BikeTestRunner;

import com.renladex.bike.testutil.Rides;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Returning a bike from the home screen: park, return at a station, the order billed and the bill shown. */
@RunWith(BikeTestRunner.class)
public class BikeFinishActivityTest {
    /**
     * The client for the seeded locks, used to look up a lock by its code and check the commands
     * it has handled.
     */
    private BikeLockStubClient locks;

    @Before
    public void setUp() {
        locks = Rides.riderWithSeedLocks();
    }

    /** Parks the ride for now at the phone's place: the Bluetooth button then says "return bike". */
    private static void park(MainActivity main, BackendState.Order ride) {
        TextView bluetoothButton = main.findViewById(R.id.btn_unlock_bt);
        Wait.until("the riding buttons", () -> bluetoothButton.getText().toString().equals(main.getString(R.string.lock_btn_park_for_now)));
        // The home screen is allowed to settle before the click, so the park request goes out with
        // the screen in its riding state.
        Screens.settle();
        bluetoothButton.performClick();
        // The latest dialog is the park confirmation, and its OK button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_ok).performClick();
        // Parking is complete only when the server's order is locked and the button label has
        // changed to return bike; the caller relies on both.
        Wait.until("the parked bike", () -> Rides.order(ride.id).isLocked
                && bluetoothButton.getText().toString().equals(main.getString(R.string.lock_btn_return_bike)));
    }

    /**
     * Must follow park(): after parking, the same Bluetooth button returns the bike, again through
     * a confirmation dialog.
     */
    private static void returnBike(MainActivity main) {
        main.findViewById(R.id.btn_unlock_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_ok).performClick();
    }

    @Test
    public void returnAtAStationCompletesChargesAndShowsTheBill() {
        BackendState.Order ride = Rides.riding("10000002", 40);
        StandInLock lock = locks.getLockByCode("LK0000002");
        // Opening the home screen at these coordinates puts the phone at the station, so the
        // return is accepted.
        MainActivity main = Screens.home(39.9030, 116.4060); // at Wangfujing South Station
        park(main, ride);
        returnBike(main);
        BikeFinishActivity finish = Screens.next(main);
        // The status is read right after the bill screen opens, so by then the server has already
        // completed the order.
        assertEquals("Completed", Rides.order(ride.id).status);
        // The lock must have handled at least one command and ended up locked.
        Wait.until("the lock's lock command", () -> lock.getCommandsHandled() > 0 && lock.isLocked());
        // 40 minutes at 1 per 30 minutes: two units
        assertEquals(18, BackendServer.startOnce().member(Session.RIDER).balance, 0.001);
        TextView cost = finish.findViewById(R.id.tv_finish_cost);
        // The bill must show 2, the two units charged, formatted with the currency from the app
        // settings.
        Wait.until("the bill", () -> cost.getText().toString().equals(finish.getString(R.string.g_finish_cost,
                AppSettings.getInstance().getAppSettings().getCurrency().customFormatting, "2")));
    }

    @Test
    public void closingAQrLockByHandEndsTheRideThroughThePush() {
        BackendState.Order ride = Rides.riding("20000001", 40);
        MainActivity main = Screens.home();
        Session.signIn(Session.RIDER); // signing in on the home screen binds the rider for pushes
        Screens.settle();
        // The server closes this lock as if by hand, which ends the ride without any click in the
        // app. The bill screen then opens from the push.
        BackendServer.startOnce().closeLockByHand("20000001");
        BikeFinishActivity finish = Screens.next(main);
        assertEquals("Completed", Rides.order(ride.id).status);
        TextView cost = finish.findViewById(R.id.tv_finish_cost);
        // This bill must show a cost of 1.
        Wait.until("the bill", () -> cost.getText().toString().equals(finish.getString(R.string.g_finish_cost,
                AppSettings.getInstance().getAppSettings().getCurrency().customFormatting, "1")));
    }

    @Test
    public void outsideTheServersRideAreaTheReturnIsRefused() {
        BackendState.Order ride = Rides.riding("10000002", 40);
        MainActivity main = Screens.home(39.9030, 116.4060);
        park(main, ride);
        // the operator has just moved the ride area away from the station
        BackendServer.startOnce().withState(s -> {
            // Adds 1 to the first coordinate of every point of the first business scope, moving
            // the whole area away from the phone's place.
            s.businessScopes.get(0).points.forEach(point -> point[0] += 1);
            return null;
        });
        returnBike(main);
        // The refusal comes as a dialog whose title must be the W58 text. The title view is
        // checked for null first because the latest dialog may not be the refusal yet.
        Wait.until("the refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_title) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_title)).getText().toString()
                .equals(main.getString(R.string.P1_0_3_Add_W58)));
        // A refused return leaves the order Confirmed on the server.
        assertEquals("Confirmed", Rides.order(ride.id).status);
    }
}
