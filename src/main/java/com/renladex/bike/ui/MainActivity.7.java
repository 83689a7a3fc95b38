package com.renladex.bike.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NetworkUtil;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements  BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
    @BindView(R.id.map_area)
    ViewGroup mapArea;
    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;
    @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;
    @BindView(R.id.ads_home_marquee)
    ViewGroup homeMarqueeAdsView;
    @BindView(R.id.ads_home_top)
    ViewGroup homeTopAdsView;
    @BindView(R.id.ads_home_middle)
    ViewGroup homeMiddleAdsView;
    @BindView(R.id.ads_personal_top)
    ViewGroup personalTopAdsView;
    @BindView(R.id.ads_personal_bottom)
    ViewGroup personalBottomAdsView;

    private LLYMap llyMap;

    @Nullable
    public LatLngAddress mMyLocationPoint; //地图中心对应的地址和坐标点

    private AMapEventListener mAMapEventListener = new AMapEventListener();

    private CommonDialog netWorkErrorDialog;

    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeMiddleAdsViewController;
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;

    private ArrayList<Ads> mHomeMarqueeAds; //首页底部跑马灯广告
    private ArrayList<Ads> mHomeTopAds; //首页顶部一幅广告
    private ArrayList<Ads> mHomeMiddleAds; //首页中间一幅广告
    private ArrayList<Ads> mHomePopAds; //首页弹出广告

    private boolean homeTopAdsClosed; //首页顶部广告是否关闭
    private boolean homePopAdsClosed; //首页弹出广告是否关闭
    private boolean homeMiddleAdsClosed; //首页中间广告是否关闭
    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;

    private AdsHomePopDialog adsHomePopDialog;

    /**
     * In ENM_STATION mode, station responses are applied even when no bike is being ridden.
     */
    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;//顶部是否需要展示站点信息

    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();//站点数据
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();//站点坐标
    private boolean mIsBikeStationsVisible = false;//周围站点是否可见
    private Handler mBikeStationHandler = new Handler();
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();
    /**
     * Called once when a station request ends, whether it succeeded, was ignored or failed.
     */
    private interface IRequestStationsListener {
        void onFinish();
    }

    /**
     * While true, changes to the close view's visibility do not move the map area.
     */
    private boolean qrLockHangTagVisible = false;

    private BroadcastReceiver netWorkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };

    /**
     * Stations appear only while the current order is Confirmed and the bike is unlocked. The
     * visible flag is updated last so the check below can still see the previous state.
     */
    private void refreshBikeStations(Order.Item curOrder, Bike bike) {
        boolean showBikeStations = (null != curOrder && null != bike
                && OrderStatus.Confirmed.equals(curOrder.status) && !bike.isLocked);
        if (null != mAMapEventListener) {
            hideStationInfoMarker();
        }

        refreshBikeStationsRunnable.lastRefreshLocation = null;
        // Clears every pending callback on this handler, including earlier posts of the runnable,
        // so at most one refresh loop runs. Its last refresh location is reset first, so the next
        // run starts with no previous location.
        mBikeStationHandler.removeCallbacksAndMessages(null);
        if (showBikeStations) {
            mBikeStationHandler.post(refreshBikeStationsRunnable);
        }

        DebugLog.v("showBikeStations = " + showBikeStations + ", mIsBikeStationsVisible = " + mIsBikeStationsVisible);

        // Recenters only on the change from hidden to visible, and only when a location is known.
        // It waits for the top view's next layout so the view's height is current.
        if (showBikeStations && !mIsBikeStationsVisible && mMyLocationPoint != null) {
            mTopUseBikeView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself so the map is recentered once, not on
                            // every later layout pass.
                            mTopUseBikeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            adjustedCenterPosition(true);
                        }
                    });
        }

        mIsBikeStationsVisible = showBikeStations;
    }

    /**
     * Shifts the camera by half the top view's height; a height of 300 gives -150 on the y axis.
     * When needComputeZoom is false, mMyLocationPoint must be non-null, because it then moves to
     * that point at zoom 17.
     */
    private void moveCameraToMyPoint(int topUseBikeViewHeight, boolean needComputeZoom) {
        llyMap.animateCamera(0.0F, - topUseBikeViewHeight / 2);

        if (!needComputeZoom) {
            DebugLog.i("move camera to my point 2[isSmaller:" + needComputeZoom + "]");
            llyMap.moveCamera(mMyLocationPoint.getLatLng(), 17.0F);
        }

    }

    private void adjustMapArea() {
        if (null == mTopUseBikeView) {
            return;
        }

        // While the hang tag is visible, adjustMapAreaWhenShowHangTag owns the map's top margin,
        // so changes to the close view are ignored.
        mTopUseBikeView.setOnCloseVisibleChangeListener((isVisible, closeViewHeight) -> {
            if (qrLockHangTagVisible) {
                return;
            }
            RelativeLayout.LayoutParams mapAreaParams = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
            if (null == mapAreaParams) {
                return;
            }

            // A close view 120 px tall gives a top margin of -120, pulling the map up under it.
            // Hiding the close view restores 0.
            int topMargin = (isVisible ? -closeViewHeight : 0);
            mapAreaParams.setMargins(0, topMargin, 0, 0);
            mapArea.setLayoutParams(mapAreaParams);

            DebugLog.i("adjustMapArea : " + topMargin);
        });
    }

    private void adjustMapAreaWhenShowHangTag() {
        // The 50 ms delay gives layout a chance to measure the hang tag. If its height is still 0,
        // the drawable's intrinsic height is used instead.
        new Handler().postDelayed(() -> {
            int hangTagHeight = btnQrLockHangTag.getHeight();
            if (0 == hangTagHeight) {
                Drawable mDrawable = getResources().getDrawable(R.drawable.hang_tag_ruhehuanche);
                if (null != mDrawable) {
                    hangTagHeight = mDrawable.getIntrinsicHeight();
                }
            }

            RelativeLayout.LayoutParams mapAreaParams = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
            if (null == mapAreaParams) {
                return;
            }

            // A visible hang tag 90 px tall gives a top margin of -90. Any other visibility resets
            // the margin to 0.
            int topMargin = (btnQrLockHangTag.getVisibility() == View.VISIBLE ? -hangTagHeight : 0);
            mapAreaParams.setMargins(0, topMargin, 0, 0);
            mapArea.setLayoutParams(mapAreaParams);
            DebugLog.i("adjustMapAreaWhenShowHangTag : " + topMargin);
        }, 50);
    }

    /**
     * When useGivenLocation is false, mMyLocationPoint must be non-null. The listener's onFinish
     * runs exactly once per request: on success, when the response is ignored, and on error. This
     * lets callers always dismiss their loading dialog.
     */
    private void requestGetBikeStations(boolean useGivenLocation, LLYLatLng location, boolean isToastEmpty,
                                        IRequestStationsListener listener) {
        // without a given location the current location is used
        LLYLatLng center = (useGivenLocation) ? location : mMyLocationPoint.getLatLng();

        String type = isBikeRiding() ? "riding" : "free";
        com.renladex.bike.model.request.BikeStation bikeStation
                = com.renladex.bike.model.request.BikeStation.newInstance(center.latitude, center.longitude, type);

        ApiClient.requestGetBikeStations(bikeStation)
                .subscribe(response -> {
                            // The response is dropped unless a bike is being ridden or the top
                            // view is in station mode. In that case existing markers stay as they
                            // are.
                            if (!isBikeRiding()
                                    && mTopCheckType != EnmTopCheckType.ENM_STATION) {
                                if (null != listener) {
                                    listener.onFinish();
                                }
                                return;
                            }
                            mBikeStations.clear();
                            mBikeStations.addAll(response.data.items);
                            isBikeRiding();
                            // Old markers are removed from the map before new ones are added, so
                            // markers from different responses never stack.
                            for (LLYBikeStationMarker marker : mBikeStationMarkers) {
                                marker.remove();
                            }
                            mBikeStationMarkers.clear();
                            // Markers are built from the last station to the first, so
                            // mBikeStationMarkers holds them in reverse order of mBikeStations.
                            for (int i = mBikeStations.size() - 1; i >= 0; i--) {
                                BikeStation station = mBikeStations.get(i);
                                // The station's center point is computed before the marker is
                                // built from the station.
                                station.makeCenterPoint();
                                LLYBikeStationMarker marker = createBikeStationMarker(station, true);
                                mBikeStationMarkers.add(marker);
                            }
                            if (isToastEmpty && ListUtil.isEmpty(mBikeStations)) {
                                ToastUtil.showToast(R.string.P1_0_3_W28);
                            }
                            if (null != listener) {
                                listener.onFinish();
                            }
                        },
                        throwable -> {
                            if (null != listener) {
                                listener.onFinish();
                            }
                        });
    }

    private void showPersonalTopAds(List<Ads> ads) {
        if (null == personalTopAdsViewController) {
            personalTopAdsViewController = new AdsViewController(personalTopAdsView);
            personalTopAdsViewController.setOnCloseClickListener(new AdsViewController.OnCloseClickListener() {
                @Override
                public void onCloseClicked(ViewGroup ads) {
                    ads.setVisibility(View.GONE);
                    personalTopAdsClosed = true;
                }
            });
        }
        personalTopAdsViewController.setAdsData(ads);
        personalTopAdsView.setVisibility(View.VISIBLE);
    }

    private void showPersonalBottomAds(List<Ads> ads) {
        if (null == personalBottomAdsViewController) {
            personalBottomAdsViewController = new AdsViewController(personalBottomAdsView);
            personalBottomAdsViewController.setOnCloseClickListener(new AdsViewController.OnCloseClickListener() {
                @Override
                public void onCloseClicked(ViewGroup ads) {
                    ads.setVisibility(View.GONE);
                    personalBottomAdsClosed = true;
                }
            });
        }
        personalBottomAdsViewController.setAdsData(ads);
        personalBottomAdsView.setVisibility(View.VISIBLE);
    }

    /**
     * Each ad is followed by eight ideographic spaces as a separator, and the whole text is
     * repeated three times. Two 10-character ads give (10 + 8) × 2 = 36 characters, so 108 in
     * total.
     */
    private void showHomeMarqueeAds() { //首页底部跑马灯广告
        // A null list returns, but an empty list would show an empty bar, so callers check for
        // emptiness first.
        if (null == mHomeMarqueeAds) {
            return;
        }
        StringBuilder adContent = new StringBuilder();
        for (int i = 0; i < mHomeMarqueeAds.size(); i++) {
            Ads ads = mHomeMarqueeAds.get(i);
            adContent.append(ads.content).append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
        }

        String stringContent = adContent.toString();

        StringBuilder contentWithRepeat = new StringBuilder();
        int contentRepeatTimes = 3;
        for (int i = 0; i < contentRepeatTimes; i++) {
            contentWithRepeat.append(stringContent);
        }
        homeMarqueeAdsView.setVisibility(View.VISIBLE);
        ((TextView) homeMarqueeAdsView.findViewById(R.id.tv_ads_marquee)).setText(contentWithRepeat);
        // Selecting the group also selects its children, and a TextView marquee scrolls only while
        // selected.
        homeMarqueeAdsView.setSelected(true);
    }

    private void hideHomeMarqueeAds() {
        homeMarqueeAdsView.setVisibility(View.GONE);
    }

    private void showHomeTopAds() { //首页顶部广告
        if (null == homeTopAdsViewController) {
            homeTopAdsViewController = new AdsViewController(homeTopAdsView);
            homeTopAdsViewController.setOnCloseClickListener(new AdsViewController.OnCloseClickListener() {
                @Override
                public void onCloseClicked(ViewGroup ads) {
                    ads.setVisibility(View.GONE);
                    homeTopAdsClosed = true;
                }
            });
        }

        // The image is first loaded into a hidden drawee. The banner is shown only once a final
        // image arrives, so a failed or empty URL never reveals a blank ad.
        SimpleDraweeView invisibleDraweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_1);
        Ads ads = ListUtil.getFirst(mHomeTopAds);
        // A missing first ad gives an empty URL, which never yields image info, so the banner
        // stays hidden.
        String adsImageUrl = (null == ads ? "" : ads.image);
        ImageLoader.displayImage(invisibleDraweeView, adsImageUrl,
                new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                                @Nullable Animatable animatable) {
                        if (null != imageInfo) {
                            homeTopAdsViewController.setAdsData(mHomeTopAds);
                            homeTopAdsView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void hideHomeTopAds() {
        homeTopAdsView.setVisibility(View.GONE);
    }

    private void showHomeMiddleAds() { //首页中间广告
        if (null == homeMiddleAdsViewController) {
            homeMiddleAdsViewController = new AdsViewController(homeMiddleAdsView);
            homeMiddleAdsViewController.setOnCloseClickListener(new AdsViewController.OnCloseClickListener() {
                @Override
                public void onCloseClicked(ViewGroup ads) {
                    ads.setVisibility(View.GONE);
                    homeMiddleAdsClosed = true;
                }
            });
        }
        homeMiddleAdsViewController.setAdsData(mHomeMiddleAds);
        homeMiddleAdsView.setVisibility(View.VISIBLE);
    }

    private void hideHomeMiddleAds() {
        homeMiddleAdsView.setVisibility(View.GONE);
    }

    /**
     * The HomePop cache check runs whether or not there are pop ads.
     */
    private void showHomePopAdsIfNecessary() {
        if (ListUtil.isEmpty(mHomePopAds)) {
            tryToClearHomePopCache();
            return;
        }

        SimpleDraweeView invisibleDraweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_0);
        Ads ads = ListUtil.getFirst(mHomePopAds);
        String adsImageUrl = (null == ads ? "" : ads.image);
        ImageLoader.displayImage(invisibleDraweeView, adsImageUrl,
                new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                                @Nullable Animatable animatable) {
                        if (null != imageInfo) {
                            // A pop ad the user has already dismissed in this activity is not
                            // shown again.
                            if (!homePopAdsClosed) {
                                showHomePopAdsDialog(mHomePopAds);
                            }
                        }
                    }
                });

        if (!ListUtil.isEmpty(mHomePopAds)) {
            tryToClearHomePopCache();
        }
    }

    private void tryToClearHomePopCache() {
        AdShowUtil.detectToClearCache("HomePop");
    }

    /**
     * At most one pop dialog is shown at a time. Dismissing it marks pop ads closed for the rest
     * of this activity.
     */
    private void showHomePopAdsDialog(ArrayList<Ads> ads) {
        if (adsHomePopDialog != null && adsHomePopDialog.isShowing()) {
            return;
        } else {
            adsHomePopDialog = AdsHomePopDialog.create(getContext(), ads, null);
            adsHomePopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    homePopAdsClosed = true;
                }
            });
            adsHomePopDialog.show();
        }
    }

    private void destroyAdsControllers(AdsViewController... controllers) {
        for (AdsViewController controller : controllers) {
            if (null != controller) {
                controller.onDestroy();
            }
        }
    }

    /**
     * This runs on every connectivity broadcast. Reconnecting triggers a refresh. Ads come back
     * only in bike mode, and the top ad only if the user has not closed it.
     */
    private void checkNetWorkConnect() {
        if (!NetworkUtil.isConnected(getContext())) {
            findViewById(R.id.tv_network_diconnect).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_network_diconnect)).setText(R.string.P1_0_6_W8);
            hideHomeMarqueeAds();
            hideHomeTopAds();
        } else {
            refresh();
            findViewById(R.id.tv_network_diconnect).setVisibility(View.GONE);
            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
                    showHomeMarqueeAds();
                }
                if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
                    showHomeTopAds();
                }
            }
        }
    }

    private void registerNetWorkChanagedListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangedReceiver, intentFilter);
    }

    /**
     * The field is cleared only when the dialog was showing. A dialog that is not showing keeps
     * its reference until the next one replaces it.
     */
    private void dissMissNetWorkErrorDialog() {
        if (netWorkErrorDialog != null && netWorkErrorDialog.isShowing()) {
            netWorkErrorDialog.dismiss();
            netWorkErrorDialog = null;
        }
    }

    private void showNetWorkErrorDialog() {
        dissMissNetWorkErrorDialog();
        // No dialog is shown on a finishing activity. The first button finishes the activity; the
        // second retries refresh().
        if (isFinishing()) {
            return;
        }
        netWorkErrorDialog = NetWorkErrorDialog.showNetWorkErrorDialog(getContext(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
    }

    /**
     * Only a Confirmed order counts as riding.
     */
    private boolean isBikeRiding() {
        Order.Item curOrder = BikeManager.getInstance().getCurOrder();
        return null != curOrder && OrderStatus.Confirmed.equals(curOrder.status);
    }

    private boolean isBtBikeRiding() { //当前骑行的是蓝牙智能锁小车
        Bike curBike = BikeManager.getInstance().getCurBike();
        return null != curBike && 2 == curBike.kind;
    }

    /**
     * Without an order, a bike, or a known location, nothing happens; a missing location shows a
     * toast. If processSelectCity() returns true, the flow stops there.
     */
    private void processFinishBike(Order.Item curOrder
            , Bike bike, boolean isRequestNearStation) {
        if (null == curOrder) {
            return;
        }
        if (null == bike) {
            return;
        }
        if (null == mMyLocationPoint || null == mMyLocationPoint.getLatLng()) {
            ToastUtil.showToast(getString(R.string.Auth_W5));
            return;
        }
        if (processSelectCity()) {
            return;
        }
        if (isRequestNearStation) {
            showLoadingDialog(this);
            // Stations are requested around the current location, and the empty toast is
            // suppressed because a dialog reports the empty case instead.
            requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false,
                    () -> {
                        dismisLoading();
                        if (ListUtil.isEmpty(mBikeStations)) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setMessage(R.string.P1_0_3_W28)
                                    .setOkButton(R.string.i_konw, null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        } else {
                            BikeStationActivity.launchFrom(getContext()
                                    , mBikeStations, mMyLocationPoint.getLatLng());
                        }
                    });
        } else {
            // This branch is reached only when isRequestNearStation is false, so doPark always
            // receives false.
            doPark(curOrder, bike, isRequestNearStation);
        }
    }

    private void processGoOnRiding(Order.Item curOrder, Bike bike) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W27))
                .setMessage(getString(R.string.P1_0_3_Add_W28))
                .setCancelButton(getString(R.string.P1_0_3_Add_W29),
                        null)
                .setOkButton(getString(R.string.P1_0_3_Add_W30),
                        v -> {
                            // The loading dialog shown here is not dismissed in this method.
                            showLoadingDialog(this);
                            UnlockBikeActivity.launchFrom(this
                                    , bike
                                    , true);
                        })
                .build();
        CommonDialog.show(this, params);
    }

    /**
     * Requires a known location, because the lock command carries the current coordinates.
     */
    private void processTempParking(Order.Item curOrder, Bike bike) {
        if (null == mMyLocationPoint || null == mMyLocationPoint.getLatLng()) {
            return;
        }
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W10))
                .setMessage(getString(R.string.P1_0_3_Add_W11))
                .setCancelButton(getString(R.string.P1_0_3_Add_W12),
                        null)
                .setOkButton(getString(R.string.P1_0_3_Add_W13),
                        v -> {
                            showLoadingDialog(this);
                            // A non-forced Lock command is sent, tied to the order's billing code.
                            BikeCommand bikeCommand = new BikeCommand
                                    .Builder(BikeCommand.CommandCode.Lock)
                                    .bikeId(bike.id)
                                    .bikeCode(bike.code)
                                    .billingCode(curOrder.billingCode)
                                    .isForced(false)
                                    .longitude(mMyLocationPoint.getLatLng().longitude)
                                    .latitude(mMyLocationPoint.getLatLng().latitude)
                                    .build();
                            ApiClient.requestPostBikeCommand(bikeCommand)
                                    .subscribe(
                                            commandResponse -> {
                                                dismisLoading();
                                                // The bike is marked as temporarily parked locally
                                                // only after the server accepts the command. The top
                                                // view and unlock button are then refreshed to
                                                // match.
                                                BikeManager.getInstance().setBikeTempParking(bike.code, true);
                                                mTopUseBikeView.startBike();
                                                setUnlockButtonVisibilityByState();
                                            },
                                            e -> {
                                                // On failure, only the loading dialog is dismissed;
                                                // no state changes.
                                                dismisLoading();
                                                if (e instanceof ServiceThrowable) {
                                                    ((ServiceThrowable) e).getCode();
                                                }
                                            });
                        })
                .build();
        CommonDialog.show(this, params);
    }

}
