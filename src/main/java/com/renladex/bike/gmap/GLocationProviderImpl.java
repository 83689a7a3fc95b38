/*
 * Tracks the device position through the Android LocationManager with both network and GPS
 * listeners. Every fix goes through locationSuccess, which posts a LocationChangedEvent on the
 * default EventBus. When no lookup is pending and the last successful one is over ten minutes old,
 * it also reverse-geocodes the fix to a city with GMapApiClient and stores that as the application
 * location. The city name then goes to saveLastCityInfo, which forward-geocodes a changed name,
 * saves its centre, bounds, name and place id to shared preferences and on the application, and
 * posts another event. The first GPS fix removes the network listener, and GPS being disabled
 * restarts network updates. The constructor only seeds from the last known fix; updates begin when
 * startLocation is called.
 */
package com.renladex.bike.gmap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LocationChangedEvent;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.LocationProvider;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * 位置定位(支持GPS, 网络)
 */
public class GLocationProviderImpl implements LocationProvider {
    private static final boolean USE_MOCK_LOCATION = false;

    /**
     * A zero minimum time and distance ask the providers to report as often as they can.
     */
    private static final int MIN_TIME_SPAN = 0;
    private static final float MIN_DISTANCE = 0f;

    private LocationManager locationManager;
    private LocationListener gpsLocationListener, netWorkLocationListener;

    /**
     * The cached city: only the name is loaded at startup, while the coordinates and place id are
     * filled after a successful forward geocode.
     */
    private double mLastCityLatitude;
    private double mLastCityLongitude;
    private String mLastCityName;
    private String mLastCityPlaceId;

    private GMapApiClient mapApiClient;
    /**
     * Zero means no reverse geocode has succeeded yet, which lets the first fix start a lookup at
     * once.
     */
    private long lastSearchCityTimestamp = 0;

    /**
     * True once the network listener is unregistered, so a later GPS fix does not remove it again;
     * cleared whenever network updates are requested.
     */
    private boolean isRemovedNetWorkListener = false;
    /**
     * Set while a reverse geocode is running, so overlapping requests are not started; cleared on
     * result or error.
     */
    private boolean isSearching = false;

    public GLocationProviderImpl() {
        init();
        mapApiClient = new GMapApiClient();
        // mapApiClient is assigned first because locationSuccess may use it right away for this
        // cached fix.
        Location location = getLastKnownLocation();
        // A cached fix posts an event and may start a city lookup before any updates have been
        // requested.
        if (location != null) {
            locationSuccess(location);
        }
    }

    private void init() {
        // Taken from the application context, so the manager is not bound to an activity.
        locationManager = (LocationManager) MainApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);

        netWorkLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    DebugLog.d("网络定位成功 " + location.toString());
                    locationSuccess(location);
                } else {
                    DebugLog.d("网络定位失败 " + location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                DebugLog.e("网络定位:" + provider + "," + status + "," + extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                DebugLog.e("网络定位: Enabled");
                isRemovedNetWorkListener = false;
            }

            @Override
            public void onProviderDisabled(String provider) {
                DebugLog.e("网络定位: Disabled");
            }
        };

        gpsLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    DebugLog.d("GPS定位成功 " + location.toString());
                    // The first GPS fix drops network updates, so later fixes come from GPS alone.
                    if (!isRemovedNetWorkListener) {
                        isRemovedNetWorkListener = true;
                        locationManager.removeUpdates(netWorkLocationListener);
                    }
                    locationSuccess(location);
                } else {
                    DebugLog.d("GPS定位失败 " + location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                DebugLog.e("GPS定位:" + provider + "," + status + "," + extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                DebugLog.e("GPS定位: Enabled");
                try {
                    // Re-registers GPS when the provider is switched back on; a SecurityException
                    // from missing permission is only logged.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, gpsLocationListener);
                } catch (SecurityException e) {
                    Log.e(GLocationProviderImpl.class.getSimpleName(), e.getMessage());
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                DebugLog.e("GPS定位: Disabled");
                DebugLog.e("定位:开始网络定位");
                // Falls back to network updates while GPS is off; the flag is reset so the next
                // GPS fix removes them again.
                isRemovedNetWorkListener = false;
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, netWorkLocationListener);
                } catch (SecurityException e) {
                    Log.e(GLocationProviderImpl.class.getSimpleName(), e.getMessage());
                }
            }
        };

        initLastCityInfo();
    }

    private void locationSuccess(Location location) {
        // This early return also skips the event posted below, so fixes that arrive during a
        // pending lookup are dropped entirely.
        if (isSearching) return;
        // 10 * 60 * 1000 is 600000 ms, or ten minutes. For example, a fix five minutes after a
        // successful lookup skips the geocode but still posts its event.
        if (lastSearchCityTimestamp == 0 || System.currentTimeMillis() - lastSearchCityTimestamp > 10 * 60 * 1000) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            isSearching = true;
            mapApiClient.geocodeAddressFromLocationObservable(latitude, longitude, true).subscribe(geoAddress -> {
                isSearching = false;
                // A null result leaves the timestamp unchanged, so the next fix tries again.
                if (geoAddress == null) return;
                lastSearchCityTimestamp = System.currentTimeMillis();
                LocationInfo info = new LocationInfo(location.getLatitude(),location.getLongitude(), geoAddress.city, geoAddress.placeId);
                info.setLatitude(location.getLatitude());
                info.setLongitude(location.getLongitude());
                MainApplication.getApplication().setAppLocation(info);
                // Passes the city on, which triggers a forward geocode only if the name differs
                // from the remembered one.
                saveLastCityInfo(geoAddress.city, location);
            }, throwable -> isSearching = false);
        }
        LocationChangedEvent locationChangedEvent = new LocationChangedEvent();
        locationChangedEvent.latitude = location.getLatitude();
        locationChangedEvent.longitude = location.getLongitude();
        locationChangedEvent.accuracy = location.getAccuracy();
        EventBus.getDefault().post(locationChangedEvent);
    }

    @Override
    public void startLocation() {
        // Unregisters both listeners first, so repeated calls do not stack registrations.
        stopLocation();
        if (locationManager != null) {
            if (netWorkLocationListener != null && gpsLocationListener != null) {
                try {
                    DebugLog.e("定位:开始网络定位");
                    // The flag is cleared before the network request, so the first GPS fix removes
                    // that listener.
                    isRemovedNetWorkListener = false;
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, netWorkLocationListener);
                    DebugLog.e("定位:开始GPS定位");
                    // Both requests share one try, so a SecurityException on the network request
                    // also skips this GPS request.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, gpsLocationListener);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void stopLocation() {
        if (locationManager != null) {
            if (netWorkLocationListener != null) {
                // Marks the network listener as removed so that the GPS callback does not remove
                // it a second time.
                isRemovedNetWorkListener = true;
                locationManager.removeUpdates(netWorkLocationListener);
            }
            if (gpsLocationListener != null) {
                locationManager.removeUpdates(gpsLocationListener);
            }
        }
    }

    @Override
    @Nullable
    public Location getLastKnownLocation() {
        if (locationManager == null) return null;

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);//低精度
        criteria.setAltitudeRequired(false);//不要求海拔
        criteria.setBearingRequired(false);//不要求方位
        criteria.setCostAllowed(true);//允许有花费
        criteria.setPowerRequirement(Criteria.POWER_HIGH);//高功耗
        criteria.setSpeedRequired(false);//不要求速度

        // Only the fine-location permission is checked; without it the method returns null.
        if (ActivityCompat.checkSelfPermission(MainApplication.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A missing fix counts as time 0, and ties go to the network fix. For example, a
            // network fix at 1000 and a GPS fix at 2000 return the GPS fix; with both missing,
            // null is returned.
            long networkLocationT = networkLocation != null ? networkLocation.getTime(): 0;
            long gpsLocationT = gpsLocation != null ? gpsLocation.getTime() : 0;
            return networkLocationT >= gpsLocationT ? networkLocation : gpsLocation;
        }

        return null;
    }

    private void initLastCityInfo() {
        // Only the name is restored here; saveLastCityInfo compares new city names with it.
        mLastCityName = SharedPreferencesUtil.getLastCityName(MainApplication.getApplication());
    }

    private void saveLastCityInfo(String localCityName, Location location) {
        // Skips the lookup when the city matches the remembered name; an empty remembered name
        // always triggers one.
        if (!TextUtils.isEmpty(mLastCityName) && mLastCityName.equals(localCityName)) return;
        DebugLog.i("last city: " + localCityName);
        // Forward-geocodes the city name to obtain its centre, bounds and place id.
        mapApiClient.geocodeLocationFromAddressObservable(localCityName).subscribe(mapsGeocodingsBean -> {
            if (mapsGeocodingsBean == null) return;
            mLastCityLatitude = mapsGeocodingsBean.location.latitude;
            mLastCityLongitude = mapsGeocodingsBean.location.longitude;
            // The name is updated only after a successful lookup, so calls made before one
            // completes each issue their own query.
            mLastCityName = localCityName;
            mLastCityPlaceId = mapsGeocodingsBean.placeId;
            DebugLog.i("search location from name: " + mLastCityLongitude + ", " + mLastCityLatitude);
            DebugLog.i("set location to shared references");
            // These values are written to shared preferences, so they outlive the process;
            // initLastCityInfo reads the name back on the next start.
            SharedPreferencesUtil.saveLastCityLocation(MainApplication.getApplication(), mLastCityLatitude, mLastCityLongitude);
            SharedPreferencesUtil.saveLastCityLocationBounds(MainApplication.getApplication(),
                    mapsGeocodingsBean.northeastLlyLatLng.latitude, mapsGeocodingsBean.northeastLlyLatLng.longitude,
                    mapsGeocodingsBean.southwestLatLng.latitude, mapsGeocodingsBean.southwestLatLng.longitude);
            SharedPreferencesUtil.saveLastCityName(MainApplication.getApplication(), mLastCityName);
            SharedPreferencesUtil.saveLastCityPlaceId(MainApplication.getApplication(), mLastCityPlaceId);
            LocationInfo locationInfo = new LocationInfo(mLastCityLatitude, mLastCityLongitude, mLastCityName, mLastCityPlaceId);
            locationInfo.city_northeast_lat = mapsGeocodingsBean.northeastLlyLatLng.latitude;
            locationInfo.city_northeast_lng = mapsGeocodingsBean.northeastLlyLatLng.longitude;
            locationInfo.city_southwest_lat = mapsGeocodingsBean.southwestLatLng.latitude;
            locationInfo.city_southwest_lng = mapsGeocodingsBean.southwestLatLng.longitude;
            // Publishes the city centre and bounds on the application, separately from the device
            // position set in locationSuccess.
            MainApplication.getApplication().setLastCityInfo(locationInfo);

            // Reposts the original device fix rather than the city centre, so listeners refresh
            // once the city info has changed.
            LocationChangedEvent locationChangedEvent = new LocationChangedEvent();
            locationChangedEvent.latitude = location.getLatitude();
            locationChangedEvent.longitude = location.getLongitude();
            locationChangedEvent.accuracy = location.getAccuracy();
            EventBus.getDefault().post(locationChangedEvent);
        }, throwable -> DebugLog.w("city geocode failed: " + throwable.getMessage()));
    }
}
