package com.renladex.bike.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bratarel.loginlib.util.DebugLog;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;

/**
 * Opens what an ad points to: a web address in the app's web page screen, any other address with
 * the app that handles it.
 */
public class OpenAdsIntent {

    /**
     * @param javaScriptEnabled whether the web page may run scripts
     */
    public static void openIntent(Context context, String target, boolean javaScriptEnabled) {
        if (TextUtils.isEmpty(target)) {
            return;
        }
        String lower = target.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            WebViewActivity.launchFrom(context, WebViewIntentExtras.newInstance(target, javaScriptEnabled, false, ""));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.w("nothing opens ad target " + target);
        }
    }
}
