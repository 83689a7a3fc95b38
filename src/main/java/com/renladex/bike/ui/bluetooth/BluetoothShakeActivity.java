/*
 * Starts a Bluetooth unlock when the phone is shaken. The accelerometer listener is registered in
 * onResume and removed in onPause, so shakes count only while the screen is in front. A strong
 * enough shake starts one lock search, filtered by the shake signal bounds from the app config. A
 * non-empty result opens the unlock screen with the found locks and closes this one. An empty
 * result or a failure leaves a tip and waits for the next shake.
 */
package com.renladex.bike.ui.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.polidea.rxandroidble.exceptions.BleScanException;

import rx.Subscription;

/**
 * Bluetooth unlock, first step: the user shakes the phone beside the bike; the locks close enough
 * (signal within the app config's shake bounds) are handed to BluetoothUnlockActivity. The bike
 * code can be typed instead.
 */
public class BluetoothShakeActivity extends BaseUiActivity implements SensorEventListener {
    /**
     * Acceleration beyond gravity, in m/s², that counts as a shake.
     */
    private static final float SHAKE_THRESHOLD = 8f;

    /**
     * Shows the search state: searching, none found, or the location-services message.
     */
    private TextView tvTip;

    private SensorManager sensorManager;
    /**
     * The search in progress or last run; searchLocks checks it to refuse a second search, and
     * onDestroy ends it.
     */
    private Subscription searchSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setTitleText(R.string.g_shake_title);
        setContentView(R.layout.activity_bluetooth_shake);
        tvTip = (TextView) findViewById(R.id.tv_shake_tip);
        // The typed-code path replaces this screen, so finishing here keeps back from returning to
        // the shake screen.
        findViewById(R.id.tv_shake_input_code).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
            intent.putExtra(GetBikeCodeActivity.EXTRA_PURPOSE, GetBikeCodeActivity.PURPOSE_BLUETOOTH_UNLOCK);
            startActivity(intent);
            finish();
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            // Without an accelerometer nothing is registered, so shaking does nothing and typing
            // the code is the only way on.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops shake callbacks while hidden, so a pocketed phone starts no search.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchSubscription != null) {
            // Ends a search still running, so its callbacks no longer touch the closed screen's
            // views.
            searchSubscription.unsubscribe();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Subtracts gravity from the acceleration magnitude, so a phone at rest gives about 0.
        // Example: (12, 9, 9.81) gives sqrt(321.24) ≈ 17.92, minus 9.81 ≈ 8.11, which is over 8
        // and counts as a shake.
        double beyondGravity = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (beyondGravity > SHAKE_THRESHOLD) {
            searchLocks();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * One search at a time; shakes during a search are ignored.
     */
    private void searchLocks() {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            return;
        }
        // Both bounds stay 0 when the config has no Bluetooth range.
        int minRssi = 0, maxRssi = 0;
        com.renladex.bike.model.response.AppSettings.BluetoothReceptionRange range =
                AppSettings.getInstance().getAppSettings().appConfig.bluetooth;
        if (range != null) {
            maxRssi = range.shakeMax;
            minRssi = range.shakeMin;
        }
        tvTip.setText(R.string.g_shake_searching);
        // The filter takes the config's shake bounds; every emitted list, found or empty, ends in
        // one of the two branches below.
        searchSubscription = BluetoothLock.findBikeWithBluetooth(this,
                new LLBluetoothDeviceFilter(this).maxRssi(maxRssi).minRssi(minRssi), null)
                .subscribe(list -> {
                    if (list.isEmpty()) {
                        tvTip.setText(R.string.g_shake_none_found);
                    } else {
                        BluetoothUnlockActivity.launchForm(getContext(), list);
                        finish();
                    }
                }, throwable -> {
                    // Only a scan refused because location services are off gets its own message;
                    // every other error reads as none found.
                    if (throwable instanceof BleScanException
                            && ((BleScanException) throwable).getReason() == BleScanException.LOCATION_SERVICES_DISABLED) {
                        tvTip.setText(R.string.Auth_W20);
                    } else {
                        tvTip.setText(R.string.g_shake_none_found);
                    }
                });
    }
}
