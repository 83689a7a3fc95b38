// Stand-in for the JPush SDK on the phone (setAliasAndTags and the custom-message broadcast): the
// push service is pushstub.PushService, and each message pushed to the alias is broadcast to the
// app's receiver as JPush does, with the message text in EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

import pushstub.PushService;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        PushService.bindAlias(alias, message -> main.post(() -> app.sendBroadcast(
                new Intent(ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()).putExtra(EXTRA_MESSAGE, message))));
    }
}
