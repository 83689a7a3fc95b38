package com.renladex.bike.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.RentalBillingRules;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.util.DebugLog;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

/**
 * The bike system's settings for this app (GET /appsettings). The last answer is kept in memory
 * and in the app's preferences, so getAppSettings() has a value from the first call on: the copy
 * saved by an earlier run, or defaults until the server has answered once.
 */
public class AppSettings {

    /**
     * The agent (operator) this build serves; every bike call sends it as "agent".
     */
    public static String gAgent = "GlobalBike";

    private static final String PREFERENCES_NAME = "app_settings";
    private static final String KEY_SETTINGS = "settings";

    private static volatile AppSettings instance;

    private com.renladex.bike.model.response.AppSettings.Data appSettings;
    /**
     * The last server answer of this run; null until one arrives.
     */
    private com.renladex.bike.model.response.AppSettings lastResponse;

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    private AppSettings() {
        appSettings = loadCachedSettings();
        if (appSettings == null) {
            appSettings = defaultSettings();
        }
    }

    /**
     * The settings in use: the last server answer, or the saved or default copy before it.
     */
    public com.renladex.bike.model.response.AppSettings.Data getAppSettings() {
        return appSettings;
    }

    /**
     * Emits the settings and completes. With useCache true and a server answer already taken in
     * this run, that answer is emitted without a request; otherwise the server is asked and a
     * successful answer replaces the settings in use (and the saved copy).
     */
    public Observable<com.renladex.bike.model.response.AppSettings> requetAppSettings(boolean useCache) {
        if (useCache && lastResponse != null) {
            return Observable.just(lastResponse);
        }
        return ApiClient.getAppSettings()
                .map(new Func1<com.renladex.bike.model.response.AppSettings, com.renladex.bike.model.response.AppSettings>() {
                    @Override
                    public com.renladex.bike.model.response.AppSettings call(com.renladex.bike.model.response.AppSettings response) {
                        if (response != null && response.data != null) {
                            lastResponse = response;
                            appSettings = response.data;
                            saveSettings(response.data);
                        }
                        return response;
                    }
                });
    }

    private static SharedPreferences preferences() {
        return MainApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static com.renladex.bike.model.response.AppSettings.Data loadCachedSettings() {
        String json = preferences().getString(KEY_SETTINGS, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return ApiRequest.GSON.fromJson(json, com.renladex.bike.model.response.AppSettings.Data.class);
        } catch (RuntimeException e) {
            DebugLog.w("cached app settings unreadable: " + e.getMessage());
            return null;
        }
    }

    private static void saveSettings(com.renladex.bike.model.response.AppSettings.Data data) {
        preferences().edit().putString(KEY_SETTINGS, ApiRequest.GSON.toJson(data)).apply();
    }

    /**
     * Used until the server has answered once: the field defaults of the model, with empty lists
     * and an app config so that screens reading them find no null.
     */
    private static com.renladex.bike.model.response.AppSettings.Data defaultSettings() {
        com.renladex.bike.model.response.AppSettings.Data data = new com.renladex.bike.model.response.AppSettings.Data();
        data.appConfig = new com.renladex.bike.model.response.AppSettings.AppConfig();
        data.payments = new ArrayList<com.renladex.bike.model.response.AppSettings.Payment>();
        data.advertisements = new ArrayList<Ads>();
        data.businessScopes = new ArrayList<BusinessScopesResponse.Data.ScopeItem>();
        data.bikeFaults = new ArrayList<com.renladex.bike.model.response.AppSettings.BikeFault>();
        data.prices = new ArrayList<RentalBillingRules.Item>();
        data.areaCode = "";
        return data;
    }
}
