/*
 * Keeps a compass heading in degrees and applies it to whichever marker is current.
 * registerSensorListener subscribes to the rotation vector sensor if the device has one, otherwise
 * to the accelerometer and magnetometer. onSensorChanged turns each reading into a rotation
 * matrix, takes its azimuth, adds the display's rotation, wraps the result into 0 to 360 and drops
 * changes below the threshold. setCurrentMarker may be called at any time and applies the last
 * heading at once, and unRegisterSensorListener stops all deliveries to this listener.
 */
package com.renladex.bike.amap;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.renladex.bike.map.LLYMarker;

/**
 * Turns the my-location marker to the compass heading of the device, from the rotation vector
 * sensor (or the accelerometer with the magnetic field sensor where that is missing).
 */
public class AMapSensorEventHelper implements SensorEventListener {
    /** Smaller turns are not applied, so the marker does not tremble. */
    private static final float MIN_ANGLE_CHANGE = 3f;

    private final Context context;
    private final SensorManager sensorManager;
    private final Sensor rotationSensor;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    /**
     * Latest accelerometer and magnetometer readings; getRotationMatrix needs both, so each is
     * kept until the other sensor reports.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Each flag turns true on its sensor's first reading, and no matrix is built from the pair
     * before both are set.
     */
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    /**
     * Last heading applied, 0 until the first accepted reading; a first heading within 3 degrees
     * of 0 (for example 1.5) is therefore not applied.
     */
    private float angle;
    private LLYMarker marker;

    public AMapSensorEventHelper(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void registerSensorListener() {
        if (sensorManager == null) return;
        // Registering twice is harmless: the manager keeps one registration per listener and sensor.
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            if (accelerometer != null) sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            if (magnetometer != null) sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unRegisterSensorListener() {
        if (sensorManager == null) return;
        sensorManager.unregisterListener(this);
    }

    /** The marker to turn; null stops turning. */
    public void setCurrentMarker(LLYMarker marker) {
        this.marker = marker;
        if (marker != null) {
            marker.setRotateAngle(angle);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Filled by exactly one case below; the nine-element form is the plain 3x3 matrix that
        // getOrientation reads.
        float[] rotationMatrix = new float[9];
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, gravity, 0, 3);
                hasGravity = true;
                // getRotationMatrix returns false when no matrix can be built from the readings,
                // and the event is then dropped.
                if (!hasGeomagnetic || !SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) return;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, geomagnetic, 0, 3);
                hasGeomagnetic = true;
                if (!hasGravity || !SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) return;
                break;
            default:
                return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientation);
        // Azimuth arrives in radians from -π to π; adding 360 before % keeps the sum non-negative,
        // since Java's % keeps the dividend's sign. Example: -30 + 90 (ROTATION_90) + 360 = 420,
        // giving 60; 170 + 270 + 360 = 800, giving 80.
        float heading = ((float) Math.toDegrees(orientation[0]) + screenRotation() + 360f) % 360f;
        float change = Math.abs(heading - angle);
        // Compares the shorter way round the circle: a heading of 359 against an angle of 1 gives
        // change 358, min 2, so it is skipped.
        if (Math.min(change, 360f - change) < MIN_ANGLE_CHANGE) return;
        angle = heading;
        if (marker != null) {
            marker.setRotateAngle(angle);
        }
    }

    /** The display's own turn, added so the heading is that of the top of the screen. */
    private float screenRotation() {
        // Looked up on every event, so turning the display takes effect without registering again.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return 0f;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90f;
            case Surface.ROTATION_180:
                return 180f;
            case Surface.ROTATION_270:
                return 270f;
            default:
                return 0f;
        }
    }

    /**
     * Accuracy changes are ignored; the heading is taken from each reading as it comes.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
