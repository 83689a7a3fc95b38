/*
 * Keeps objects as Gson JSON strings in a private preferences file reached through the application
 * object, so callers need no Context. Every read and write passes through the generic get and put
 * helpers; the public methods only pick the key, which for welcome ads and shown ads is a prefix
 * followed by the position. A missing key and JSON that no longer parses both read as null.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renladex.bike.MainApplication;
import com.renladex.bike.model.WelcomeFlashInfo;
import com.renladex.bike.model.response.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's small object store (it stood on SnappyDB): objects kept as JSON in a private
 * preferences file, under a key.
 */
public class SnappyDBUtil {

    private static final String FILE_NAME = "bike_snappy";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_WELCOME_FLASH_PREFIX = "welcome_flash_";
    private static final String KEY_AD_SHOWN_PREFIX = "ad_shown_";

    /**
     * One Gson instance serves every read and write; Gson can be shared between threads.
     */
    private static final Gson GSON = new Gson();

    private static SharedPreferences db() {
        return MainApplication.getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The caller picks T and the Type; they must match what was stored under the key, because
     * nothing here checks the result.
     */
    private static <T> T get(String key, Type type) {
        String json = db().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static void put(String key, Object value) {
        db().edit().putString(key, GSON.toJson(value)).apply();
    }

    public static UserInfo getCachedUserInfo() {
        return get(KEY_USER_INFO, UserInfo.class);
    }

    public static void cacheUserInfo(UserInfo userInfo) {
        put(KEY_USER_INFO, userInfo);
    }

    public static void clearCachedUserInfo() {
        db().edit().remove(KEY_USER_INFO).apply();
    }

    /**
     * The welcome ads of one position ("Flashbanner", "AutoFlashbanner") with their downloaded
     * images, or null.
     */
    public static WelcomeFlashInfo getWelcomeFlashInfo(String position) {
        return get(KEY_WELCOME_FLASH_PREFIX + position, WelcomeFlashInfo.class);
    }

    public static void putWelcomeFlashInfo(String position, WelcomeFlashInfo info) {
        put(KEY_WELCOME_FLASH_PREFIX + position, info);
    }

    public static void removeWelcomeFlashInfo(String position) {
        db().edit().remove(KEY_WELCOME_FLASH_PREFIX + position).apply();
    }

    /**
     * The ids of the ads already shown at a position, with the time each was shown.
     */
    public static Map<String, Long> getShownAds(String position) {
        // The TypeToken keeps the full HashMap<String, Long> type, so Gson builds Long values
        // instead of its default Double; a missing or unreadable record becomes a new empty map
        // that callers can fill and hand to putShownAds without a null check.
        Map<String, Long> shown = get(KEY_AD_SHOWN_PREFIX + position,
                new TypeToken<HashMap<String, Long>>() {
                }.getType());
        return shown == null ? new HashMap<>() : shown;
    }

    public static void putShownAds(String position, Map<String, Long> shown) {
        put(KEY_AD_SHOWN_PREFIX + position, shown);
    }
}
