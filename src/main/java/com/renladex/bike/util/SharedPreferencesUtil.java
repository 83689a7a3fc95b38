/*
 * Reads and writes one private preferences file, opened again on each call through prefs. The last
 * city is saved by several separate setters, and getLastCityInfo puts a LocationInfo back together
 * from those keys, parsing the coordinates that were stored as strings. Translated texts are kept
 * as Gson JSON under a key that ends in the culture, and a stored value that no longer parses
 * reads as null. Writes use apply, so they reach the disk in the background while later reads in
 * the same process already see the new values.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renladex.bike.api.volleyresponse.StringResourcesResponse;
import com.renladex.bike.map.LocationInfo;

/**
 * Small values the app keeps between runs: the last city the device was in, the riding-area hint
 * flag and the translated texts per culture.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "bike_preferences";

    private static final String KEY_LAST_CITY_NAME = "last_city_name";
    private static final String KEY_LAST_CITY_PLACE_ID = "last_city_place_id";
    private static final String KEY_LAST_CITY_LAT = "last_city_lat";
    private static final String KEY_LAST_CITY_LNG = "last_city_lng";
    private static final String KEY_LAST_CITY_NE_LAT = "last_city_northeast_lat";
    private static final String KEY_LAST_CITY_NE_LNG = "last_city_northeast_lng";
    private static final String KEY_LAST_CITY_SW_LAT = "last_city_southwest_lat";
    private static final String KEY_LAST_CITY_SW_LNG = "last_city_southwest_lng";
    /**
     * Only ever written as true here, so once the riding-area hint is marked as shown it stays
     * marked while the file exists.
     */
    private static final String KEY_SHOWED_RIDING_AREA = "has_showed_riding_area";
    /**
     * A prefix, not a whole key: the culture is appended, so culture "en" is stored under
     * "string_resources_en" and each culture keeps its own texts.
     */
    private static final String KEY_STRING_RESOURCES = "string_resources_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getLastCityName(Context context) {
        return prefs(context).getString(KEY_LAST_CITY_NAME, null);
    }

    public static void saveLastCityName(Context context, String cityName) {
        prefs(context).edit().putString(KEY_LAST_CITY_NAME, cityName).apply();
    }

    public static void saveLastCityPlaceId(Context context, String placeId) {
        prefs(context).edit().putString(KEY_LAST_CITY_PLACE_ID, placeId).apply();
    }

    /**
     * SharedPreferences has no double type, so each coordinate goes in through String.valueOf,
     * e.g. 31.2304 becomes "31.2304", and getLastCityInfo parses it back with Double.parseDouble.
     */
    public static void saveLastCityLocation(Context context, double latitude, double longitude) {
        prefs(context).edit()
                .putString(KEY_LAST_CITY_LAT, String.valueOf(latitude))
                .putString(KEY_LAST_CITY_LNG, String.valueOf(longitude))
                .apply();
    }

    public static void saveLastCityLocationBounds(Context context, double northeastLat, double northeastLng,
                                                  double southwestLat, double southwestLng) {
        prefs(context).edit()
                .putString(KEY_LAST_CITY_NE_LAT, String.valueOf(northeastLat))
                .putString(KEY_LAST_CITY_NE_LNG, String.valueOf(northeastLng))
                .putString(KEY_LAST_CITY_SW_LAT, String.valueOf(southwestLat))
                .putString(KEY_LAST_CITY_SW_LNG, String.valueOf(southwestLng))
                .apply();
    }

    /**
     * The last city as saved by the location provider, or null when none was saved yet.
     */
    public static LocationInfo getLastCityInfo(Context context) {
        SharedPreferences sp = prefs(context);
        String name = sp.getString(KEY_LAST_CITY_NAME, null);
        String lat = sp.getString(KEY_LAST_CITY_LAT, null);
        String lng = sp.getString(KEY_LAST_CITY_LNG, null);
        // Name, latitude and longitude are required together; the place id and the bounds are
        // optional, and a missing place id reaches LocationInfo as null.
        if (TextUtils.isEmpty(name) || lat == null || lng == null) {
            return null;
        }
        LocationInfo info = new LocationInfo(Double.parseDouble(lat), Double.parseDouble(lng), name,
                sp.getString(KEY_LAST_CITY_PLACE_ID, null));
        // Bounds that were never saved default to "0", so a city saved without
        // saveLastCityLocationBounds comes back with all four corners at 0.0 rather than without
        // bounds.
        info.city_northeast_lat = Double.parseDouble(sp.getString(KEY_LAST_CITY_NE_LAT, "0"));
        info.city_northeast_lng = Double.parseDouble(sp.getString(KEY_LAST_CITY_NE_LNG, "0"));
        info.city_southwest_lat = Double.parseDouble(sp.getString(KEY_LAST_CITY_SW_LAT, "0"));
        info.city_southwest_lng = Double.parseDouble(sp.getString(KEY_LAST_CITY_SW_LNG, "0"));
        return info;
    }

    public static boolean hasShowedRidingArea(Context context) {
        return prefs(context).getBoolean(KEY_SHOWED_RIDING_AREA, false);
    }

    public static void setHasShowedRidingArea(Context context) {
        prefs(context).edit().putBoolean(KEY_SHOWED_RIDING_AREA, true).apply();
    }

    /**
     * The translated texts last received for this culture, or null.
     */
    public static StringResourcesResponse getStringResourcesResponse(Context context, String culture) {
        String json = prefs(context).getString(KEY_STRING_RESOURCES + culture, null);
        if (json == null) {
            return null;
        }
        try {
            StringResourcesResponse response = new Gson().fromJson(json, StringResourcesResponse.class);
            // Gson turns the stored text "null" into null, and a response without data is treated
            // the same, so callers only ever get a response whose data they can use.
            return response == null || response.data == null ? null : response;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static void putStringResourcesResponse(Context context, String culture, StringResourcesResponse response) {
        // Replaces whatever this culture held before; a null response is stored as the JSON text
        // "null", which getStringResourcesResponse reads back as null.
        prefs(context).edit().putString(KEY_STRING_RESOURCES + culture, new Gson().toJson(response)).apply();
    }
}
