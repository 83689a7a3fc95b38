package com.bratarel.loginlib.util;

import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.bratarel.loginlib.LoginLibrary;

/**
 * Facts about the device sent with sign-in and registration.
 */
public class DeviceUtil {

    /**
     * The device's ANDROID_ID.
     */
    public static String getUniqueId() {
        return Settings.Secure.getString(LoginLibrary.getInstance().getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static int getWindowWidth() {
        return metrics().widthPixels;
    }

    public static int getWindowHeigh() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return LoginLibrary.getInstance().getApplicationContext().getResources().getDisplayMetrics();
    }
}
