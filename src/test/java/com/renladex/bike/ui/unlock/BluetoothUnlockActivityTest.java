/*
 * Covers Bluetooth unlocking from the home screen against a stub backend and a stub lock client: a
 * shake brings up the unlock screen, which finds the lock, places an order and opens it. One test
 * follows the good path into the riding panel; the others make the lock not answer or jam, or
 * enter the bike by typed code, and check the error report, the order's status or comments, and
 * that the bike holds no order afterwards.
 */
package com.renladex.bike.ui.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.TextView;

import backendstub.BackendServer;
import backendstub.BackendState;
import bikelockstub.BikeLockStubClient;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Dialogs;

import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Rides;

import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Bluetooth unlock from the home screen's Bluetooth button: shake, find the lock, order, open, ride. */
@RunWith(BikeTestRunner.class)
public class BluetoothUnlockActivityTest {
    /**
     * Lock client from Rides.riderWithSeedLocks, used to read and jam seeded locks such as
     * LK0000001.
     */
    private BikeLockStubClient locks;

    @Before
    public void setUp() {
        locks = Rides.riderWithSeedLocks();
    }

    /** Home's Bluetooth button, then a shake of the phone beside the bikes: the unlock screen. */
    private static BluetoothUnlockActivity shakeFromHome(MainActivity main) {
        main.findViewById(R.id.btn_unlock_bt).performClick();
        // The accelerometer is added after the tap but before the shake screen is brought up, and
        // the event is sent only once that screen is up, because events reach only listeners
        // already registered.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        Activity shake = Screens.next(main);
        // A jolt of 25 on x with gravity's 9.8 on z makes the shake; the screen it starts is the
        // unlock screen returned.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{25f, 3f, 9.8f}).build());
        return Screens.next(shake);
    }

    @Test
    public void bluetoothButtonUnlocksTheNearestLockAndStartsTheRide() {
        BluetoothUnlockActivity unlock = shakeFromHome(Screens.home());
        // Passing means bike 10000001 got an order that reached Confirmed; its lock LK0000001 must
        // then be open.
        Wait.until("the confirmed order", () -> BackendServer.startOnce().orders().stream()
                .anyMatch(o -> "10000001".equals(o.bikeCode) && "Confirmed".equals(o.status)));
        assertFalse(locks.getLockByCode("LK0000001").isLocked());
        MainActivity home = Screens.next(unlock);
        TextView bluetoothButton = home.findViewById(R.id.btn_unlock_bt);
        Wait.until("the riding panel", () -> home.findViewById(R.id.bike_info).isShown()
                && bluetoothButton.getText().toString().equals(home.getString(R.string.lock_btn_park_for_now)));
    }

    @Test
    public void aLockThatDoesNotAnswerIsReportedAndTheOrderTaggedWithTheTimeout() {
        // Changes the stub's state before the unlock: unlockCountdown becomes 2 and the second
        // bike's key is replaced, after which the test expects LK0000001 to stay locked.
        BackendServer.startOnce().withState(s -> {
            s.unlockCountdown = 2;
            return s.bikes.get(1).bikeKey = "NotTheLocksKey01";
        });
        shakeFromHome(Screens.home());
        Wait.until("the unlock error report", () -> !BackendServer.startOnce().reports("abnormity").isEmpty());
        BackendState.Report report = BackendServer.startOnce().reports("abnormity").get(0);
        // Code and Data of the abnormity report are joined with a space so both are compared at
        // once.
        assertEquals("UnlockError 8000", report.body.get("Code") + " " + report.body.get("Data"));
        Wait.until("the order tagged", () -> "BluetoothTimeout".equals(BackendServer.startOnce().orders().get(0).comments));
        assertTrue(locks.getLockByCode("LK0000001").isLocked());
    }

    @Test
    public void aLockThatAnswersItCannotOpenEndsInTheUnlockErrorAndNoRide() {
        locks.getLockByCode("LK0000001").setJammed(true);
        BluetoothUnlockActivity unlock = shakeFromHome(Screens.home());
        Dialogs.withMessage(unlock.getString(R.string.P1_2_3_2_W33));
        // A jammed lock leaves the order ExceptionCancelled, while the typed-code case below ends
        // in plain Cancelled; in both, the bike's orderId goes back to 0.
        assertEquals("ExceptionCancelled", BackendServer.startOnce().orders().get(0).status);
        assertEquals(0, BackendServer.startOnce().bike("10000001").orderId);
    }

    @Test
    public void aTypedBikeWhoseLockDoesNotAnswerEndsInTheUnlockErrorAndNoRide() {
        BackendServer.startOnce().withState(s -> {
            s.unlockCountdown = 2;
            return s.bikes.get(1).bikeKey = "NotTheLocksKey01";
        });
        MainActivity main = Screens.home();
        // Here the bike is entered by code through the scan button, yet the flow still reaches the
        // Bluetooth unlock screen.
        main.findViewById(R.id.btn_unlock_qr).performClick();
        GetBikeCodeActivity code = Screens.next(main);
        ((EditText) code.findViewById(R.id.et_bike_code)).setText("10000001");
        code.findViewById(R.id.btn_bike_code_ok).performClick();
        BluetoothUnlockActivity unlock = Screens.next(code);
        Dialogs.withMessage(unlock.getString(R.string.P1_2_3_2_W33));
        assertEquals("Cancelled", BackendServer.startOnce().orders().get(0).status);
        assertEquals(0, BackendServer.startOnce().bike("10000001").orderId);
    }
}
