/*
 * Tests unlocking a bike by typing its code after the home screen's scan button, and a ride paused
 * with park for now and resumed with ride on; both check the stub backend, and the second also
 * checks the stub lock.
 */
package com.renladex.bike.ui.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import backendstub.BackendServer;
import backendstub.BackendState;
import bikelockstub.BikeLockStubClient;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;

import com.renladex.bike.testutil.Rides;
import com.renladex.bike.testutil.Screens;

import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Unlocking by the bike's code (home's scan button), and parking for now then riding on. */
@RunWith(BikeTestRunner.class)
public class UnlockBikeActivityTest {
    private BikeLockStubClient locks;

    @Before
    public void setUp() {
        locks = Rides.riderWithSeedLocks();
    }

    /**
     * Presses OK on the latest dialog; both steps of the parking test ask for this confirmation.
     */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_ok).performClick();
    }

    @Test
    public void scanButtonUnlocksTheTypedQrBike() {
        MainActivity main = Screens.home();
        main.findViewById(R.id.btn_unlock_qr).performClick();
        GetBikeCodeActivity code = Screens.next(main);
        ((EditText) code.findViewById(R.id.et_bike_code)).setText("20000001");
        code.findViewById(R.id.btn_bike_code_ok).performClick();
        UnlockBikeActivity unlock = Screens.next(code);
        TextView status = unlock.findViewById(R.id.unlock_status);
        // Success is read from the status text reaching the P1_2_3_2_W5 string, after which the
        // first order must be for 20000001 and Confirmed.
        Wait.until("the unlocked bike", () -> status.getText().toString().equals(unlock.getString(R.string.P1_2_3_2_W5)));
        BackendState.Order order = BackendServer.startOnce().orders().get(0);
        assertEquals("20000001 Confirmed", order.bikeCode + " " + order.status);
    }

    @Test
    public void parkForNowThenRideOn() {
        BackendState.Order ride = Rides.riding("10000002", 10);
        MainActivity main = Screens.home();
        TextView bluetoothButton = main.findViewById(R.id.btn_unlock_bt);
        TextView qrButton = main.findViewById(R.id.btn_unlock_qr);
        // While riding, the Bluetooth button reads park for now; after parking, the scan button
        // turns into ride on.
        Wait.until("the riding buttons", () -> bluetoothButton.getText().toString().equals(main.getString(R.string.lock_btn_park_for_now)));
        Screens.settle();
        bluetoothButton.performClick();
        confirmDialog();
        Wait.until("the parked bike", () -> Rides.order(ride.id).isLocked);
        Wait.until("the ride-on button", () -> qrButton.getText().toString().equals(main.getString(R.string.lock_btn_ride_on)));
        qrButton.performClick();
        confirmDialog();
        // The screen that ride on starts is brought up but not inspected; the test checks the
        // order and lock LK0000002 instead.
        Screens.next(main);
        Wait.until("the bike riding again", () -> !Rides.order(ride.id).isLocked);
        assertFalse(locks.getLockByCode("LK0000002").isLocked());
        // Riding on keeps the same order, still Confirmed.
        assertEquals("Confirmed", Rides.order(ride.id).status);
    }
}
