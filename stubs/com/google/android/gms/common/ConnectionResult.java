/*
 * Stand-in for Google Play services (play-services-maps / play-services-base): the host app that
 * renders maps on a device is not here. Only the members the app calls, keeping the state a real map
 * would show so that it can be read back.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
