package com.renladex.bike.ui;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.event.LockSuccessCountDowningEvent;
import com.renladex.bike.gmap.BikeMarker;
import com.renladex.bike.gmap.GMapView;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapView;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYTip;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.UserAgreementDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.renladex.bike.util.AgreementSPUtil;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.GlobalStuff;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import productflavor.MapViewControllerImpl;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
  /**
   * Assigned in onCreate, so getInstance returns the most recently created MainActivity, or null
   * before the first onCreate.
   */
  private static MainActivity instance;

  public static void launchFrom(Context context) {
    Intent intent = new Intent(context, MainActivity.class);
    // Closes any activities stacked above an existing MainActivity in the task, so returning to
    // the map does not leave them on the back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  @BindView(R.id.navigationBar) NavigationBar navigationBar;

  @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
  @BindView(R.id.main_drawer_layout_drawer) ViewGroup leftDrawer;
  @BindView(R.id.avatar) SimpleDraweeView avatar;
  @BindView(R.id.stepview) DrawerStepView stepView;
  private ViewGroup userStatusContainer;
  private TextView myLiandou;
  private TextView totalKm;
  private TextView burnedKcal;
  private TextView tvSeasonTick;
  private TextView tvSeasonCountDown;

  private LockButtonControllerImpl mLockButtonController;
  private TextView searchView;

  /**
   * 扫码开锁
   */
  @Deprecated private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();
  public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();
  /**
   * 搜索
   */
  public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();
  /**
   * 城市列表
   */
  public static final int REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();

  private LLYMapView mMapView;
  private MapViewController mMapViewController;
  private LLYMap llyMap;
  private AMapEventListener mAMapEventListener = new AMapEventListener();
  @BindView(R.id.main_button_container) ViewGroup btnMapMainContainer;
  @BindView(R.id.check_box_map_menu) CheckBox cbMapMenu;

  private HomMapMenuPopView mMenuPopView;
  private ViewGroup mMenuPopViewContainer;

  private boolean mNearbyBikeVisible = true;
  private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();
  @BindView(R.id.rbCheckBike) RadioButton mRBBike;
  @BindView(R.id.rbCheckStation) RadioButton mRBStation;

  private boolean topUseBikeViewClosed;
  private boolean homeMiddleAdsClosed;

  @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;
  private boolean mIsNearbyBikeDataDirty;
  @Nullable public LatLngAddress mMyLocationPoint;
  @Nullable public LatLngAddress mWalkStartPoint;
  @Nullable public LatLngAddress mWalkEndPoint;

  private static boolean shouldRefreshMap;
  private ArrayList<Ads> mHomeMiddleAds;

  public static void setRefreshMapView(boolean state) {
    shouldRefreshMap = state;
  }

  public static MainActivity getInstance() {
    return instance;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    // The onEvent methods below get their events through these two buses, so registration must
    // come before any event is posted.
    SDKEventBus.getDefault().register(this);
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_main);
    // Must follow setContentView, because the @BindView fields are looked up in the inflated
    // layout and the init calls below use them.
    ButterKnife.bind(this);
    initNavigationBar();
    initDrawerView();
    initMenuPopupWindow();
    mRBBike.setText(getString(R.string.P1_0_W5));
    mRBStation.setText(getString(R.string.P1_0_W6));

    mTopUseBikeView.setActivity(this);
    mTopUseBikeView.setOnDismissListener(new HomeTopPopWindow.OnDismissListener() {
      @Override public void onDismiss() {
        // The topUseBikeViewClosed flag is only ever set to true here, so only the first dismissal
        // re-centres the map.
        if (!topUseBikeViewClosed) {
          adjustedCenterPosition(false);
        }
        topUseBikeViewClosed = true;

        mWalkEndPoint = null;

        mAMapEventListener.clearPreviousClickedBike();
        BikeManager.getInstance().refresh(null, null);
        clearWalkRouteOverlay();
        setUnlockButtonVisibilityByState();
        hideHomeMiddleAds();
        // Nearby bikes are fetched again only when that layer is shown and the data has been
        // marked dirty; both the local map and the controller are refreshed.
        if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
          requestBikesAroundMapCenter();//更新周围车辆点
          mMapViewController.requestBikesAroundMapCenter();
        }
        configWalkStartMarker(false);
        enableAroundBikeVisible(false, false);
      }
    });
    mTopUseBikeView.setOnTroubleClickListener(view -> goReportFailureActivity());
    mLockButtonController = new LockButtonControllerImpl(btnMapMainContainer);
    mLockButtonController.setOnUnlockBtClickListener(new InterceptOnClickListener() {
      @Override public void onRealClick(View view) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
          BluetoothAdapter.getDefaultAdapter().enable();
        }
        startBluetoothActivity();
      }
    });
    mLockButtonController.setOnUnlockQrClickListener(new InterceptOnClickListener() {
      @Override public void onRealClick(View view) {
        startScanActivity();
      }
    });
    refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());

    mMapViewController = new MapViewControllerImpl(getContext());
    // The saved state is passed to both map objects before setUpMap, since map views need their
    // lifecycle onCreate before they are used.
    mMapViewController.onCreate(savedInstanceState);
    mMapView = new GMapView((MapView) findViewById(R.id.map));
    mMapView.onCreate(savedInstanceState);
    setUpMap();
    cbMapMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking shows the menu; unchecking is done by the container click handler, which
        // also hides it.
        if (isChecked) {
          mMenuPopViewContainer.setVisibility(View.VISIBLE);
        }
      }
    });

    adjustMapArea();

    initTopCheck();
    initAroundBike();
    // This runs after the map is built; without Play services the activity finishes, and the early
    // return skips the agreement dialog.
    if (GoogleApiAvailability.getInstance()
        .isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
      ToastUtil.showToast("don't find google play service.");
      finish();
      return;
    }

    initUserAgreement();
  }

  private void initUserAgreement() {
    // Shown only to signed-in users whose stored agreement flag is false or missing, because false
    // is the default. The flag is saved only on confirm, so the dialog appears again on each
    // onCreate until confirmed.
    if (LoginLibrary.getInstance().isUserSignedIn()
        && !(Boolean) AgreementSPUtil.getData(this, AgreementSPUtil.AGREE_OR_DISAGREE_KEY, false)) {
      new UserAgreementDialog(this)
          .isCloseVisibility(false)
          .setButtonListener(new UserAgreementDialog.ConfirmButtonListener() {
        @Override public void onConfirmButtonListener() {
          AgreementSPUtil.saveData(getContext(), AgreementSPUtil.AGREE_OR_DISAGREE_KEY, true);
        }
      }).show();
    }
  }

  @Override protected void onStart() {
    super.onStart();
    // onStart runs every time the screen returns to the foreground, so the location is set up
    // again each time, not only once.
    initMyLocation();

    if (MainApplication.getApplication().isShouldCheckOrderAtMain()) {
      MainApplication.getApplication().checkOrderState();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A search result moves the camera to the chosen place at zoom 16 and resets the walk start to
    // the current location. The top panel closes only for a selected bike that has no order.
    if (requestCode == REQUEST_CODE_SEARCHLOCATION && resultCode == RESULT_OK) {
      mWalkStartPoint = mMyLocationPoint;
      LLYTip tip = data.getParcelableExtra("extra_city");
      LatLngAddress newInstance = LatLngAddress.newInstance(tip);
      final LLYLatLng llyLatLng = newInstance.getLatLng();
      llyMap.moveCamera(llyLatLng, 16.0F);
      if (BikeManager.getInstance().bikeWithoutOrder()) {
        mTopUseBikeView.dismiss();
      }
    } else if (requestCode == REQUEST_CODE_EDITLOCATION && resultCode == RESULT_OK) {
      mWalkStartPoint = mMyLocationPoint;
      LLYTip tip = data.getParcelableExtra("extra_city");
      LatLngAddress newInstance = LatLngAddress.newInstance(tip);
      // The camera moves only when the current location is known; no zoom is passed here, unlike
      // the search result.
      if (mWalkStartPoint != null) {
        final LLYLatLng llyLatLng = newInstance.getLatLng();
        llyMap.moveCamera(llyLatLng);
      }
    } else if (requestCode == REQUEST_CODE_CITY_CHOOSE && resultCode == RESULT_OK) {
      onChangeCity(true);
    }
  }

  private void initNavigationBar() {
    navigationBar.setTitleText("");
    navigationBar.hideBackView();

    ImageView imageView = new ImageView(getContext());
    imageView.setImageResource(R.drawable.home_nav_bar_me_with_padding);
    navigationBar.addLeftView(imageView, new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
          mDrawerLayout.closeDrawer(leftDrawer);
        } else {
          mDrawerLayout.openDrawer(leftDrawer);
        }
      }
    });

    // 48dp converted to pixels; at density 3.0 that is 144.
    int px48 = DimenUtil.dpToPx(getContext(), 48.0F);
    searchView = navigationBar.addLeftView2(R.drawable.home_nav_bar_search_location, 0, px48, clickedView -> {
      if (mMyLocationPoint == null) {
        return;
      }
      // Search opens only while there is no current order; otherwise a toast is shown.
      if (mMyLocationPoint != null && BikeManager.getInstance().getCurOrder() == null) {
        LocationInfo mLocationInfo = MainApplication.getApplication().getAppLocation();
        String city = mLocationInfo == null ? null : mLocationInfo.getCity();
        SearchLocationActivity.launchFromForResult(MainActivity.this, mMyLocationPoint,
            true,
            MainActivity.REQUEST_CODE_SEARCHLOCATION, city);
      } else {
        ToastUtil.showToast(R.string.P1_0_3_W27);
      }
    });
    initAddressUI();
    // Shows the service city name when it is known; otherwise shows a prompt to pick a city.
    if (MainApplication.getApplication().getServiceCityInfo() != null) {
      setAddressUI(EnmAddressShowType.CITY, MainApplication.getApplication().getServiceCityInfo().getCity());
    } else {
      setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
    }
  }

  private void initDrawerView() {
    // Removing the listener first keeps repeated calls from registering it twice.
    mDrawerLayout.removeDrawerListener(mDrawerListener);
    mDrawerLayout.addDrawerListener(mDrawerListener);

    avatar.setOnClickListener(mOnDrawerItemClickListener);
    leftDrawer.findViewById(R.id.login_or_register).setOnClickListener(mOnDrawerItemClickListener);
    leftDrawer.findViewById(R.id.settings).setOnClickListener(mOnDrawerItemClickListener);
    leftDrawer.findViewById(R.id.my_liandou_container).setOnClickListener(mOnDrawerItemClickListener);
    ((TextView) leftDrawer.findViewById(R.id.tvMyWallet)).setText(R.string.P2_0_W3);
    leftDrawer.findViewById(R.id.drawer_need_authentication_click).setOnClickListener(mOnDrawerItemClickListener);
    leftDrawer.findViewById(R.id.report_failure).setOnClickListener(mOnDrawerItemClickListener);
    ((TextView) leftDrawer.findViewById(R.id.tvReportFault)).setText(R.string.P2_0_W7);
    leftDrawer.findViewById(R.id.charge_my_phone).setOnClickListener(mOnDrawerItemClickListener);
    ((TextView) leftDrawer.findViewById(R.id.tvPhoneCharging)).setText(R.string.P2_0_W8);
    leftDrawer.findViewById(R.id.user_guide).setOnClickListener(mOnDrawerItemClickListener);
    ((TextView) leftDrawer.findViewById(R.id.user_guide)).setText(R.string.P2_0_W9);
    leftDrawer.findViewById(R.id.tv_my_route).setOnClickListener(mOnDrawerItemClickListener);
    ((TextView) leftDrawer.findViewById(R.id.tv_my_route)).setText(R.string.P2_0_W6);
    leftDrawer.findViewById(R.id.tv_my_order).setOnClickListener(mOnDrawerItemClickListener);
    ((TextView) leftDrawer.findViewById(R.id.tv_my_order)).setText(R.string.P2_0_W5);

    ((TextView) leftDrawer.findViewById(R.id.tvLoginOrRegister)).setText(R.string.P2_0_W10);
    ((TextView) leftDrawer.findViewById(R.id.total_km_intro)).setText(R.string.P2_0_W1);
    ((TextView) leftDrawer.findViewById(R.id.power_cal_intro)).setText(R.string.P2_0_W2);
    ((TextView) leftDrawer.findViewById(R.id.tvNeedAuthentication)).setText(R.string.P2_0_W12);
    ((TextView) leftDrawer.findViewById(R.id.tv_my_ride_ticks)).setText(R.string.P2_9_W1);
    ((TextView) leftDrawer.findViewById(R.id.invite_friend)).setText(R.string.P2_10_W1);
    leftDrawer.findViewById(R.id.tv_my_ride_ticks).setOnClickListener(mOnDrawerItemClickListener);
    leftDrawer.findViewById(R.id.invite_friend).setOnClickListener(mOnDrawerItemClickListener);
    userStatusContainer = (ViewGroup) leftDrawer.findViewById(R.id.user_status_container);
    myLiandou = (TextView) leftDrawer.findViewById(R.id.my_liandou);
    totalKm = (TextView) leftDrawer.findViewById(R.id.total_km);
    burnedKcal = (TextView) leftDrawer.findViewById(R.id.burned_Kcal);
    DrawerStepView mDrawerStepView = stepView;
    mDrawerStepView.setTextSize(12);
    mDrawerStepView.setImageViewBackgroudColor(Color.WHITE);
    mDrawerStepView.setSelectedDrawable(R.drawable.user_center_drawable);

    // These two views are looked up from the whole activity layout, not from leftDrawer.
    tvSeasonTick = (TextView) findViewById(R.id.tv_season_ticks);
    tvSeasonCountDown = (TextView) findViewById(R.id.season_tick_countdown);
    leftDrawer.findViewById(R.id.my_seasonticks).setOnClickListener(mOnDrawerItemClickListener);
  }

  private void initMenuPopupWindow() {
    mMenuPopViewContainer = (ViewGroup) findViewById(R.id.menu_pop_container);
    // Tapping the dimmed container closes the menu and unchecks the map menu box so the two stay
    // in step.
    mMenuPopViewContainer.setOnClickListener(view -> {
      cbMapMenu.setChecked(false);
      mMenuPopViewContainer.setVisibility(View.INVISIBLE);
    });

    mMenuPopView = (HomMapMenuPopView) mMenuPopViewContainer.findViewById(R.id.menu_pop);
    mMenuPopView.setOnItemClickListener(mOnMenuItemClickListener);
  }

  private LLYBikeMarker createBikeMarker(Bike bike) {
    LLYBikeMarker marker = llyMap.addBikeMarker(bike);
    // The bike is stored on the marker so the icon refresh can read it back later.
    marker.setObject(bike);
    // Bikes with an empty icon keep the default marker. Otherwise loading starts, and the marker
    // is updated again when LoadBikeIconFinishEvent arrives.
    if(!TextUtils.isEmpty(bike.icon)){
      BikeIconManager.getIns().loadIcon(bike.icon);
      showBikeMarkerIcon(bike, marker);
    }
    return marker;
  }

  private void refreshAllBikeMarkerIcon() {
    if (ListUtil.isEmpty(mBikeMarkers)) return;
    // Null markers and markers without a stored bike are skipped, not treated as errors.
    for (LLYMarker makrer : mBikeMarkers) {
      if (makrer == null) {
        continue;
      }
      Bike bike = (Bike) makrer.getObject();
      if (bike == null) continue;
      showBikeMarkerIcon(bike, (BikeMarker) makrer);
    }
  }

  public void onEvent(LoadBikeIconFinishEvent event) {
    // The event may arrive off the main thread, and markers and ads must be updated on the UI
    // thread.
    runOnUiThread(() -> refreshAllBikeMarkerIcon("bike icon manager"));
  }

  public void onEvent(LockSuccessCountDowningEvent event) {
    // When the countdown ends, the ads are hidden. Otherwise they are shown only if ads exist, the
    // user has not closed them, and a bike is being ridden.
    if (event.end) {
      hideHomeMiddleAds();
    } else if (!ListUtil.isEmpty(mHomeMiddleAds) && !homeMiddleAdsClosed && isBikeRiding()) {
      showHomeMiddleAds();
    }
    // Must be updated before the button visibility is recomputed, which depends on it.
    mInLockSucceedCountDowning = !event.end;
    setUnlockButtonVisibilityByState();
  }

  private boolean mInLockSucceedCountDowning;

  /**
   * Unlike the overload above, this one also shows the marquee ads; the tag is not used in the
   * body.
   */
  private void refreshAllBikeMarkerIcon(String tag) {
    showHomeMarqueeAds();
    if (ListUtil.isEmpty(mBikeMarkers)) return;
    for (LLYBikeMarker makrer : mBikeMarkers) {
      if (makrer == null) {
        continue;
      }
      Bike bike = (Bike) makrer.getObject();
      if (bike == null) continue;
      showBikeMarkerIcon(bike, makrer);
    }
  }

  private void showBikeMarkerIcon(Bike bike, LLYBikeMarker marker) {
    marker.setIcon(bike);
  }

  private LLYBikeStationMarker createBikeStationMarker(BikeStation station, boolean todo_haveBike) {
    LLYBikeStationMarker marker = llyMap.addBikeStationMarker(station, todo_haveBike);
    marker.setObject(station);
    return marker;
  }

  private void requestBikesAroundMapCenter() {
    LLYLatLng latLngCenter = llyMap.getCameraPositionTarget();
    // The camera target can be null, for example before the map is ready; no request is made then.
    if (latLngCenter != null) {
      requestNearbyBikes(latLngCenter.latitude, latLngCenter.longitude, true);
    }
  }

  private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

  private boolean mAddressInited = false;

  private int CITY_SHOW_MAX_LENGTH = 6;
  /**
   * GONE is the initial state, SELECT shows the pick-a-city prompt, and CITY shows the service
   * city name.
   */
  enum EnmAddressShowType {
    GONE, SELECT, CITY;
  }

  private EnmAddressShowType mAddressShowType = EnmAddressShowType.GONE;

  private double AROUND_BIKE_DISTANCE = 10;
}
