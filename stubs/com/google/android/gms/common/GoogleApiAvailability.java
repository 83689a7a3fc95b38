/*
 * Stand-in for Google Play services (play-services-maps / play-services-base): the host app that
 * renders maps on a device is not here. Only the members the app calls, keeping the state a real map
 * would show so that it can be read back.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The stand-in map below is always present, so the services count as available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
