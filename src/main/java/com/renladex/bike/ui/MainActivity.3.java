package com.renladex.bike.ui;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.gmap.GLatLngBoundsBuilder;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LLYPolyline;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LatLngBoundsBuilder;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.RideAreaDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
    // 地图区域
    private LLYMap llyMap;
    private MapViewController mMapViewController;
    private ArrayList<Ads> mHomeMarqueeAds; // 首页跑马灯广告
    private ArrayList<Ads> mHomeTopAds; // 首页预约栏广告
    private long lastBackPressedTime;           // 上一次按下BACK按钮的时间

    /**
     * 骑行区域按钮
     */
    @BindView(R.id.btn_ride_area)
    ImageView mIVRideArea;

    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;

    /**
     * 左侧导航菜单
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /**
     * 显示/隐藏首页顶部用车栏
     */
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    /*
     * 和地图相关的工具类
     */
    private LLYMapUtil llyMapUtil;

    @Nullable
    public LatLngAddress mWalkStartPoint;       // 步行开始点
    @Nullable
    public LatLngAddress mMyLocationPoint;      // 当前定位的点

    // 上一次请求单车/站点时的地图中心点
    private LLYLatLng mPreBikePosition;
    private LLYLatLng mPreStationPosition;

    /*
     * 电子围栏显示与处理相关的
     */
    private List<LLYPolygon> mRideAreaList = new ArrayList<>();
    private List<LLYPolyline> mRideAreaPolylineList = new ArrayList<>();
    private LatLngBoundsBuilder mRideAreaBoundsBuilder;
    private BusinessScopesResponse.Data mRideAreaData;
    private boolean mRideAreaUseDottedLine = true;          // 是否使用虚线画围栏
    /**
     * mShouldEmptyFillColor and isFillColorEmptied are both reset to false in
     * refreshRideArea(true).
     */
    private boolean mShouldEmptyFillColor = false;
    private boolean isFillColorEmptied = false;
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private boolean mActionByClickRideArea = false;

    private boolean btnMapTopVisibleWhenAtBike = false;   // 单车页面时，地图顶部按钮栏的可见性
    private boolean homeTopAdsClosed; // 首页预约栏广告点击了关闭按钮

    // 附近单车Marker是否可见（默认可见）
    private boolean mNearbyBikeVisible = true;

    // 附近单车数据
    private List<Bike> mBikes = new ArrayList<>();

    // 地图上的单车Marker
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();

    private boolean mHasSuccessfulPosition = false;

    // 地图上的停车站点Marker
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();

    // ------------------------ Top Radio Check ------------------------
    /**
     * 顶部单车/站点切换
     */
    @BindView(R.id.rgCheck)
    RadioGroup mRGTopCheck;
    @BindView(R.id.rbCheckBike)
    RadioButton mRBBike;
    @BindView(R.id.rbCheckStation)
    RadioButton mRBStation;
    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    /**
     * True after a failed nearby-bike request, false after a successful one.
     */
    private boolean mIsNearbyBikeDataDirty;

    private void requestNearbyBikes(double latitude, double longitude,
                                    final boolean clearWalkRoute) {
        DebugLog.i("requestNearbyBikes:" + latitude + "," + longitude);
        setLoadingIconStatus(true);
        showLoadingDialog(getContext());
        ApiClient.requestGetBikes(getContext(), latitude, longitude,
                2, new ApiCallback<GetBikesResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> headers,
                                          GetBikesResponse  response) {
                        // All three callbacks stop the loading icon and dismiss the dialog started
                        // above, so neither is left showing on any outcome.
                        setLoadingIconStatus(false);
                        dismisLoading();
                        // 清除已存在的marker数据
                        clearNearbyBikeMarkers();
                        // The walk route is cleared only when the caller asks for it. The location
                        // button passes false, so a drawn route survives.
                        if (clearWalkRoute) {
                            clearWalkRouteOverlay();
                        }

                        // The flag is cleared only on success. Both error callbacks set it back to
                        // true so the bike data is known to be stale.
                        mIsNearbyBikeDataDirty = false;
                        ArrayList<Bike> items = response.getData().items;
                        if (!ListUtil.isEmpty(items)) {
                            mMapViewController.setNearbyBikes(items);
                            mBikes.addAll(items);
                            // Markers are built from the whole mBikes list in reverse order, not
                            // just the items from this response.
                            for (int i = mBikes.size() - 1;  i >= 0; i--) {
                                Bike bike = mBikes.get(i);
                                LLYBikeMarker bm = createBikeMarker(bike);
                                bm.setVisible(mNearbyBikeVisible);
                                mBikeMarkers.add(bm);
                            }
                            // 刷新所有单车Marker的图标
                            refreshAllBikeMarkerIcon();
                        }
                    }

                    @Override
                    public void onFailure(
                            int apiStatus,
                            Map<String, String> headers,
                            Throwable t,
                            String errorMsg) {
                        setLoadingIconStatus(false);
                        dismisLoading();
                        ResponseErrorHandler.showNetworkFailureToast(apiStatus, t);
                        mIsNearbyBikeDataDirty = true;
                    }

                    @Override
                    public void onApiStatusCode(
                            int apiStatus,
                            Map<String, String> headers,
                            String errorMsg) {
                        setLoadingIconStatus(false);
                        dismisLoading();
                        ResponseErrorHandler.showApiStatusToast(apiStatus, errorMsg);
                        mIsNearbyBikeDataDirty = true;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
            return;
        }
        long current = System.currentTimeMillis();
        // The first press, or one more than 1500 ms after the last, only shows a toast and records
        // the time. Since lastBackPressedTime starts at 0, the first press always lands here. A
        // second press within 1500 ms (say at 1000 ms after) falls through and closes the
        // activity.
        if (current - lastBackPressedTime > 1500) {
            ToastUtil.showToast(R.string.toast_finish_main_activity_on_next_back_press);
            lastBackPressedTime = current;
            return;
        }
        // These shared caches are cleared only on the press that actually leaves, not on the one
        // that only shows the toast.
        BikeManager.getInstance().clearTempParking();
        BikeIconManager.getIns().clearDownloadRecords();
        super.onBackPressed();
    }

    @OnClick(R.id.main_home_scan_right)
    public void onClickMapRecommendedStation() {
        processFinishBike(BikeManager.getInstance().getCurOrder(),
                BikeManager.getInstance().getCurBike(), true);
    }

    @OnClick(R.id.btn_refresh)
    public void onClickMapRefresh() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        hideStationInfoMarker();
        // Riding and the station tab both refresh stations around the camera centre. The refreshed
        // centre is saved so the 500 threshold in onCheckStation measures from here.
        if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
            // 正在骑行，或站点页面
            LLYLatLng cameraPositionTarget = llyMap.getCameraPositionTarget();
            if (cameraPositionTarget != null) {
                setLoadingIconStatus(true);
                requestGetBikeStations(true, cameraPositionTarget, true, () -> setLoadingIconStatus(false));
                mPreStationPosition = cameraPositionTarget;
            }
        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }
    }


    @OnClick(R.id.btn_gps)
    public void onClickMapMyLocation() {
        if (isBikeRiding()) {
            // 正在骑行，点击位置按钮不需要考虑是否为当前城市
            processClickMyLocation();
            return;
        }
        LocationInfo serviceCityInfo = MainApplication.getApplication().getServiceCityInfo();
        if (serviceCityInfo == null || mMyLocationPoint == null) {
            // 城市或定位信息缺失，直接定位
            processClickMyLocation();
            return;
        }

        boolean refreshCity = true;
        LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
        if (lastCityInfo != null) {
            // A switch is offered only when the service city's placeId differs
            // (case-insensitively) from the last city. With no last city, refreshCity stays true.
            // getPlaceId() on the service city must not return null here.
            refreshCity = !serviceCityInfo.getPlaceId().equalsIgnoreCase(lastCityInfo.getPlaceId());
        }
        if (!refreshCity) {
            processClickMyLocation();
            return;
        }

        // 询问用户是否切换城市
        List<String> placeIdList;
        // The candidate cities come from the last city's placeId when it is known, and otherwise
        // from the current position.
        if (lastCityInfo != null) {
            placeIdList = BusinessScopeUtil.getInstance().inWhichCitiesByPlaceId(lastCityInfo.getPlaceId());
        } else {
            placeIdList = BusinessScopeUtil.getInstance().inWhichCitiesByPos(mMyLocationPoint.getLatLng());
        }
        if (ListUtil.isEmpty(placeIdList)) {
            processClickMyLocation();
            return;
        }
        final List<String> fPlaceIdList = placeIdList;
        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_Add_W9))
                .setMessage(getString(R.string.P1_0_Add_W10))
                .setOkButton(getString(R.string.P1_0_Add_W12), view -> {
                    // When the position falls in several cities, only the first placeId in the
                    // list is used.
                    String placeId = ListUtil.getFirst(fPlaceIdList);
                    String cityName = BusinessScopeUtil.getInstance().getCityName(placeId);
                    MainApplication.getApplication().setServiceCityInfo(
                            new LocationInfo(cityName, placeId));
                    onChangeCity(false);
                })
                .setCancelButton(getString(R.string.P1_0_Add_W11), null)
                .build();
        CommonDialog.show(getContext(), params);
    }

    private void processClickMyLocation() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        // atBike is true only while the current order is Pending. In that state the walk start
        // point is kept so the route to the booked bike keeps its origin.
        boolean atBike = BikeManager.getInstance().getCurOrder() != null && OrderStatus.Pending.equals(BikeManager.getInstance().getCurOrder().status);
        if (mMyLocationPoint != null) {
            llyMap.animateCamera(new LLYLatLng(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude), 16);
            if (!atBike) {
                mWalkStartPoint = mMyLocationPoint;
            }
            if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
                setLoadingIconStatus(true);
                requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> setLoadingIconStatus(false));
            } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE && mMyLocationPoint.getLatLng() != null) {
                requestNearbyBikes(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude, false);
            }
        } else {
            // With no fix yet, the success flag is reset and a new location request is started
            // instead of moving the camera.
            mHasSuccessfulPosition = false;
            MapLocationService.startLocation(getContext());
        }
        // While riding, the map goes back to following the user and stops treating camera moves as
        // user actions.
        if (isBikeRiding()) {
            followingMode = true;
            actionByUser = false;
        }
        refreshRideArea = false;
    }

    @OnClick(R.id.btn_customer_service)
    public void onClickMapCustomerService() {
        String s = getString(R.string.P1_0_W18).replace("{0}", AppSettings.getInstance().getAppSettings().tel);
        DialogUtil.showDialogOkCancel(getContext(), s,
                getString(R.string.P1_0_W19),
                getString(R.string.P1_0_W20),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.callServiceTel(getContext());
                    }
                });
    }

    @OnClick(R.id.btn_more_service)
    public void onClickMapMoreService() {
        BottomDialogFragment instance = BottomDialogFragment.instance();
        instance.show(getSupportFragmentManager(), "BottomDialogFragment");
    }

    @BindView(R.id.rl_btn_map_top)
    RelativeLayout rlBtnMapTop;

    @OnClick(R.id.btn_ride_area)
    public void onClickMapRideArea() {
        onClickRideArea();
    }

    public void onClickRideArea() {
        // If processSelectCity returns true, nothing else runs and the flag below stays unchanged.
        if (processSelectCity()) return;
        mActionByClickRideArea = true;
        if (SharedPreferencesUtil.hasShowedRidingArea(getContext())) {
            refreshRideArea(true);
        } else {
            // The "shown" mark is written before the explanation dialog opens, so the dialog
            // appears only once even if it is dismissed. The area is drawn only from the dialog's
            // button callback.
            SharedPreferencesUtil.setHasShowedRidingArea(getContext());
            RideAreaDialogFragment.showDialog(getSupportFragmentManager(), view -> refreshRideArea(true));
        }
    }

    private void refreshRideArea(final boolean moveToArea) {
        LocationInfo serviceCityInfo = MainApplication.getApplication().getServiceCityInfo();
        // With no service city, an empty placeId is passed to the scope lookup.
        String placeId = (serviceCityInfo == null ? "" : serviceCityInfo.getPlaceId());
        Observable<BusinessScopesResponse.Data> observable = getRideArea(placeId);
        observable.subscribe(data -> {
            if (data == null) {
                refreshRideArea = false;
                // 隐藏骑行区域按钮
                mIVRideArea.setVisibility(View.GONE);
            } else {
                followingMode = false;
                mRideAreaData = data;
                if (ListUtil.isEmpty(mRideAreaData.items)) {
                    // 隐藏骑行区域按钮
                    mIVRideArea.setVisibility(View.GONE);
                } else {
                    // 显示骑行区域按钮
                    mIVRideArea.setVisibility(View.VISIBLE);
                }
                // The fill-colour flags are reset only when moving to the area. That lets
                // emptyRideAreaFillColor clear the fill again on the freshly drawn polygons.
                if (moveToArea) {
                    mShouldEmptyFillColor = false;
                    isFillColorEmptied = false;
                    hideStationInfoMarker();
                }
                drawRideArea(moveToArea);
            }
        }, t -> {
            refreshRideArea = false;
            // 出错时隐藏骑行区域按钮
            mIVRideArea.setVisibility(View.GONE);
        });
    }

    /**
     * This wraps a synchronous lookup in Observable.just, so subscribe() runs its callback
     * immediately on the calling thread. The emitted Data is never null, and count always equals
     * the size of items.
     */
    private Observable<BusinessScopesResponse.Data> getRideArea(String placeId) {
        List<BusinessScopesResponse.Data.ScopeItem> allScopes = BusinessScopeUtil.getInstance().getAllScopes(placeId);
        BusinessScopesResponse.Data data = new BusinessScopesResponse.Data();
        data.count = allScopes.size();
        data.items = allScopes;
        return Observable.just(data);
    }

    private void drawRideArea(boolean moveToArea) {
        if (mRideAreaData == null) {
            refreshRideArea = false;
            return;
        }
        if (ListUtil.isEmpty(mRideAreaData.items)) {
            clearRideArea();
            if (mMyLocationPoint != null
                    && mMyLocationPoint.getLatLng() != null) {
                llyMap.animateCamera(mMyLocationPoint.getLatLng(), 16);
            }
            refreshRideArea = false;
            return;
        }
        // Old overlays are removed and a new bounds builder is created before any polygon is
        // built. createRideAreaPolygon calls include() on this builder, so it must exist first.
        // The builder then covers only the current scopes.
        clearRideArea();
        mRideAreaBoundsBuilder = new GLatLngBoundsBuilder();
        for (BusinessScopesResponse.Data.ScopeItem scopeItem : mRideAreaData.items) {
            LLYPolygon llyPolygon = createRideAreaPolygon(scopeItem, moveToArea);
            if (llyPolygon != null) {
                mRideAreaList.add(llyPolygon);
            }
        }
        if (moveToArea) {
            // The camera fits all scope points with 80 dp of padding on the map edges.
            int densityMap = DimenUtil.dpToPx(this, 80);
            llyMap.moveCamera(mRideAreaBoundsBuilder, densityMap);
        }
    }

    private void clearRideArea() {
        if (mRideAreaList == null) {
            return;
        }
        for (LLYPolygon llyPolygon : mRideAreaList) {
            llyPolygon.setVisible(false);
        }
        mRideAreaList.clear();
        // Polylines are added only when mRideAreaUseDottedLine is set, so they are cleared under
        // the same flag.
        if (mRideAreaUseDottedLine) {
            for (LLYPolyline lineList : mRideAreaPolylineList) {
                lineList.setVisible(false);
            }
            mRideAreaPolylineList.clear();
        }
    }

    /**
     * Returns null with no map, no item or no points. drawRideArea skips null results. Every point
     * is also added to mRideAreaBoundsBuilder.
     */
    private LLYPolygon createRideAreaPolygon(BusinessScopesResponse.Data.ScopeItem scopeItem, boolean moveToArea) {
        if (llyMap == null) {
            return null;
        }
        if (scopeItem == null) {
            return null;
        }
        if (scopeItem.points == null
                || scopeItem.points.length == 0) {
            return null;
        }

        List<LLYLatLng> points = new ArrayList<>();
        for (LLYLatLng point : scopeItem.points) {
            points.add(point);
            mRideAreaBoundsBuilder.include(point);
        }
        if (mRideAreaUseDottedLine && !ListUtil.isEmpty(points)) {
            // 闭合虚线
            points.add(points.get(0));
            LLYPolyline llyPolyline = llyMap.addRideAreaUseDottedLine(points);
            mRideAreaPolylineList.add(llyPolyline);
        }
        return llyMap.addRideAreaPolygon(points, mRideAreaUseDottedLine, moveToArea);
    }

    private void emptyRideAreaFillColor() {
        DebugLog.i("emptyRideAreaFillColor");
        //如果已经清空了，不需要再次执行。
        if (isFillColorEmptied) return;
        if (mRideAreaList == null) {
            return;
        }
        for (LLYPolygon llyPolygon : mRideAreaList) {
            llyPolygon.setFillColor(Color.TRANSPARENT);
        }
        isFillColorEmptied = true;
    }

    /**
     * Returns false when location or area data is unknown. Returns true when the city has no
     * scopes or none were drawn. Otherwise the result is true only when no drawn polygon contains
     * the current point.
     */
    private boolean isOutOfRideArea() {
        if (mMyLocationPoint == null) {
            return false;
        }
        LLYLatLng llyLatLng = mMyLocationPoint.getLatLng();
        if (llyLatLng == null) {
            return false;
        }
        if (mRideAreaData == null) {
            return false;
        }
        if (ListUtil.isEmpty(mRideAreaData.items)) {
            return true;
        }
        if (ListUtil.isEmpty(mRideAreaList)) {
            return true;
        }
        for (LLYPolygon polygon : mRideAreaList) {
            if (polygon != null && polygon.contains(llyLatLng)) {
                return false;
            }
        }
        return true;
    }

    private void initTopCheck() {
        mRGTopCheck.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbCheckBike:
                    onCheckBike();
                    break;
                case R.id.rbCheckStation:
                    // 停车站点
                    onCheckStation();
                    break;
                default:break;
            }
        });
    }

    private void onCheckBike() {
        mTopCheckType = EnmTopCheckType.ENM_BIKE;
        mRBBike.getPaint().setFakeBoldText(true);
        mRBStation.getPaint().setFakeBoldText(false);
        if (!ListUtil.isEmpty(mHomeMarqueeAds)) showHomeMarqueeAds();
        if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) showHomeTopAds();
        // The bar above the map shows again only if it was visible the last time the bike tab was
        // active. The station tab always hides it.
        if (btnMapTopVisibleWhenAtBike) {
            rlBtnMapTop.setVisibility(View.VISIBLE);
        } else {
            rlBtnMapTop.setVisibility(View.GONE);
        }
        hideStationInfoMarker();
        enableNearbyStationsVisible(false);
        enableNearbyBikeVisible(true);

        LLYLatLng cameraPositionTarget = llyMap.getCameraPositionTarget();
        if (cameraPositionTarget != null) {
            // The request is skipped while the camera is less than 500 (by calculateLineDistance)
            // from the centre of the last bike request. The saved centre is updated only when a
            // request is made.
            if (mPreBikePosition != null) {
                if (llyMapUtil.calculateLineDistance(cameraPositionTarget,
                        mPreBikePosition) < 500) {
                    return;
                }
            }
            requestBikesAroundMapCenter();
            mPreBikePosition = cameraPositionTarget;
        }
    }

    private void onCheckStation() {
        mTopCheckType = EnmTopCheckType.ENM_STATION;
        mRBBike.getPaint().setFakeBoldText(false);
        mRBStation.getPaint().setFakeBoldText(true);
        hideHomeMarqueeAds();
        hideHomeTopAds();
        rlBtnMapTop.setVisibility(View.GONE);
        enableNearbyBikeVisible(false);
        enableNearbyStationsVisible(true);

        LLYLatLng cameraPositionTarget = llyMap.getCameraPositionTarget();
        if (cameraPositionTarget != null) {
            // This uses the same 500 threshold, measured from the last station request centre.
            if (mPreStationPosition != null) {
                if (llyMapUtil.calculateLineDistance(cameraPositionTarget,
                        mPreStationPosition) < 500) {
                    return;
                }
            }
            setLoadingIconStatus(true);
            requestGetBikeStations(true, cameraPositionTarget, false, () -> setLoadingIconStatus(false));
            mPreStationPosition = cameraPositionTarget;
        }
    }

    private void enableNearbyStationsVisible(boolean visible) {
        if (ListUtil.isEmpty(mBikeStationMarkers)) return;
        for (LLYBikeStationMarker marker : mBikeStationMarkers) {
            marker.setVisible(visible);
        }
    }

    /**
     * 根据顶部当前选中的类型，隐藏另一类的Marker。
     */
    private void processTabContentUI() {

        if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            enableNearbyBikeVisible(false);

        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            enableNearbyStationsVisible(false);
        }
    }
}
