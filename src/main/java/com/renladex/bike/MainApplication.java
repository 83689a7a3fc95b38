package com.renladex.bike;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.BindRequestEvent;
import com.bratarel.loginlib.event.BindResponseEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.ChannelUtil;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.polidea.rxandroidble.RxBleClient;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.gmap.GLocationProviderImpl;
import com.renladex.bike.map.LocationProvider;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.BindingAgentRequest;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.umeng.analytics.MobclickAgent;

import cn.jpush.android.api.JPushInterface;

import java.util.Locale;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: sets up the libraries every screen relies on and keeps the app-wide state
 * (signed-in user, device location, last and service city, the Bluetooth client).
 */
public class MainApplication extends Application {

    private static MainApplication sApplication;

    /**
     * The one Bluetooth client of the app. Public and not final so a stand-in client can be set
     * before a lock is used.
     */
    public static RxBleClient bleClient;

    /**
     * Set when the system locale changes while the app runs. The next resumed screen restarts the
     * app through WelcomeActivity, which clears it.
     */
    public boolean currentLocaleChanged;

    private Locale mLocale;
    private UserInfo mUserInfo;
    private String mMemberId;
    private LocationInfo mAppLocation;
    private LocationInfo mLastCityInfo;
    private LocationInfo mServiceCityInfo;
    /** The app's one location provider (MapLocationService starts it again once permission is granted). */
    private LocationProvider mLocationProvider;

    /**
     * Started activities; 0 means the app is in the background.
     */
    private int mStartedActivities;
    /**
     * Set when the app comes back from the background, so the home screen checks the order again.
     */
    private boolean mShouldCheckOrderAtMain;

    public static MainApplication getApplication() {
        return sApplication;
    }

    public static String getAppChannel() {
        return ChannelUtil.getChannel(sApplication);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        mLocale = getResources().getConfiguration().locale;

        LoginLibrary.getInstance().init(this);
        Fresco.initialize(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build());
        // No app key is configured, so the analytics only records locally and sends nothing.
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(false);
        // Loads the saved (or default) app settings before any screen reads them.
        AppSettings.getInstance();
        if (bleClient == null) {
            bleClient = RxBleClient.create(this);
        }

        mUserInfo = SnappyDBUtil.getCachedUserInfo();
        if (mUserInfo != null) {
            mMemberId = mUserInfo.id;
        }
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        SDKEventBus.getDefault().register(this);

        StringFormatHelper.getOnlineStringResource();
        mLocationProvider = new GLocationProviderImpl();
        mLocationProvider.startLocation();
    }

    public LocationProvider getLocationProvider() {
        return mLocationProvider;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale locale = newConfig.locale;
        if (locale != null && !locale.equals(mLocale)) {
            mLocale = locale;
            currentLocaleChanged = true;
            StringFormatHelper.resetTranslate();
            StringFormatHelper.getOnlineStringResource();
        }
    }

    /**
     * Sign-up asks for the new member to be bound to this agent with the identity typed in; the
     * answer tells the sign-up screen whether to finish.
     */
    public void onEvent(BindRequestEvent event) {
        ApiClient.requestBindingAgent(new BindingAgentRequest(AppSettings.gAgent, event.name,
                event.idCard, event.mobile))
                .subscribe(response -> postBindResponse(response != null && response.success),
                        throwable -> {
                            DebugLog.w("binding agent failed: " + throwable.getMessage());
                            postBindResponse(false);
                        });
    }

    private void postBindResponse(boolean success) {
        BindResponseEvent responseEvent = new BindResponseEvent();
        responseEvent.success = success;
        SDKEventBus.getDefault().post(responseEvent);
    }

    public @Nullable UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Keeps the user in memory and in the local cache; null forgets both.
     */
    public void setUserInfo(@Nullable UserInfo userInfo) {
        mUserInfo = userInfo;
        if (userInfo == null) {
            SnappyDBUtil.clearCachedUserInfo();
        } else {
            mMemberId = userInfo.id;
            SnappyDBUtil.cacheUserInfo(userInfo);
        }
    }

    public String getMemberId() {
        if (TextUtils.isEmpty(mMemberId) && mUserInfo != null) {
            return mUserInfo.id;
        }
        return mMemberId;
    }

    /**
     * Remembers the member and binds it (with the tags) for pushes: the member's pushes reach
     * PushMessageReceiver.
     */
    public void setJPushMember(@Nullable Set<String> tags, String memberId) {
        mMemberId = memberId;
        JPushInterface.setAliasAndTags(this, memberId, tags);
    }

    /**
     * Forgets everything of the signed-out member.
     */
    public void clearSession() {
        setUserInfo(null);
        mMemberId = null;
    }

    public LocationInfo getAppLocation() {
        return mAppLocation;
    }

    public void setAppLocation(LocationInfo appLocation) {
        mAppLocation = appLocation;
        if (appLocation != null) {
            MobclickAgent.setLocation(appLocation.getLatitude(), appLocation.getLongitude());
        }
    }

    /**
     * The city the device was last found in. After a restart it comes back from the saved
     * preferences.
     */
    public LocationInfo getLastCityInfo() {
        if (mLastCityInfo == null) {
            mLastCityInfo = SharedPreferencesUtil.getLastCityInfo(this);
        }
        return mLastCityInfo;
    }

    public void setLastCityInfo(LocationInfo lastCityInfo) {
        mLastCityInfo = lastCityInfo;
    }

    /**
     * The service city the user works in (picked or resolved on the home screen).
     */
    public LocationInfo getServiceCityInfo() {
        return mServiceCityInfo;
    }

    public void setServiceCityInfo(LocationInfo serviceCityInfo) {
        mServiceCityInfo = serviceCityInfo;
    }

    public boolean isShouldCheckOrderAtMain() {
        return mShouldCheckOrderAtMain;
    }

    /**
     * Looks for the signed-in member's running order. BikeManager posts its state
     * (OrderStateEvent) when one is found.
     */
    public void checkOrderState() {
        mShouldCheckOrderAtMain = false;
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            return;
        }
        FilterOrder filterOrder = new FilterOrder();
        filterOrder.status = new OrderStatus[]{OrderStatus.Confirmed, OrderStatus.Pending};
        ApiClient.requestGetOrder(toString(), filterOrder)
                .flatMap(response -> {
                    if (response.data == null || ListUtil.isEmpty(response.data.items)) {
                        return rx.Observable.<android.util.Pair<com.renladex.bike.model.response.Bike,
                                com.renladex.bike.model.response.Order.Item>>empty();
                    }
                    return BikeManager.getInstance().requestOrderAndBike(
                            String.valueOf(response.data.items.get(0).id));
                })
                .subscribe(pair -> DebugLog.i("order checked: " + pair.second.status),
                        throwable -> DebugLog.w("order check failed: " + throwable.getMessage()));
    }

    private final class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (mStartedActivities == 0 && mUserInfo != null) {
                mShouldCheckOrderAtMain = true;
            }
            mStartedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
