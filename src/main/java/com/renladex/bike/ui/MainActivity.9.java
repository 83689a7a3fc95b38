package com.renladex.bike.ui;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.gmap.GWalkRouteOverlay;
import com.renladex.bike.map.LLYAddress;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCameraPosition;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LLYWalkPath;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.MapServicesClient;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.dialog.AroundBikesDialogFragment;
import com.renladex.bike.ui.dialog.TextImageDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import rx.Subscriber;

public class MainActivity extends BaseActivity implements
        BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    /**
     * Polls every REFRESH_INTERVAL_MILLIS (5000 ms). Every path posts itself again, so once
     * started, the check keeps repeating whether or not a refresh ran.
     */
    private class RefreshBikeStationsRunnable implements Runnable {
        private static final int MIN_DISTANCE = 20;
        private static final int REFRESH_INTERVAL_MILLIS = 5000;
        LLYLatLng lastRefreshLocation;

        @Override
        public void run() {
            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            // The position must move at least MIN_DISTANCE (20, as measured by
            // calculateLineDistance) from the last refreshed spot before stations reload again.
            if (lastRefreshLocation != null &&
                    llyMapUtil.calculateLineDistance(mMyLocationPoint.getLatLng(), lastRefreshLocation) < MIN_DISTANCE) {
                DebugLog.v("定位点移动距离小于" + MIN_DISTANCE + "米, 不刷新停车位...");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            // Outside following mode, refreshing is skipped but polling continues, so it resumes
            // once following is turned back on.
            if (followingMode == false) {
                DebugLog.i("非跟随模式，不刷新停车点");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);//在非跟随模式也继续检测
                return;
            } else {
                DebugLog.v("刷新停车位...");
            }
            // The location is recorded only when a refresh is actually issued. Skipped ticks do
            // not move the baseline.
            lastRefreshLocation = mMyLocationPoint.getLatLng();
            MainActivity.this.requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, null);
            mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    }

    enum EnmAddressShowType {
        GONE,   //不显示
        SELECT,
        CITY
    }

    /**
     * Called after a station request finishes. It is used to hide the loading icon.
     */
    private interface IRequestStationsListener {
        void onFinish();
    }

    private static MainActivity instance;

    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    private float mCurrentZoomLevel;
    private boolean mShouldEmptyFillColor = false;//缩放级别变化后置为true。

    private LLYMapUtil llyMapUtil;
    private LLYMap llyMap;//地图对象
    private boolean followingMode = false;//跟随模式开关
    private boolean actionByUser = false;//用户操作模式开关
    private boolean refreshRideArea = false;//刷新骑行区域
    private LLYMarker mWalkStartMarker;
    private LLYMarker mOutOfRideAreaMarker;
    private LLYMarker mMyLocationMarker;       //用户位置Marker
    private LLYMarker mStationInfoMarker;      //停车点位置信息Marker
    private LLYRouteOverlay walkRouteOverlay;   //步行路线

    @Nullable
    public LatLngAddress mMyLocationPoint;      //我的位置
    @Nullable
    public LatLngAddress mWalkStartPoint;       //步行起点
    @Nullable
    public LatLngAddress mWalkEndPoint;         //步行终点
    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private boolean mIsNearbyBikeDataDirty;
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();
    private LLYBikeMarker mOrderedBikeMarker;   //已被用户预订的车辆。
    private boolean mHasSuccessfulPosition = false;
    private boolean topUseBikeViewClosed;
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    enum EnmTopCheckType {
        ENM_BIKE,       //单车
        ENM_STATION,    //停车点
    }

    private boolean mActionByClickRideArea = false;

    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();
    private Handler mBikeStationHandler = new Handler();

    /**
     * 点击附近车辆列表项，选中对应的单车Marker
     */
    private void onClickAroundBikeItem(View view) {
        if (view == null) {
            return;
        }
        if (view.getTag() == null) {
            return;
        }
        AroundBikesDialogFragment.MyAroundBikeInfo bikeInfo = (AroundBikesDialogFragment.MyAroundBikeInfo) view.getTag();
        if (bikeInfo == null || bikeInfo.bike == null) {
            return;
        }
        // The dialog and the top view are closed before the lookup, even if no marker ends up
        // matching.
        enableAroundBikeVisible(false, false);
        mTopUseBikeView.dismiss();
        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }
        LLYMarker matchedMarker = null;
        for (LLYMarker bikeMarker : mBikeMarkers) {
            if (bikeMarker == null) {
                continue;
            }
            Bike bike = (Bike) bikeMarker.getObject();
            // Markers are matched by bike code. Bikes with an empty code never match.
            if (bike != null && !TextUtils.isEmpty(bike.code) && bike.code.equals(bikeInfo.bike.code)) {
                matchedMarker = bikeMarker;
                break;
            }
        }
        if (matchedMarker != null) {
            // This goes through the normal marker click path, so selecting from the list behaves
            // the same as tapping the marker.
            mAMapEventListener.onMarkerClick(matchedMarker);
        }
    }

    private void adjustedCenterPosition(boolean adjusted) {
    }

    @Override
    public void onItemClick(int position) {
    }

    private final class AMapEventListener implements LLYMap.OnMarkerClickListener,
            LLYMap.OnMarkerDragListener, LLYMap.OnCameraChangeListener, LLYMap.OnMapClickListener,
            LLYMap.InfoWindowAdapter, LLYMap.OnInfoWindowClickListener {
        private Bike previousClickedBike;
        private LLYCameraPosition lastCameraPosition;
        private View mRideAreaInfoView;

        /**
         * 单击地图：
         * 1. 若 bikeWithoutOrder() 成立，关闭用车界面。
         * 2. 隐藏选中的停车点的信息Marker。
         */
        @Override
        public void onMapClick(LLYLatLng latLng) {
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                mTopUseBikeView.dismiss();
            }
            hideStationInfoMarker();
        }

        @Override
        public boolean onMarkerClick(LLYMarker marker) {
            // The ordered bike marker and the nearby bike markers are checked before station and
            // special markers, so a bike marker is never handled as a station.
            if (marker.equals(mOrderedBikeMarker) || mBikeMarkers.contains(marker)) {
                onBikeMarkerClicked(marker);
                return true;
            }
            if (!ListUtil.isEmpty(mBikeStationMarkers) && mBikeStationMarkers.contains(marker)) {
                onBikeStationMarkerClicked(marker);
                return true;
            }
            if (marker.equals(mMyLocationMarker)) {
                return true;
            } else if (marker.equals(mStationInfoMarker)) {
                return true;
            } else if (marker.equals(mOutOfRideAreaMarker)) {
                onOutOfRideAreaMarkerClicked(marker);
                return true;
            }
            return false;
        }

        private void onBikeStationMarkerClicked(LLYMarker marker) {
            BikeStation bikeStation = (BikeStation) marker.getObject();
            // Turning following off also stops RefreshBikeStationsRunnable from reloading stations
            // around the user's location.
            followingMode = false;
            llyMap.animateCamera(new LLYLatLng(marker.getPosition().latitude, marker.getPosition().longitude), 16);
            // The previous info marker is hidden first, so only one station info marker is shown
            // at a time.
            hideStationInfoMarker();
            showStationInfoMarker(marker);
        }

        private void onBikeMarkerClicked(LLYMarker marker) {
            Bike clickedBike = (Bike) marker.getObject();
            // A second tap on the same bike does not plan the route again. The ordered bike's
            // marker is always replanned.
            if (!marker.equals(mOrderedBikeMarker) && previousClickedBike != null
                    && previousClickedBike.code.equals(clickedBike.code)) {
                //点击的车辆同一辆车，不多次绘制路线规划
                return;
            }
            // This is set before the route request because onWalkRouteSearched reads its code.
            // Both failure paths reset it so the next tap on that bike retries.
            previousClickedBike = clickedBike;
            BikeManager.getInstance().setBikePrice(clickedBike.code, clickedBike.price);
            LLYLatLng bikeLocation = marker.getPosition();
            // The address starts empty and is filled in from the route's endAddress once the walk
            // route returns.
            mWalkEndPoint = LatLngAddress.newInstance(bikeLocation, "");
            mTopUseBikeView.getTopViewAddressView().setBikeCode(clickedBike.code);
            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null
                    && mWalkEndPoint != null && mWalkEndPoint.getLatLng() != null) {
                calculateWalkRoute(mMyLocationPoint.getLatLng(), mWalkEndPoint.getLatLng());
            }
            configWalkStartMarker(true);
            MainActivity.this.checkAroundBike(clickedBike);
        }

        private void onOutOfRideAreaMarkerClicked(LLYMarker marker) {
            TextImageDialog.Params params = TextImageDialog.paramsBuilder(getContext())
                    .setTitle(R.string.P1_0_3_Add_W44)
                    .setMessage(R.string.P1_0_3_Add_W45)
                    .setImageId(R.drawable.fg_out_of_ride_area, null)
                    .setLeftButton(R.string.P1_0_3_Add_W46, null)
                    .setRightButton(R.string.P1_0_3_Add_W47,
                            view -> refreshRideArea(true))
                    .setShowClose(true)
                    .build();
            TextImageDialog.show(getContext(), params);
        }

        private void calculateWalkRoute(LLYLatLng start, LLYLatLng end) {
            // The loading dialog is dismissed on both the success and error paths of the route
            // request.
            showLoadingDialog(getContext());
            MapServicesClient.calculateWalkRoute(start, end)
                    .subscribe(path -> onWalkRouteSearched(path)
                            , error -> {
                                MainActivity.this.dismisLoading();
                                clearWalkRouteOverlay();
                                clearPreviousClickedBike();
                                ToastUtil.showToast(getString(R.string.Auth_W6));
                            });
        }

        public void clearPreviousClickedBike() {
            previousClickedBike = null;
        }

        private void onWalkRouteSearched(LLYWalkPath path) {
            MainActivity.this.dismisLoading();
            // The old overlay is removed even when the new search fails, so a stale route never
            // stays on the map.
            clearWalkRouteOverlay();
            if (path == null || ListUtil.isEmpty(path.steps)) {
                clearPreviousClickedBike();
                ToastUtil.showToast(getString(R.string.Auth_W6));
                return;
            }
            // mWalkEndPoint was set before the route request was made.
            mWalkEndPoint.setAddress(path.endAddress);
            mTopUseBikeView.getTopViewAddressView().setBikeLocation(mWalkEndPoint);
            walkRouteOverlay = new GWalkRouteOverlay(getContext(), llyMap, path,
                    path.start, path.end);
            walkRouteOverlay.addToMap();
            int mileage = (int) path.distance;
            int walkingTime = (int) path.duration;
            DebugLog.d(mileage + "," + walkingTime);

            BikeManager bikeManager = BikeManager.getInstance();
            double price = bikeManager.getBikeUnitPrice(previousClickedBike.code);
            int billUnit = bikeManager.getBikeUnitInterval(previousClickedBike.code);

            mTopUseBikeView.getTopBikeInfoView().getTopViewDriveMessageView()
                    .setDriveMessage(price,mileage, (int) walkingTime / 60, billUnit);
            BikeManager.getInstance().refresh(BikeManager.getInstance().getCurOrder(),previousClickedBike);

            mTopUseBikeView.startBike();
            topUseBikeViewClosed = false;
            setUnlockButtonVisibilityByState();
        }

        /**
         * 步行起点Marker开始拖动
         */
        @Override
        public void onMarkerDragStart(LLYMarker marker) {
            if (!marker.equals(mWalkStartMarker)) {
                return;
            }
            DebugLog.v("onMarkerDragStart called, marker.getPosition() = " + marker.getPosition());
        }

        /**
         * 步行起点Marker拖动结束，解析新起点地址并重新规划路线
         */
        @Override
        public void onMarkerDragEnd(LLYMarker marker) {
            if (!marker.equals(mWalkStartMarker)) {
                return;
            }
            final LLYLatLng latLng = marker.getPosition();
            DebugLog.d("onMarkerDragEnd called, marker.getPosition() = " + latLng);
            MapServicesClient.geocodeAddressFromLocationObservable(latLng)
                    .subscribe(new Subscriber<LLYAddress>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            MainActivity.this.dismisLoading();
                            ToastUtil.showToast(R.string.cannot_analysis_start_location);
                        }

                        @Override
                        public void onNext(LLYAddress address) {
                            // The new start point is kept even without a route. Replanning happens
                            // only when a route is already displayed.
                            mWalkStartPoint = LatLngAddress.newInstance(latLng, address.address);
                            if (walkRouteOverlay == null) {
                                return;
                            }
                            calculateWalkRoute(latLng, mWalkEndPoint.getLatLng());
                        }
                    });
        }

        @Override
        public void onMarkerDrag(LLYMarker marker) {
            if (!marker.equals(mWalkStartMarker)) {
                return;
            }
        }

        /**
         * 地图移动回调(当用户手势、或调用 animateCamera 动作)
         */
        @Override
        public void onCameraMove() {
            actionByUser = true;
            mActionByClickRideArea = false;
        }

        /**
         * 地图移动结束回调(当手动移动或调用 animateCamera 动作)
         * <p>
         * 根据移动距离判断是否刷新附近车辆或停车点。
         */
        @Override
        public void onCameraMoveFinish(LLYCameraPosition cameraPosition) {
            final LLYLatLng cameraLocation = cameraPosition.getTarget();

            DebugLog.i("onCameraChangeFinish camera zoom from : " + mCurrentZoomLevel);
            DebugLog.i("onCameraChangeFinish camera zoom to: " + cameraPosition.getZoom());
            //缩放级别变化时清空骑行区域填充色
            if (Math.abs(mCurrentZoomLevel - cameraPosition.getZoom()) > 1e-7) {
                // mCurrentZoomLevel starts at 0, so the first real zoom always looks like a
                // change. That first change only arms the flag; the fill is cleared from the
                // second change on.
                if (mShouldEmptyFillColor) { //ignore the first time of changing level
                    emptyRideAreaFillColor();
                }
                mShouldEmptyFillColor = true;
            }
            mCurrentZoomLevel = cameraPosition.getZoom();
            double distance;
            if (lastCameraPosition == null) {
                // With no earlier camera position there is nothing to measure against, so the
                // distance is set to 300 + 201 = 501, just over the 500 threshold. The first
                // camera stop therefore always counts as a long move and can trigger a refresh.
                distance = 300 + 201;
            } else {
                distance = llyMapUtil.calculateLineDistance(cameraPosition.getTarget(), lastCameraPosition.getTarget());
            }
            lastCameraPosition = cameraPosition;
            DebugLog.d("onCameraChangeFinish called, cameraPosition.target = " + cameraLocation
                    + ", moved distanceByBike " + distance + "m.");
            // While a walk route is planned with no order, the move only marks nearby bike data as
            // dirty and returns early. The riding and distance checks below are skipped.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                DebugLog.v("已有路线规划形成, 不刷新车辆");
                //记录车辆已经变化
                MainActivity.this.mIsNearbyBikeDataDirty = true;
                return;
            }

            // During a ride, a user drag turns following off. A drag of more than 500 also reloads
            // stations at the camera target. This runs before the order check below, so it still
            // happens while an order exists.
            if (MainActivity.this.isBikeRiding() && mMyLocationPoint != null) {
                if (actionByUser) {//只有滑动了地图，且有定位成功的情况下，才会自动取消跟随
                    DebugLog.i("------------>骑行中，滑动了地图");
                    followingMode = false;
                    if (distance > 500) {
                        DebugLog.i("------------>骑行中，滑动了地图，并超过500m");
                        requestGetBikeStations(true, cameraLocation, false, null);
                    }
                } else {
                    DebugLog.i("------------>骑行中，没滑动地图");
                }
            }

            // Any current order stops the nearby-bike and station refresh that follows. The data
            // is only marked dirty.
            if (BikeManager.getInstance().getCurOrder() != null) {
                DebugLog.v("当前有订单, 不刷新车辆");
                mIsNearbyBikeDataDirty = true;
                return;
            }

            //判断距离差
            if (distance > 500) {
                DebugLog.i("**************** request nearby bikes:" + distance);
                // No refresh happens until the location has been fixed successfully once.
                if (mHasSuccessfulPosition) {
                    // A camera move caused by clicking the ride area does not reload bikes.
                    // Stations are reloaded only when not riding, and the loading icon is cleared
                    // by the finish callback.
                    if (mTopCheckType == EnmTopCheckType.ENM_BIKE && !mActionByClickRideArea) {
                        requestNearbyBikes(cameraLocation.latitude, cameraLocation.longitude, true);
                    } else if (mTopCheckType == EnmTopCheckType.ENM_STATION && !isBikeRiding()) {
                        setLoadingIconStatus(true);
                        requestGetBikeStations(true, cameraLocation, false, () -> setLoadingIconStatus(false));
                    }
                }
            } else {
                DebugLog.v("移动距离过小, 不刷新车辆");
            }
        }

        @Override
        public void onCameraMoveCanceled() {

        }

        @Override
        public void onCameraMoveStarted(int reason) {

        }

        @Override
        public View getInfoWindow(LLYMarker marker) {
            //已预订车辆显示车辆照片；我的位置Marker显示超出骑行区域提示
            if (marker.equals(mOrderedBikeMarker)) {
                // The ordered bike photo window is inflated fresh on every call, unlike the cached
                // ride-area view.
                View infoWindowView = getLayoutInflater().inflate(R.layout.map_info_window_bike_photo, null);
                renderOrderedBikeInfoWindow(marker, infoWindowView);
                return infoWindowView;
            } else if (marker.equals(mMyLocationMarker)) {
                View infoWindowView = getRideAreaInfoView();
                renderOutOfRideAreaInfoWindow(marker, infoWindowView);
                return infoWindowView;
            }
            return null;
        }

        private View getRideAreaInfoView() {
            // One view is inflated and reused. This lets the running check in
            // renderOutOfRideAreaInfoWindow see the animation that is already playing.
            if (mRideAreaInfoView != null) {
                return mRideAreaInfoView;
            }
            mRideAreaInfoView = getLayoutInflater()
                    .inflate(R.layout.map_info_window_out_of_ride_area, null);
            return mRideAreaInfoView;
        }

        @Override
        public View getInfoContents(LLYMarker marker) {
            return null;
        }

        /**
         * 单车状态，渲染车辆信息
         */
        public void renderOrderedBikeInfoWindow(LLYMarker marker, View infoWindowView) {
            String photoUrl = null;
            // isInstance is false for null, so a marker without a Bike leaves photoUrl as null.
            if (Bike.class.isInstance(marker.getObject())) {
                photoUrl = ((Bike) marker.getObject()).photoUrl;
            }
            SimpleDraweeView draweeView = (SimpleDraweeView) infoWindowView.findViewById(R.id.drawee_view);
            ImageLoader.displayImage(draweeView,photoUrl);
        }

        /**
         * 渲染超出骑行区域的动画提示
         */
        public void renderOutOfRideAreaInfoWindow(LLYMarker marker, View infoWindowView) {
            if (infoWindowView == null) {
                return;
            }
            ImageView ivOutOfArea = (ImageView) infoWindowView.findViewById(R.id.ivOutOfArea);
            AnimationDrawable background = (AnimationDrawable) ivOutOfArea.getBackground();
            // If the animation is already running, it is left as is rather than restarted.
            if (background != null && background.isRunning()) {
                return;
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R
                    .drawable.home_out_of_ride_area_drawable);
            if (animationDrawable != null) {
                ivOutOfArea.setBackground(animationDrawable);
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        }

        /**
         * 点击单车信息窗口，显示较大图片
         *
         * @param marker 单车
         */
        @Override
        public void onInfoWindowClick(LLYMarker marker) {
            // Only the ordered bike's window opens the photo screen.
            if (marker.equals(mOrderedBikeMarker) && Bike.class.isInstance(marker.getObject())) {
                BikeParkingPhotoActivity.launchFrom(getContext(), (Bike) marker.getObject());
            }
        }
    }
}
