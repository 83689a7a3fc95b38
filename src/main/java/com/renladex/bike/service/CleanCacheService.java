/*
 * startActionCache() is the entry point: it tags an Intent with the private action, and
 * onHandleIntent() acts only on that action, calling DiskCacheUtil.clearCache and posting its
 * result.
 */
package com.renladex.bike.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.renladex.bike.event.CleanCache;
import com.renladex.bike.util.DiskCacheUtil;

import de.greenrobot.event.EventBus;

/**
 * Clears the app's cache folders off the main thread and posts CleanCache (with the bytes freed)
 * on EventBus.getDefault().
 */
public class CleanCacheService extends IntentService {

    private static final String ACTION_CLEAN_CACHE = "com.renladex.bike.service.action.CLEAN_CACHE";

    public CleanCacheService() {
        super("CleanCacheService");
    }

    /**
     * Each call queues one more clearing run; IntentService handles queued intents one after
     * another.
     */
    public static void startActionCache(Context context) {
        Intent intent = new Intent(context, CleanCacheService.class);
        intent.setAction(ACTION_CLEAN_CACHE);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent or another action does nothing and posts no event.
        if (intent != null && ACTION_CLEAN_CACHE.equals(intent.getAction())) {
            long freed = DiskCacheUtil.clearCache(this);
            EventBus.getDefault().post(new CleanCache(freed));
        }
    }
}
