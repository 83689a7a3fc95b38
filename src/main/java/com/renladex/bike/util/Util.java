/*
 * Two independent device helpers: one opens the phone dialer with the service number from the app
 * settings filled in, the other asks the system whether any location provider is switched on.
 */
package com.renladex.bike.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;

import com.renladex.bike.settings.AppSettings;

/**
 * Small device helpers.
 */
public class Util {

    /**
     * Opens the dialer with the service phone number from the app settings.
     */
    public static void callServiceTel(Context context) {
        // With no settings loaded or no number in them, the method returns quietly, so no dialer
        // opens with an empty number.
        com.renladex.bike.model.response.AppSettings.Data settings = AppSettings.getInstance().getAppSettings();
        String tel = settings == null ? null : settings.tel;
        if (TextUtils.isEmpty(tel)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // A context that is not an Activity, such as the application, has no task to start a
        // screen in, so the new-task flag is needed; from an Activity the dialer opens in that
        // Activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
