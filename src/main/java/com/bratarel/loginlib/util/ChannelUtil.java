package com.bratarel.loginlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel: the manifest's meta-data UMENG_CHANNEL, else "official".
 */
public class ChannelUtil {

    private static final String DEFAULT_CHANNEL = "official";
    private static String sChannel;

    public static String getChannel(Context context) {
        if (sChannel == null) {
            sChannel = DEFAULT_CHANNEL;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
                    sChannel = info.metaData.getString("UMENG_CHANNEL");
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.w("no package info: " + e.getMessage());
            }
        }
        return sChannel;
    }
}
