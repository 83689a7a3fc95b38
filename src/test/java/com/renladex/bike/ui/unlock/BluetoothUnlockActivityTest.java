package com.renladex.bike.ui.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import backendstub.BackendServer;
import bikelockstub.BikeLockStubClient;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Bluetooth unlock from the home screen's Bluetooth button: shake, find the lock, order, open, ride. */
@RunWith(BikeTestRunner.class)
public class BluetoothUnlockActivityTest {
    private BikeLockStubClient locks;

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        locks = BikeLockStubClient.withSeedLocks();
        MainApplication.bleClient = locks;
        Device.grantPermissions();
        Session.signIn(Session.RIDER);
    }

    static Activity launch(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bluetoothButtonUnlocksTheNearestLockAndStartsTheRide() {
        MainActivity.launchFrom(RuntimeEnvironment.getApplication());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Device.reportLocation(Device.LATITUDE, Device.LONGITUDE);
        Wait.until("the rider's account on the home screen", () -> main.findViewById(R.id.btn_unlock_bt).isShown());
        main.findViewById(R.id.btn_unlock_bt).performClick();
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        Activity shake = launch(main);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{25f, 3f, 9.8f}).build());
        Wait.until("the unlock screen", () -> shadowOf(shake).peekNextStartedActivity() != null);
        Activity unlock = launch(shake);
        Wait.until("the confirmed order", () -> BackendServer.startOnce().orders().stream()
                .anyMatch(o -> "10000001".equals(o.bikeCode) && "Confirmed".equals(o.status)));
        assertFalse(locks.getLockByCode("LK0000001").isLocked());
        Wait.until("the way back home", () -> shadowOf(unlock).peekNextStartedActivity() != null);
        Activity back = launch(unlock);
        Wait.until("the riding panel", () -> back.findViewById(R.id.tvCheckCountDown) != null && back.findViewById(R.id.tvCheckCountDown).isShown());
    }
}
