package com.renladex.bike.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bratarel.loginlib.util.DebugLog;

/**
 * Opens an app's page in an app market.
 */
public class AppMarketJumpUtil {

    /**
     * @param appPkg    the package whose page opens
     * @param marketPkg the market app to use; empty lets the system choose
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        if (TextUtils.isEmpty(appPkg)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.w("no app market: " + e.getMessage());
        }
    }
}
