package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.BindingAgentThrowable;
import com.renladex.bike.api.throwable.CheckVersionThrowable;
import com.renladex.bike.api.throwable.GetAppSettingsThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.BindingAgentRequest;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NetworkUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class MainActivity extends BaseActivity
        implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;


    @BindView(R.id.ads_personal_top)
    ViewGroup personalTopAdsView;

    @BindView(R.id.ads_personal_bottom)
    ViewGroup personalBottomAdsView;

    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;
    @BindView(R.id.iv_map_refresh)
    ImageView ivMapRefresh;

    private LLYMap llyMap;

    private boolean hasVersionUpdateDialogShowed = false;
    private AdGroupsResponse mAdGroupsResponse;
    private VersionResponse mVersionResponse;

    private ObjectAnimator rotate;
    private boolean mHasChangeCity;

    private boolean refreshRideArea = false;
    private boolean qrLockHangTagVisible = false;

    private boolean isInitAppSettings = false;

    private List<Bike> mBikes = new ArrayList<>();
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    private double AROUND_BIKE_DISTANCE = 10.0;

    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

    // 当前定位点
    @Nullable
    public LatLngAddress mMyLocationPoint;

    // 套餐
    private RentalBillingRules rentaBillingRules;

    private void setLoadingIconStatus(boolean isShow) {
        if (isShow) {
            if (rotate == null) {
                // The animator is built once and reused on every later show.
                rotate = ObjectAnimator.ofFloat(ivMapRefresh, "rotation", 0f, 360f)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_longAnimTime));
            }
            rotate.setStartDelay(0);
            // -1 repeats forever. Hiding calls end(), which leaves the icon at 360°, the same as
            // 0°.
            rotate.setRepeatCount(-1);
            rotate.start();
        } else {
            if (rotate != null) {
                rotate.end();
            }
        }
    }

    private void configOrderedBikeMarker(@NonNull Bike bike) {
        if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setPosition(new LLYLatLng(bike.latitude, bike.longitude));
            // Kind 2 gets the bluetooth icon; any other kind gets the normal icon.
            mOrderedBikeMarker.setIcon(BitmapFactory.decodeResource(getResources(),
                    (bike.kind == 2) ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal));
            mOrderedBikeMarker.setObject((bike));
        } else {
            mOrderedBikeMarker = createBikeMarker(bike);
        }
    }

    private LLYBikeMarker mOrderedBikeMarker;

    private LLYMarker mWalkStartMarker;

    // 记录出发点
    @Nullable
    public LatLngAddress mWalkStartPoint;

    private void configWalkStartMarker(boolean visible) {
        // Both the located point and the start point must exist. Otherwise nothing is drawn and an
        // existing marker keeps its current state.
        if (mMyLocationPoint == null) {
            DebugLog.w("定位不成功.");
            return;
        }
        if (mWalkStartPoint == null) {
            DebugLog.w("出发点未初始化.");
            return;
        }
        LLYLatLng walkStartLatLng = mWalkStartPoint.getLatLng();
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setPosition(walkStartLatLng);
            mWalkStartMarker.setVisible(visible);
            mWalkStartMarker.setDraggable(false);
        } else {
            mWalkStartMarker = llyMap.addWalkStartMarker(walkStartLatLng);
            mWalkStartMarker.setVisible(visible);
        }
    }

    private LLYCircle mMyLocationCircle;
    private LLYMarker mMyLocationMarker;

    private void configMyLocationCircle(LLYLatLng center, double radiusInMeters) {
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(center);
            mMyLocationCircle.setRadius(radiusInMeters);
        } else {
            mMyLocationCircle = llyMap.addMyLocationCircle(center, radiusInMeters);
        }
    }

    private void configMyLocationMarker(LLYLatLng latlng) {
        if (mMyLocationMarker != null) {
            mMyLocationMarker.setPosition(latlng);
        } else {
            mMyLocationMarker = llyMap.addMyLocationMarker(latlng);
        }
    }


    /**
     * The tip shows only when latlng and the location marker exist and the user is riding a
     * bluetooth bike outside the ride area. Every other case hides it.
     */
    private void configRidingMarkerTips(LLYLatLng latlng) {
        if (latlng == null) {
            return;
        }
        if (mMyLocationMarker == null) {
            return;
        }
        if (!isBtBikeRiding()) {
            hideOutOfAreaInfoWindow();
            return;
        }
        if (!isBikeRiding()) {
            hideOutOfAreaInfoWindow();
            return;
        }
        if (!isOutOfRideArea()) {
            hideOutOfAreaInfoWindow();
            return;
        }
        showOutOfAreaAnimation(latlng);

    }

    private LLYMarker mStationInfoMarker;

    private void showStationInfoMarker(LLYMarker bikeStationMarker) {
        if (bikeStationMarker == null)
            return;

        final BikeStation station = (BikeStation) bikeStationMarker.getObject();
        if (station == null)
            return;

        // Polygons are cached per station, so lookups rely on BikeStation equality and hashing.
        LLYPolygon stationPolygon = bikeStationLLYPolygons.get(station);
        if (stationPolygon != null) {
            stationPolygon.setVisible(true);
        } else {
            stationPolygon = llyMap.createBikeStationPolygon(station);
            stationPolygon.setVisible(true);
            bikeStationLLYPolygons.put(station, stationPolygon);
        }

        mStationInfoMarker = llyMap.addStationInfoMarker(station, mMyLocationPoint.getLatLng());
    }

    private void hideStationInfoMarker() {
        if (mStationInfoMarker == null)
            return;

        // Removes and drops every cached polygon, so the next show creates them again. This runs
        // only while an info marker exists.
        for (BikeStation station : bikeStationLLYPolygons.keySet()) {
            bikeStationLLYPolygons.get(station).setVisible(false);
            bikeStationLLYPolygons.get(station).remove();
        }
        bikeStationLLYPolygons.clear();
        mStationInfoMarker.setVisible(false);
        mStationInfoMarker.destroy();
        mStationInfoMarker = null;
    }

    /**
     * Data and markers are cleared together so the two lists stay in step.
     */
    private void clearNearbyBikeMarkers() {
        mBikes.clear();
        for (LLYMarker marker : mBikeMarkers) {
            marker.remove();
        }
        mBikeMarkers.clear();
    }

    // only apply to bike marker icon, not included out of area marker icon & hide info window & show info window
    private void enableNearbyBikeVisible(boolean visible) {
        // Only nearby bike markers change. The ordered bike marker lives in a separate field and
        // is not affected.
        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }

        for (LLYMarker marker : mBikeMarkers) {
            marker.setVisible(visible);
        }
    }


    private LLYRouteOverlay walkRouteOverlay;

    private void clearWalkRouteOverlay() {
        // Set to null after removal, so a second call does nothing.
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay = null;
        }
    }

    private void updateNaviTitle() {
        // 切换到图片标题
        final SimpleDraweeView drawee = (SimpleDraweeView) navigationBar
                .addCenterView(R.layout.view_navigationbar_image).findViewById(R.id.drawee_logo);
        // 6.125 is the width-to-height ratio, so a view 245 wide is drawn 40 high.
        drawee.setAspectRatio(6.125f);
        ImageLoader.displayImage(drawee, AppSettings.getInstance().getAppSettings().agentLogo);
    }

    private void refresh() {
        this.dissMissNetWorkErrorDialog();
        showLoadingDialog(this);

        // The steps run in a fixed order: version check, agent binding, app settings, then ads.
        // Any error skips the remaining steps and goes to the error handler, which offers the
        // retry dialog only while the network is connected.
        requestCheckVersion()
                .flatMap(versionResponse -> {
                    mVersionResponse = versionResponse;
                    // The update dialog shows at most once per activity instance, because nothing
                    // here resets the flag on later refreshes.
                    if (hasNewVersion() && !hasVersionUpdateDialogShowed) {
                        showUpdateSpecDialog(mVersionResponse.data);
                        hasVersionUpdateDialogShowed = true;
                    }
                    return requestBindingAgent();
                })
                .flatMap(isBindAgent -> {
                    // Binding counts as done when a user is signed in or the binding call returned
                    // true. Otherwise the chain stops with BindingAgentThrowable and app settings
                    // are never requested.
                    if (MainApplication.getApplication().getUserInfo() == null || isBindAgent) {
                        // do nothing
                    } else {
                        DebugLog.i("user has signed in, do not need binding agent again");
                        return Observable.error(new BindingAgentThrowable("binding agent failed"));
                    }
                    return requestAppSettings();
                })
                .flatMap(appSettings -> {
                    // Ads are parsed only on the first successful settings load. Later refreshes
                    // reuse the lists that are already filled.
                    boolean needRefreshAds = !isInitAppSettings;
                    if (!isInitAppSettings) {
                        isInitAppSettings = true;
                        BusinessScopeUtil.getInstance().updateScopes();
                    }
                    if (mMyLocationPoint != null) {
                        configAddress(mMyLocationPoint.getLatLng());
                    }
                    if (appSettings != null && appSettings.data != null) {
                        if (appSettings.data.appConfig != null) {
                            // Replaces the default of 10.0 with the server value whenever
                            // appConfig is present.
                            AROUND_BIKE_DISTANCE = appSettings.data.appConfig.bikeNearDistance;
                        }
                        rentaBillingRules = new RentalBillingRules(appSettings.data.prices);
                    }

                    updateNaviTitle();

                    refreshRideArea(false);

                    // request me
                    requestMe();

                    return refreshAdsData(needRefreshAds, appSettings);
                })
                .subscribe(needAdsDisplay -> {
                    dismisLoading();

                    // display advertisements.
                    refreshAdsDisplay(mHasChangeCity && BikeManager.getInstance().getCurOrder() == null);
                }, errorThr -> {
                    dismisLoading();
                    if (NetworkUtil.isConnected(getContext())) {
                        showNetWorkErrorDialog();
                    }
                });
    }

    /**
     * A null settings result becomes GetAppSettingsThrowable, which stops the refresh chain.
     */
    private Observable<com.renladex.bike.model.response.AppSettings> requestAppSettings() {
        return AppSettings.getInstance()
                .requetAppSettings(false)
                .flatMap(appSettings -> {
                    if (appSettings == null) {
                        return Observable.error(new GetAppSettingsThrowable("get app settings failed"));
                    }
                    return Observable.just(appSettings);
                });
    }

    private void requestMe() {
        UserInfoRequester.refreshUserInfo();
    }

    private Observable<VersionResponse> requestCheckVersion() {
        // Once a version response is stored, later calls return it and never ask the server again.
        if (null != mVersionResponse) {
            return Observable.just(mVersionResponse);
        }
        return ApiClient.requestCheckVersionObservable(new Version())
                .flatMap((resp) -> {
                    if (resp != null) {
                        return Observable.just(resp);
                    } else {
                        return Observable.error(new CheckVersionThrowable("check version failed"));
                    }
                });
    }

    private Observable<VersionResponse> requestCheckVersionObservable() {
        if (null != mVersionResponse) {
            return Observable.just(mVersionResponse);
        }
        return ApiClient.requestCheckVersionObservable(new Version())
                .onErrorResumeNext((ex) -> {
                    return Observable.empty();
                });
    }

    private Observable<AdGroupsResponse> requestGetAdGroupsObservable() {
        if (null != mAdGroupsResponse) {
            return Observable.just(mAdGroupsResponse);
        }
        // hard encode
        return ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("BikeAdvertGroup"))
                .onErrorResumeNext((ex) -> {
                    return Observable.empty();
                });
    }

    /**
     * request binding agent
     */
    private Observable<Boolean> requestBindingAgent() {
        // A signed-in user skips the request and always counts as bound.
        if (MainApplication.getApplication().getUserInfo() != null) {
            // signed in, no need auto binding agent for me
            DebugLog.i("user has signed in, do not need binding agent again");
            return Observable.just(true);
        }
        return ApiClient.requestBindingAgent(new BindingAgentRequest(AppSettings.gAgent))
                .flatMap(baseModel -> {
                    // A null body, any status other than 200, or a network error all yield false
                    // rather than an error, so the caller decides what failure means.
                    if (baseModel == null || baseModel.statusCode != 200) {
                        DebugLog.i("binding agent failed");
                        return Observable.just(false);
                    }
                    DebugLog.i("binding agent succeed");
                    return Observable.just(true);
                })
                .onErrorResumeNext((throwable) -> {
                    return Observable.just(false);
                });
    }

    /**
     * Same as requestBindingAgent() but sends the invitation code along with the agent.
     */
    private Observable<Boolean> requestBindingAgent(String invitationCode) {
        if (MainApplication.getApplication().getUserInfo() != null) {
            // signed in, no need auto binding agent for me
            DebugLog.i("user has signed in, do not need binding agent again");
            return Observable.just(true);
        }
        return ApiClient.requestBindingAgent(new BindingAgentRequest(AppSettings.gAgent, invitationCode))
                .flatMap(baseModel -> {
                    if (baseModel == null || baseModel.statusCode != 200) {
                        DebugLog.i("binding agent failed");
                        return Observable.just(false);
                    }
                    DebugLog.i("binding agent succeed");
                    return Observable.just(true);
                })
                .onErrorResumeNext((throwable) -> {
                    return Observable.just(false);
                });
    }

    private boolean homeTopAdsClosed;
    private boolean homeMiddleAdsClosed;
    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;
    private boolean homePopAdsClosed;

    /**
     * Hides both personal slots and the home marquee and top ads before each redisplay, so only
     * slots that have data are shown again. The home pop flag is not touched, so a closed pop-up
     * stays closed across city changes.
     */
    private void resetAds(boolean needResetClosedFlags) {
        personalTopAdsView.setVisibility(View.GONE);
        personalBottomAdsView.setVisibility(View.GONE);

        hideHomeMarqueeAds();
        hideHomeTopAds();

        if (needResetClosedFlags) {
            // reset closed flags when city changed
            homeTopAdsClosed = false;
            homeMiddleAdsClosed = false;
            personalTopAdsClosed = false;
            personalBottomAdsClosed = false;
            // Clearing mHasChangeCity means the reset happens once per city change.
            mHasChangeCity = false;
        }
    }

    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeMiddleAds;
    private ArrayList<Ads> mHomePopAds;

    private void showUpdateSpecDialog(VersionResponse.Version version) {
        DialogFragmentCheckVersion dialog = DialogFragmentCheckVersion.instance(version);
        // show() can throw once state is saved. The fallback commits allowing state loss, unless
        // the activity is already finishing.
        try {
            dialog.show(getSupportFragmentManager(), "DialogFragmentCheckVersion");
        } catch (Exception ex) {
            if (isFinishing())
                return;
            getSupportFragmentManager().beginTransaction().add(dialog, "DialogFragmentCheckVersion").commitAllowingStateLoss();
        }
    }

    private Observable<Boolean> refreshAdsData(boolean needRefreshAds,
                                               com.renladex.bike.model.response.AppSettings appSettings) {
        // When parsing is skipped the result is still true.
        if (!needRefreshAds) {
            return Observable.just(true);
        }
        return Observable.just(appSettings)
                .flatMap(appSettingsResponse -> {
                    // Null settings or an empty advertisement list leave the existing lists
                    // untouched and yield false.
                    if (appSettings == null
                            || appSettings.data == null) {
                        return Observable.just(false);
                    }

                    if (ListUtil.isEmpty(appSettings.data.advertisements)) {
                        return Observable.just(false);
                    }

                    // Lists are cleared before refilling so a second parse does not duplicate
                    // entries.
                    if (mHomePopAds != null) {
                        mHomePopAds.clear();
                    }
                    if (mHomeTopAds != null) {
                        mHomeTopAds.clear();
                    }
                    if (mHomeMarqueeAds != null) {
                        mHomeMarqueeAds.clear();
                    }

                    for (Ads ad : appSettings.data.advertisements) {
                        if (ad == null)
                            continue;

                        // Positions match case-insensitively. A list is created the first time its
                        // position appears, even if every ad there is filtered out. Personal and
                        // middle lists are not filled by this loop.
                        if ("HomePop".equalsIgnoreCase(ad.position)) {
                            if (mHomePopAds == null)
                                mHomePopAds = new ArrayList<>();
                            if (AdShowUtil.shouldShowAd(ad)) {
                                mHomePopAds.add(ad);
                            }
                        }
                        if ("HomeTop".equalsIgnoreCase(ad.position)) {
                            if (mHomeTopAds == null)
                                mHomeTopAds = new ArrayList<>();
                            if (AdShowUtil.shouldShowAd(ad)) {
                                mHomeTopAds.add(ad);
                            }
                        }
                        if ("HomeMarquee".equalsIgnoreCase(ad.position)) {
                            if (mHomeMarqueeAds == null)
                                mHomeMarqueeAds = new ArrayList<>();
                            if (AdShowUtil.shouldShowAd(ad)) {
                                mHomeMarqueeAds.add(ad);
                            }
                        }
                    }

                    return Observable.just(true);
                });
    }

    private void refreshAdsDisplay(boolean needResetClosedFlags) {
        // 默认所有广告都是关闭的.
        resetAds(needResetClosedFlags);

        if (!ListUtil.isEmpty(mPersonalTopAds)) {
            if (!personalTopAdsClosed) {
                showPersonalTopAds(mPersonalTopAds);
            }
        }

        if (!ListUtil.isEmpty(mPersonalBottomAds)) {
            if (!personalBottomAdsClosed) {
                showPersonalBottomAds(mPersonalBottomAds);
            }
        }

        // Marquee and top ads appear only in bike view and only while connected. The marquee
        // ignores any closed flag.
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
                if (NetworkUtil.isConnected(getContext())) {
                    showHomeMarqueeAds();
                }
            }
            if (!ListUtil.isEmpty(mHomeTopAds)) {
                if (!homeTopAdsClosed) {
                    if (NetworkUtil.isConnected(getContext())) {
                        showHomeTopAds();
                    }
                }
            }
        }
        if (!ListUtil.isEmpty(mHomePopAds)) {
            if (!homePopAdsClosed) {
                //新版本有更新，优先显示新版本更新日志
                if (!hasNewVersion()) {
                    showHomePopAdsIfNecessary();
                }
            }
        }


    }

    private boolean hasNewVersion() {
        // Any code other than "1.8.0" counts as a new version. A missing response or missing data
        // counts as none.
        return mVersionResponse != null
                && mVersionResponse.data != null
                && !"1.8.0".equals(mVersionResponse.data.code);
    }

    private void refreshHomeMiddleAds(Order.Item currentOrder) {
        hideHomeMiddleAds();

        if (ListUtil.isEmpty(mHomeMiddleAds)) {
            return;
        }

        if (homeMiddleAdsClosed) {
            return;
        }

        if (currentOrder == null) {
            return;
        }

        // Middle ads show only for Pending or Confirmed orders, and only when the list is
        // non-empty and not closed. They are hidden first, so any other state leaves them hidden.
        if (OrderStatus.Pending.equals(currentOrder.status)
                || OrderStatus.Confirmed.equals(currentOrder.status)) {
            showHomeMiddleAds();
        }
    }

    private void refreshQrLockHangTag(Order.Item currentOrder, Bike orderedBike) {
        // The hang tag shows only for a confirmed order on an unlocked bike of kind 1. Every other
        // case hides it, and the map area is adjusted in both branches so it follows the tag's
        // visibility.
        if (currentOrder != null && OrderStatus.Confirmed.equals(currentOrder.status)) {
            if (orderedBike != null) {
                if (!orderedBike.isLocked && orderedBike.kind == 1) {
                    btnQrLockHangTag.setVisibility(View.VISIBLE);
                    btnQrLockHangTag.setImageResource(R.drawable.hang_tag_ruhehuanche);
                    btnQrLockHangTag.setOnClickListener((v) -> {
                        HelpDialogFragment.showDialog(getSupportFragmentManager(),
                                R.drawable.dialog_help_return_bike,
                                getString(R.string.P1_0_3_W36), null);
                    });

                    adjustMapAreaWhenShowHangTag();
                    qrLockHangTagVisible = true;
                    return;
                }
            }
        }

        btnQrLockHangTag.setVisibility(View.GONE);

        adjustMapAreaWhenShowHangTag();

        qrLockHangTagVisible = false;
    }

    private Map<BikeStation, LLYPolygon> bikeStationLLYPolygons = new HashMap<>();

    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();

    /**
     * Station data and markers are cleared together so the two lists stay in step.
     */
    private void clearNearbyBikeStationMarkers() {
        if (!ListUtil.isEmpty(mBikeStations)) {
            mBikeStations.clear();
        }
        if (!ListUtil.isEmpty(mBikeStationMarkers)) {
            for (LLYBikeStationMarker stationMarker : mBikeStationMarkers) {
                stationMarker.remove();
            }
            mBikeStationMarkers.clear();
        }
    }

}
