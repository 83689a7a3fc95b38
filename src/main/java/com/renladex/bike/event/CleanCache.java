package com.renladex.bike.event;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Posted on EventBus.getDefault() by CleanCacheService once the cache is cleared, with the number
 * of bytes it freed.
 */
public class CleanCache {

    public final long size;

    public CleanCache(long size) {
        this.size = size;
    }

    /**
     * Puts the freed size, in readable units ("1.2 MB"), in place of "{0}" in the given text.
     */
    public String getFormatMessage(Context context, String format) {
        return format.replace("{0}", Formatter.formatFileSize(context, size));
    }
}
