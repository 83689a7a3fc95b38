package com.renladex.bike.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.AMapSensorEventHelper;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.gmap.GMapUtil;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYMapView;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationChangedEvent;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    private static MainActivity instance;

    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();

    private AdsViewController homeMiddleAdsViewController;
    private boolean homePopAdsClosed;
    private AdsViewController homeTopAdsViewController;
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;
    private float mCurrentZoomLevel;
    private ArrayList<Ads> mHomePopAds;
    private Handler mOutOfRideAreaHandler;
    private List<Bitmap> mOutOfRideAreaIconList;
    private Runnable mRefreshOutOfRideAreaRunnable;
    @Nullable
    public LatLngAddress mWalkStartPoint;
    private AdsViewController personalBottomAdsViewController;
    private AdsViewController personalTopAdsViewController;
    private boolean topUseBikeViewClosed;
    private LLYRouteOverlay walkRouteOverlay;

    private MapViewController mMapViewController;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    private boolean followingMode = false;//定位后的跟随模式
    private boolean actionByUser = false;//用户主动滑动或缩放地图的动作
    private boolean refreshRideArea = false;

    private BroadcastReceiver netWorkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };

    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private boolean mNearbyBikeVisible = true;
    private boolean mHasSuccessfulPosition = false;
    private int mOutOfRideAreaIconIndex = 0;
    private long OUT_OF_AREA_REFRESH_DELAY = 200L;
    private Handler mBikeStationHandler = new Handler();
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    private void startScanActivity() {
        Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
        intent.putExtra("bike_code_purpose", 1);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    public void startBluetoothActivity() {
        // A true result from processSelectCity stops the launch.
        if (processSelectCity()) {
            return;
        }
        startActivity(new Intent(this,BluetoothShakeActivity.class));
    }

    @OnClick(R.id.main_drawer_ic_message)
    public void onClickMessage() {

        // The drawer is closed only on the signed-in path. Signed-out users go to sign-in with the
        // drawer left as is.
        if (LoginLibrary.getInstance().isUserSignedIn()) {
            mDrawerLayout.closeDrawer(leftDrawer);
            startActivity(new Intent(this, MessageActivity.class));
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }

    private AMapSensorEventHelper mSensorHelper;

    private void initMyLocation() {
        // Because && binds before ||, the start is skipped when a point exists with an empty
        // address, or whenever location permission is missing.
        if (null != mMyLocationPoint && TextUtils.isEmpty(mMyLocationPoint.getAddress()) || !checkLocationPermission()) {
            return;
        }
        MapLocationService.startLocation(getContext());
    }

    private LLYMapUtil llyMapUtil;

    private void setUpMap() {
        // llyMap is null until this callback runs, so getMap returns null before then.
        mMapView.getMapAsync(llyMap1 -> {
            llyMap = llyMap1;
            llyMapUtil = new GMapUtil();
            mSensorHelper = new AMapSensorEventHelper(this);
            mSensorHelper.registerSensorListener();
            // If a position is already known, the camera goes to it at zoom 16. Otherwise it falls
            // back to the last city at zoom 10, and that zoom is stored in mCurrentZoomLevel.
            if (null != mMyLocationPoint) {
                DebugLog.e("已有定位信息");
                llyMap.animateCamera(mMyLocationPoint.getLatLng(), 16);
            } else {
                LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
                if (null != lastCityInfo) {
                    DebugLog.e("-------------------------- animate to city position");
                    llyMap.moveCamera(new LLYLatLng(lastCityInfo.getLatitude(), lastCityInfo.getLongitude()), 10f);
                    mCurrentZoomLevel = 10f;
                    llyMap.visibleRegion();
                }
            }
            // The listeners are attached inside the callback because llyMap exists only from this
            // point.
            llyMap.setOnCameraChangeListener(mAMapEventListener);
            llyMap.setOnMapClickListener(mAMapEventListener);
            llyMap.setOnMarkerClickListener(mAMapEventListener);
            llyMap.setOnMarkerDragListener(mAMapEventListener);
            llyMap.setInfoWindowAdapter(mAMapEventListener);
            llyMap.setOnInfoWindowClickListener(mAMapEventListener);
        });
    }

    private LLYMap llyMap;
    private LLYMapView mMapView;

    public LLYMap getMap() {
        return llyMap;
    }

    private void bindJPush() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        String id = "";
        if (null != userInfo) {
            id = userInfo.id;
        }
        // With no cached member id, the user info is fetched first. If the server has no placeId,
        // it is set from the last city.
        if (TextUtils.isEmpty(id)) {
            ApiClient.getUserInfo()
                    .subscribe(response -> {
                        MainApplication.getApplication().setJPushMember(null, response.data.id);
                        LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
                        if (null != lastCityInfo && TextUtils.isEmpty(response.data.placeId)) {
                            PutUserInfo info = new PutUserInfo();
                            info.placeId = lastCityInfo.getPlaceId();
                            ApiClient.modifyUserInfo(info).subscribe();
                        }
                    }, new ErrorCodeAction(getContext()));
        } else {
            MainApplication.getApplication().setJPushMember(null, id);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // Only request code 2 is handled. An empty result array, which is what a cancelled
                // request returns, is ignored.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMyLocation();
                }
                break;
        }
    }

    private boolean isUserSign;

    @Override
    protected void onResume() {
        super.onResume();
        mMapViewController.onResume();
        mMapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
            mSensorHelper.setCurrentMarker(mMyLocationMarker);
        }
        registerNetWorkChanagedListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with registerNetWorkChanagedListener in onResume. unregisterReceiver
        // throws if the receiver is not registered.
        unregisterReceiver(netWorkChangedReceiver);
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
        }
        mMapViewController.onPause();
        mMapView.onPause();
        // Dropping every queued message on this handler keeps station refreshes from running while
        // paused, and resetting lastRefreshLocation goes with it.
        refreshBikeStationsRunnable.lastRefreshLocation=null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapViewController.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewController.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        DebugLog.d("onDestroy...");
        // Clears the static reference so it does not keep the destroyed activity reachable.
        instance = null;
        SDKEventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        mHasSuccessfulPosition = false;
        // Map, top view, bike manager and ads are torn down before super.onDestroy.
        mMapViewController.onDestroy();
        mMapView.onDestroy();
        mTopUseBikeView.onDestroy();
        BikeManager.getInstance().onDestory();
        destroyAdsControllers(homeTopAdsViewController, homeMiddleAdsViewController,
                personalTopAdsViewController, personalBottomAdsViewController);
        super.onDestroy();
    }

    public void onEvent(BillRulesChanagedEvent billRulesChanagedEvent) {
        refresh();
    }

    public void onEvent(SignedInEvent event) {
        isUserSign = event.signInResponseData.isUserSignedIn();
        if (isUserSign) {
            BikeManager.getInstance().refresh(null, null);
            clearWalkRouteOverlay();
            requestBindingAgent(event.password).subscribe();
            refresh();
            initUserAgreement();
        }
        // Push binding and analytics sign-in run even when the event reports the user as not
        // signed in.
        bindJPush();
        MobclickAgent.onProfileSignIn(MainApplication.getApplication().getMemberId());
    }

    public void onEvent(SignedOutEvent signedOutEvent) {
        MainApplication.getApplication().clearSession();
        MobclickAgent.onProfileSignOff();
        resetUI();
        BikeManager.getInstance().refresh(null, null);
        mTopUseBikeView.reset();
        refreshOrderAndBikeDisplay(null, null);
        refreshQrLockHangTag(null, null);
        refreshBikeStations(null, null);
        refreshUserInfoDisplay(null);
        MapLocationService.stopUploadTrack(MainApplication.getApplication());
        dismisLoading();
        // A passive sign-out brings this activity back with CLEAR_TOP, which finishes the
        // activities stacked above it.
        if (signedOutEvent.bPassive) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Camera following and the user-gesture flag are reset so the next session starts without
        // tracking.
        followingMode = false;
        actionByUser = false;
        hideOutOfAreaInfoWindow();
    }

    private LLYMarker mOutOfRideAreaMarker;//超出骑行区域的标识点
    private boolean isShowingOutOfArea;


    private void hideOutOfAreaInfoWindow() {
        hideOutOfAreaAnimation();
    }

    private void showOutOfAreaAnimation(LLYLatLng latLng) {
        // A repeated call while showing does nothing, so the marker and animation are not
        // restarted.
        if (isShowingOutOfArea) {
            return;
        }
        // The marker is created once and then reused, with only its position and visibility
        // changing.
        if (null == mOutOfRideAreaMarker) {
            mOutOfRideAreaMarker = llyMap.addOutOfAreaMarker(latLng);
        }
        mOutOfRideAreaMarker.setPosition(latLng);
        mOutOfRideAreaMarker.setVisible(true);
        if (null == mOutOfRideAreaHandler) {
            mOutOfRideAreaHandler = new Handler();
        }
        // The frames are decoded once and kept for the life of the activity.
        if (null == mOutOfRideAreaIconList) {
            mOutOfRideAreaIconList = new ArrayList<>();
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area0));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area1));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area2));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area1));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area0));
        }
        if (null == mRefreshOutOfRideAreaRunnable) {
            mRefreshOutOfRideAreaRunnable = () -> {
                // The chain re-posts itself on every tick and stops only when the marker is null
                // or hideOutOfAreaAnimation removes the callback.
                if (null != mOutOfRideAreaMarker) {
                    mOutOfRideAreaMarker.setIcon(mOutOfRideAreaIconList.get(mOutOfRideAreaIconIndex));
                    // Steps through the five frames 0,1,2,1,0 so the icon pulses up and back. For
                    // example, at index 4 the next index is 5 % 5 = 0, so one full cycle at 200 ms
                    // per frame takes 1000 ms.
                    mOutOfRideAreaIconIndex = (++mOutOfRideAreaIconIndex) % mOutOfRideAreaIconList.size();
                    mOutOfRideAreaHandler.postDelayed(mRefreshOutOfRideAreaRunnable, OUT_OF_AREA_REFRESH_DELAY);
                }
            };
        }
        // Drops any pending post before queueing a new one, so at most one animation chain runs on
        // this handler.
        mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
        mOutOfRideAreaHandler.postDelayed(mRefreshOutOfRideAreaRunnable, OUT_OF_AREA_REFRESH_DELAY);
        isShowingOutOfArea = true;
    }

    private void hideOutOfAreaAnimation() {
        if (!isShowingOutOfArea) {
            return;
        }
        if (null != mOutOfRideAreaMarker) {
            mOutOfRideAreaMarker.setVisible(false);
        }
        if (null != mOutOfRideAreaHandler) {
            mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
        }
        isShowingOutOfArea = false;
    }

    public void onEvent(UserInfoUpdatedEvent userInfoUpdatedEvent) {
        refreshUserInfoDisplay(userInfoUpdatedEvent.userInfo);
        setUnlockButtonVisibilityByState();
        FilterOrder filterOrder = new FilterOrder();
        filterOrder.status = new OrderStatus[]{OrderStatus.Confirmed, OrderStatus.Pending};
        // Without user info there is no order lookup, and only the top view is refreshed.
        if (null != userInfoUpdatedEvent.userInfo) {
            ApiClient.requestGetOrder(this, filterOrder).subscribe(listBaseResponse -> {
                if (!ListUtil.isEmpty(listBaseResponse.data.items)) {
                    // Only the first returned item is checked, even though the filter already asks
                    // for Confirmed and Pending.
                    if (listBaseResponse.data.items.get(0).status == OrderStatus.Confirmed || listBaseResponse.data.items.get(0).status == OrderStatus.Pending) {
                        requestOrderAndBike(String.valueOf(listBaseResponse.data.items.get(0).id));
                    } else {
                        updateTopView();
                    }
                } else {
                    updateTopView();
                }
            }, new ErrorCodeAction(this));
        } else {
            updateTopView();
        }
    }

    private void updateTopView() {
        mNearbyBikeVisible = true;
        setUnlockButtonVisibilityByState();
        if (BikeManager.getInstance().hasCurOrderComplete(0L)) {
            refreshOrderAndBikeDisplay(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
        } else {
            BikeManager.getInstance().refresh(null, BikeManager.getInstance().getCurBike());
        }
        MapLocationService.stopUploadTrack(MainApplication.getApplication());
        refreshBikeStations(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
        mTopUseBikeView.reset();
        // The camera follows the location only while a bike is being ridden.
        followingMode=isBikeRiding();
        if (!isBikeRiding()){
            hideOutOfAreaInfoWindow();
        }
    }

    public void onEvent(OrderStateEvent orderStateEvent) {
        Order.Item order = orderStateEvent.order;
        Bike bike = orderStateEvent.bike;
        DebugLog.e("status=" + orderStateEvent.order.status);
        if (orderStateEvent.order.status == OrderStatus.Completed) {
            mTopUseBikeView.reset();
            // The finish screen opens 500 ms after the top view is reset.
            mTopUseBikeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mTopUseBikeView.bikeikeFinishDialogIsShowing()) {
                        DebugLog.e("跳转到骑行结束界面");
                    }
                    BikeFinishActivity.launchForm(MainActivity.this, "" + orderStateEvent.order.id);

                }
            }, 500L);
            followingMode = false;
        } else {
            mTopUseBikeView.startBike();
            followingMode = isBikeRiding();
            actionByUser = false;
            topUseBikeViewClosed = false;
        }
        // The out-of-area hint stays only for Confirmed orders and is hidden for every other
        // status.
        if (orderStateEvent.order.status!=OrderStatus.Confirmed){
            hideOutOfAreaInfoWindow();
        }
        refreshOrderAndBikeDisplay(order, bike);
        setUnlockButtonVisibilityByState(order, bike);
        refreshHomeMiddleAds(order);
        refreshQrLockHangTag(order, bike);
        refreshBikeStations(order, bike);
    }

    public void onEvent(OrderPushEvent orderPushEvent) {
        OrderPush.Data orderPushData = orderPushEvent.getOrderPushData();
        DebugLog.v("OrderStateEvent received:\norder id: " + orderPushData.id + ", status = " + orderPushData.status);
        // Ignores pushes for any order other than the current one. An id that fails to parse
        // becomes -1, so it matches only a current order whose id is -1.
        if (null == BikeManager.getInstance().getCurOrder() || BikeManager.getInstance().getCurOrder().id != NumericUtil.parseIntFromString(orderPushData.id, -1)) {
            return;
        }
        // Following restarts only for a Confirmed order, and any other status stops it.
        if (orderPushData.status == OrderStatus.Confirmed) {
            followingMode = isBikeRiding();
            actionByUser = false;
        } else {
            followingMode = false;
        }
        if (orderPushData.status == OrderStatus.Completed) {
            // The push may carry an empty id, in which case orderId is used.
            BikeFinishActivity.launchForm(this, TextUtils.isEmpty(orderPushData.id) ? orderPushData.orderId : orderPushData.id);//跳转到骑行结束界面
        } else if (orderPushData.status == OrderStatus.Cancelled) {
            ToastUtil.showToast(R.string.P1_0_3_Add_W59);
        }
        requestOrderAndBike(orderPushData.id);
    }

    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    private LLYMarker mMyLocationMarker;//我当前的位置图标
    /**
     * user gps position
     */
    @Nullable
    public LatLngAddress mMyLocationPoint;

    public void onEvent(LocationChangedEvent locationChangedEvent) {
        // A fix with either coordinate exactly 0 is dropped before it can move markers or the
        // camera.
        if (0D == locationChangedEvent.latitude || 0D == locationChangedEvent.longitude) {
            return;
        }
        LLYLatLng latLng = new LLYLatLng(locationChangedEvent.latitude, locationChangedEvent.longitude);
        if (null == mMyLocationPoint) {
            mMyLocationPoint = LatLngAddress.newInstance(latLng, latLng.getAddress(), getString(R.string.mylocation));
        } else {
            mMyLocationPoint.setLatLng(latLng);
        }
        configMyLocationCircle(latLng, locationChangedEvent.accuracy);
        configMyLocationMarker(latLng);
        configRidingMarkerTips(latLng);
        configAddress(latLng);

        mSensorHelper.setCurrentMarker(mMyLocationMarker);
        // Once a RefreshRideAreaEvent has set refreshRideArea, location updates no longer move the
        // camera while following.
        if (followingMode&&!refreshRideArea) {
            llyMap.animateCamera(latLng, 17);
        }
        // The walk start follows the user's position only while no walk route is drawn and the
        // start is unset or still named as "my location".
        if ((walkRouteOverlay == null && (mWalkStartPoint == null || getString(R.string.mylocation).equals(mWalkStartPoint.getName())))) {

            // This shares the same object as mMyLocationPoint, so later setLatLng calls also move
            // the walk start point until another point is assigned.
            mWalkStartPoint = mMyLocationPoint;//第一次给定起点

        }
        // Centres the camera at zoom 16 on the first fix only. onDestroy clears the flag.
        if (!mHasSuccessfulPosition) {
            mHasSuccessfulPosition = true;
            llyMap.animateCamera(latLng, 16);
        }
    }

    public void onEvent(OnCancelVersionUpdateEvent onCancelVersionUpdateEvent) {
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed) {
            showHomePopAdsIfNecessary();
        }
    }

    public void onEvent(RefreshRideAreaEvent refreshRideAreaEvent) {
        refreshRideArea = true;
        refreshRideArea(refreshRideAreaEvent.showAllArea);
    }

    private void requestOrderAndBike(String orderId) {
        showLoadingDialog(getContext());
        BikeManager.getInstance().requestOrderAndBike(orderId).subscribe(new Action1<Pair<Bike, Order.Item>>() {
            @Override
            public void call(Pair<Bike, Order.Item> bikeItemPair) {
                dismisLoading();
                // Track upload stops when no bike comes back or the bike is locked.
                if (null == bikeItemPair.first || bikeItemPair.first.isLocked) {
                    MapLocationService.stopUploadTrack(MainApplication.getApplication());
                }
            }
        }, errorAction);
    }

}
