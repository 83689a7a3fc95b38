package com.renladex.bike.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bratarel.loginlib.util.DebugLog;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LocationChangedEvent;
import com.renladex.bike.map.LocationProvider;
import com.renladex.bike.model.request.BikeTrack;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.home.BikeManager;

import de.greenrobot.event.EventBus;

/**
 * The app's one location provider (GLocationProviderImpl, which posts each fix as a
 * LocationChangedEvent), and the service that uploads a ride's track from those fixes while a
 * bike is ridden.
 */
public class MapLocationService extends Service {
    private static final String ACTION_START_UPLOAD_TRACK = "com.renladex.bike.action.START_UPLOAD_TRACK";
    private static final String ACTION_STOP_UPLOAD_TRACK = "com.renladex.bike.action.STOP_UPLOAD_TRACK";
    private static final String EXTRA_BIKE_CODE = "bike_code";

    /** Location updates come as often as the device gives them; track points go at most this often. */
    private static final long TRACK_UPLOAD_INTERVAL = 10 * 1000;

    private String trackBikeCode;
    private long lastTrackUploadTime;

    /** The application's provider, shared by every caller. */
    private static LocationProvider locationProvider() {
        return MainApplication.getApplication().getLocationProvider();
    }

    /** Starts (or restarts) location updates; call it once location permission is granted. */
    public static void startLocation(Context context) {
        locationProvider().startLocation();
    }

    /** Starts uploading the track of the ride on the given bike. */
    public static void startUploadTrack(Context context, String bikeCode) {
        context.startService(new Intent(context, MapLocationService.class)
                .setAction(ACTION_START_UPLOAD_TRACK)
                .putExtra(EXTRA_BIKE_CODE, bikeCode));
    }

    public static void stopUploadTrack(Context context) {
        context.startService(new Intent(context, MapLocationService.class).setAction(ACTION_STOP_UPLOAD_TRACK));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START_UPLOAD_TRACK.equals(action)) {
            trackBikeCode = intent.getStringExtra(EXTRA_BIKE_CODE);
            lastTrackUploadTime = 0;
            locationProvider().startLocation();
            return START_REDELIVER_INTENT;
        }
        // Stopping the upload (or a restart with nothing to track) ends the service.
        trackBikeCode = null;
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onEvent(LocationChangedEvent event) {
        if (trackBikeCode == null) return;
        // The point belongs to the current order only while that order is on the tracked bike.
        Order.Item order = BikeManager.getInstance().getCurOrder();
        if (order == null || !trackBikeCode.equals(order.bikeCode)) return;
        long now = System.currentTimeMillis();
        if (now - lastTrackUploadTime < TRACK_UPLOAD_INTERVAL) return;
        lastTrackUploadTime = now;

        BikeTrack track = new BikeTrack();
        track.orderId = order.id;
        track.latitude = event.latitude;
        track.longitude = event.longitude;
        ApiClient.requestPostBikeTrack(this, track).subscribe(
                response -> DebugLog.d("track uploaded: " + track.latitude + "," + track.longitude),
                throwable -> DebugLog.e("track upload failed: " + throwable));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
