package com.renladex.bike.util;

import android.text.TextUtils;

import com.bratarel.loginlib.util.DebugLog;
import com.renladex.bike.MainApplication;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.settings.AppSettings;

import java.util.Map;

/**
 * Decides whether an ad may be shown: an ad tied to a city (placeId) shows only in that city, and
 * an ad marked as shown (the home pop-up) does not show again while the server still offers it.
 */
public class AdShowUtil {

    /**
     * Same as {@link #shouldShowAd(Ads, LocationInfo)} for the city the device was last in.
     */
    public static boolean shouldShowAd(Ads ad) {
        return shouldShowAd(ad, MainApplication.getApplication().getLastCityInfo());
    }

    /**
     * False for no ad, for an ad of another city than the given one (an unknown city does not
     * filter) and for an ad already marked as shown at its position.
     */
    public static boolean shouldShowAd(Ads ad, LocationInfo city) {
        if (ad == null) {
            return false;
        }
        if (!TextUtils.isEmpty(ad.placeId) && city != null && !TextUtils.isEmpty(city.getPlaceId())
                && !ad.placeId.equals(city.getPlaceId())) {
            return false;
        }
        if (!TextUtils.isEmpty(ad.position)) {
            Map<String, Long> shown = SnappyDBUtil.getShownAds(ad.position);
            if (shown.containsKey(String.valueOf(ad.id))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Remembers that the ad was shown, so shouldShowAd refuses it from now on.
     */
    public static void markShown(Ads ad) {
        if (ad == null || TextUtils.isEmpty(ad.position)) {
            return;
        }
        Map<String, Long> shown = SnappyDBUtil.getShownAds(ad.position);
        shown.put(String.valueOf(ad.id), System.currentTimeMillis());
        SnappyDBUtil.putShownAds(ad.position, shown);
    }

    /**
     * Checks the app settings for ads at the position; when the server no longer offers any, what
     * is kept for that position (downloaded welcome images, shown marks) is cleared.
     */
    public static void detectToClearCache(String position) {
        AppSettings.getInstance().requetAppSettings(true)
                .subscribe(response -> {
                    if (response == null || response.data == null) {
                        return;
                    }
                    if (response.data.advertisements != null) {
                        for (Ads ad : response.data.advertisements) {
                            if (ad != null && position.equalsIgnoreCase(ad.position)) {
                                return;
                            }
                        }
                    }
                    DebugLog.i("no ads at " + position + ", clearing its cache");
                    if (WelcomeAdsUtil.POSITION_FLASH.equals(position)
                            || WelcomeAdsUtil.POSITION_AUTO_FLASH.equals(position)) {
                        WelcomeAdsUtil.getIns().clear(position);
                    }
                    SnappyDBUtil.putShownAds(position, new java.util.HashMap<>());
                }, throwable -> DebugLog.w("ads check failed: " + throwable.getMessage()));
    }
}
