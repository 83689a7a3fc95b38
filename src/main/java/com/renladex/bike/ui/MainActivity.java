package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.AMapSensorEventHelper;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYMapView;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LLYPolyline;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LatLngBoundsBuilder;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.AroundBikesDialogFragment;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.ui.user.TipOffActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
    /**
     * Each request code is assigned once, when the class loads, so its value is only known at run
     * time; match results against these fields, never against literal numbers.
     */
    @Deprecated private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();

    public static final String INTENT_KEY_UNLOCK_SUCCESS = "bike_unlocked";
    private static final boolean USE_MOCK_LOCATION = false;

    /**
     * Map stacking order: my location 0, bike 1, start-point intro 2, start point 3. Adding a new
     * layer between these means picking a value inside the gaps.
     */
    public static final float MAP_Z_LEVEL_MY_LOCATION = 0;
    public static final float MAP_Z_LEVEL_START_POINT_INTRO = 2;
    public static final float MAP_Z_LEVEL_START_POINT = 3;
    public static final float MAP_Z_LEVEL_BIKE = 1;

    private LLYMap llyMap;
    private LLYMapUtil llyMapUtil;
    private LLYMapView mMapView;
    private boolean mHasSuccessfulPosition = false;
    private boolean isInitAppSettings = false;
    /**
     * This is static, so the flag is shared by every MainActivity instance and survives the
     * activity being recreated.
     */
    private static boolean shouldRefreshMap = false;
    /**
     * A value of 0 means there has been no earlier back press to compare against.
     */
    private long lastBackPressedTime = 0;
    private boolean isUserSign;
    private boolean hasVersionUpdateDialogShowed = false;

    @BindView(R.id.navigationBar) NavigationBar navigationBar;
    @BindView(R.id.stepview) DrawerStepView stepView;
    @BindView(R.id.rl_btn_map_top) RelativeLayout rlBtnMapTop;
    @BindView(R.id.btn_map_top) TextView btnMapTop;
    @BindView(R.id.btn_map_top_hang_tag) ImageView btnMapTopHangTag;
    @BindView(R.id.view_switcher_btn_map_top) ViewSwitcher viewSwitcherBtnMapTop;
    private boolean btnMapTopVisibleWhenAtBike = false;
    @BindView(R.id.iv_map_refresh)
    ImageView ivMapRefresh;
    @BindView(R.id.map_refresh_container) ViewGroup mapRefreshContainer;
    @BindView(R.id.iv_map_recommended_bike_station) ImageView ivMapRecommendedBikeStation;
    @BindView(R.id.map_area) ViewGroup mapArea;
    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;
    private boolean qrLockHangTagVisible = false;
    @BindView(R.id.avatar) SimpleDraweeView avatar;
    @BindView(R.id.main_drawer_layout_drawer) ViewGroup leftDrawer;

    private ObjectAnimator rotate;

    private boolean isShowingOutOfArea = false;
    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @BindView(R.id.main_button_container) ViewGroup btnMapMainContainer;
    @BindView(R.id.btn_ride_area) ImageView mIVRideArea;

    private List<LLYPolygon> mRideAreaList = new ArrayList<>();
    private List<LLYPolyline> mRideAreaPolylineList = new ArrayList<>();
    private boolean mRideAreaUseDottedLine = true;
    private float mCurrentZoomLevel;
    private boolean mShouldEmptyFillColor = false;
    private boolean isFillColorEmptied = false;
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;

    /**
     * This is static, so it is shared by all instances rather than held per activity.
     */
    private static MainActivity instance;

    @BindView(R.id.check_box_map_menu) CheckBox cbMapMenu;

    private RentalBillingRules rentaBillingRules;

    private TextView myLiandou;
    private TextView myRideTicket;
    private TextView searchView;
    private TextView myCredit;
    private TextView tvSeasonCountDown;
    private TextView tvSeasonTick;
    private TextView totalKm;
    private TextView burnedKcal;
    private ViewGroup userStatusContainer;
    @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;
    private boolean topUseBikeViewClosed;

    private AMapSensorEventHelper mSensorHelper;
    private boolean mHasCityShow = false;

    private MapViewController mMapViewController;
    /**
     * The top switch starts on bikes; see mTopCheckType.
     */
    enum EnmTopCheckType {ENM_BIKE, ENM_STATION};
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    private LLYBikeMarker mOrderedBikeMarker;

    private LockButtonControllerImpl mLockButtonController;

    private boolean mInLockSucceedCountDowning;

    public @Nullable LatLngAddress mWalkStartPoint;
    public @Nullable LatLngAddress mWalkEndPoint;

    private LLYRouteOverlay walkRouteOverlay;

    private boolean mActionByClickRideArea = false;

    public @Nullable LatLngAddress mMyLocationPoint;
    /**
     * The delay is in milliseconds (200) and is not final, so it can be changed at run time.
     */
    private long OUT_OF_AREA_REFRESH_DELAY = 200L;

    private LatLngBoundsBuilder mRideAreaBoundsBuilder;
    private BusinessScopesResponse.Data mRideAreaData;

    private LLYMarker mMyLocationMarker;

    @BindView(R.id.rbCheckBike) RadioButton mRBBike;
    @BindView(R.id.rbCheckStation) RadioButton mRBStation;
    @BindView(R.id.rgCheck) RadioGroup mRGTopCheck;
    private LLYMarker mWalkStartMarker;
    private boolean mHasChangeCity;
    private LLYLatLng mPreBikePosition;
    private LLYLatLng mPreStationPosition;
    private boolean mIsBikeStationsVisible;
    private Handler mOutOfRideAreaHandler;
    private Runnable mRefreshOutOfRideAreaRunnable;
    private List<Bitmap> mOutOfRideAreaIconList;
    private int mOutOfRideAreaIconIndex = 0;
    private LLYMarker mOutOfRideAreaMarker;

    @BindView(R.id.ads_personal_top) ViewGroup personalTopAdsView;
    @BindView(R.id.ads_personal_bottom) ViewGroup personalBottomAdsView;
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    @BindView(R.id.ads_home_top) ViewGroup homeTopAdsView;
    @BindView(R.id.ads_home_middle) ViewGroup homeMiddleAdsView;
    @BindView(R.id.ads_home_marquee) ViewGroup homeMarqueeAdsView;
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeMiddleAdsViewController;

    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeMiddleAds;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mHomePopAds;
    private AdsHomePopDialog adsHomePopDialog;

    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;
    private boolean homeTopAdsClosed;
    private boolean homeMiddleAdsClosed;
    private boolean homePopAdsClosed;

    /**
     * Every broadcast this receiver gets triggers a fresh connectivity check, whatever the intent
     * carries.
     */
    private BroadcastReceiver netWorkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };

    private CommonDialog netWorkErrorDialog;

    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View view, float v) {

        }

        @Override
        public void onDrawerOpened(View view) {
            // Both checks are needed. A signed-in user whose user info has not loaded yet gets no
            // request and no badge.
            if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
                MessageRequest request = new MessageRequest();
                // Skip 0 starts the query from the first message.
                request.Skip = 0;
                request.IsRead = 0;

                ApiClient.getMessage(request)
                        .subscribe(new Action1<MessageResponse>() {
                            @Override
                            public void call(MessageResponse response) {
                                // The badge follows the returned count: any value above zero shows
                                // it, and zero or less hides it.
                                if (response.data.count > 0) {
                                    findViewById(R.id.messagebadge).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.messagebadge).setVisibility(View.GONE);
                                }
                            }
                        }, new ErrorCodeAction(getContext()));
            } else {
                // When signed out, any badge left over from an earlier session is hidden without a
                // request.
                findViewById(R.id.messagebadge).setVisibility(View.GONE);
            }
        }

        @Override
        public void onDrawerClosed(View view) {
        }

        @Override
        public void onDrawerStateChanged(int i) {
        }
    };

    private View.OnClickListener mOnDrawerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The drawer closes on every click, including ids that fall through to default.
            mDrawerLayout.closeDrawer(leftDrawer);

            switch (v.getId()) {
                case R.id.drawer_need_authentication_click: {
                    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                    if (LoginLibrary.getInstance().isUserSignedIn() && userInfo != null) {
                        // Only users without a foregift record are sent to the recharge form. For
                        // everyone else, and for signed-out users, this item does nothing.
                        if (!userInfo.hasForegiftRecord) {
                            AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.RECHARGE);
                        }
                    }
                }
                    break;
                case R.id.invite_friend:
                    // Being signed in is not enough here; user info must also be loaded. Otherwise
                    // the sign-in flow opens even for a user who is already signed in.
                    if(LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo()!=null){
                        startActivity(new Intent(getContext(), InviteActivity.class));

                    }else{
                        LoginLibrary.getInstance().goSignIn();
                    }

                    break;
                case R.id.my_liandou_container:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        MyWalletActivity.launchFrom(getContext());
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                case R.id.avatar:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        PersonalInfoActivity.launchFrom(getContext());
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                case R.id.login_or_register:
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.settings:
                    SettingsActivity.launchFrom(getContext());
                    break;
                case R.id.charge_my_phone:
                    WebViewActivity
                            .launchFrom(getContext(), WebViewIntentExtras.newInstance(ApiClient.MOBILE_CHARGE_URL, true, false, getString(R.string.P1_13_W1)));
                    break;
                case R.id.tv_my_order:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        startActivity(new Intent(getContext(), MyOrderActivity.class));
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                case R.id.tv_my_route:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        startActivity(new Intent(MainActivity.this, JourneyActivity.class));
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                case R.id.tv_my_ride_ticks:
                    // Unlike the neighbouring items, this one opens without any sign-in check.
                    MyRideTicketActivity.launchFrom(MainActivity.this);
                    break;
                case R.id.my_seasonticks: {
                    UserInfo user = MainApplication.getApplication().getUserInfo();
                    // Signed-out users, users without loaded info and users without a season
                    // ticket all land on the purchase page.
                    if(LoginLibrary.getInstance().isUserSignedIn() && user!=null && user.hasSeasonTicket()){
                        startActivity(new Intent(getContext(), SeasonTicketActivity.class));

                    } else {
                        startActivity(new Intent(getContext(), BuySeasonTicksActivity.class));
                    }
                }
                    break;
                case R.id.user_guide:
                    UserGuideActivity.launchFrom(getContext());
                    break;
                case R.id.report_failure:
                    goReportFailureActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 地图的菜单view
     */
    private HomMapMenuPopView mMenuPopView;
    private ViewGroup mMenuPopViewContainer;

    /**
     * 菜单view点击事件监听器
     */
    private View.OnClickListener mOnMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is hidden and the checkbox unchecked before the switch, so it stays closed
            // even when a case returns early.
            mMenuPopViewContainer.setVisibility(View.INVISIBLE);
            cbMapMenu.setChecked(false);
            switch (v.getId()) {
                case R.id.searchLocation:
                    // Until a location fix has set mMyLocationPoint, location search does nothing
                    // and shows no message.
                    if(mMyLocationPoint ==null){
                        return;
                    }
                    // Search is offered only while no order is in progress; during an order a
                    // toast is shown instead.
                    if(BikeManager.getInstance().getCurOrder()==null) {
                        String city = null;
                        LocationInfo info = MainApplication.getApplication().getAppLocation();
                        // The city may stay null when the app has no location yet; it is passed on
                        // as is.
                        if (info != null) {
                            city = info.getCity();
                        }
                        SearchLocationActivity.launchFromForResult(MainActivity.this, mMyLocationPoint, true, REQUEST_CODE_SEARCHLOCATION, city);
                    }else{
                        ToastUtil.showToast(R.string.P1_0_3_W27);
                    }
                    break;
                // This uses the same branching as the drawer's season ticket item, so keep the two
                // in step.
                case R.id.season_ticket: {
                    UserInfo user = MainApplication.getApplication().getUserInfo();
                    if(LoginLibrary.getInstance().isUserSignedIn() && user!=null && user.hasSeasonTicket()){
                        startActivity(new Intent(getContext(), SeasonTicketActivity.class));

                    } else {
                        startActivity(new Intent(getContext(), BuySeasonTicksActivity.class));
                    }
                }
                    break;
                case R.id.money_incorrect:
                    FeedbackActivity.launchForm(getContext(),BikeManager.getInstance().getCurBike().code,
                            "Failure",
                            "BillingError");
                    break;
                case R.id.tipoff:
                    if(LoginLibrary.getInstance().isUserSignedIn()){
                        TipOffActivity.launchFrom(getContext());
                    }else{
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                case R.id.charge_my_phone:
                    WebViewActivity
                            .launchFrom(getContext(), WebViewIntentExtras.newInstance(ApiClient.MOBILE_CHARGE_URL, true, false, getString(R.string.P1_13_W1)));
                    break;
                case R.id.failure:
                    goReportFailureActivity();
                    break;
                case R.id.help:
                    // Of all the help pages, only the know-more image opens the user guide;
                    // tapping any other page does nothing.
                    HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_IMAGE_RESOURCES,
                            (imageResId) -> {
                            if (imageResId == R.drawable.dialog_help_know_more) {
                            UserGuideActivity.launchFrom(getContext());
                            }
                            }
                            ).show(getSupportFragmentManager(), null);
                    break;
                case R.id.feedback:
                    SettingsFeedbackActivity.launchFrom(getContext());
                    break;
                default:
                    break;
            }
        }
    };

    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private boolean mNearbyBikeVisible = true;
    private List<Bike> mBikes = new ArrayList<>();
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();
    private LLYCircle mMyLocationCircle;

    /**
     * Every error also dismisses the loading indicator, so a failed request never leaves it
     * spinning.
     */
    private Action1<Throwable> errorAction = new ErrorCodeAction(this) {
        @Override
        public void call(Throwable throwable) {
            // The base handling runs first, and the loading indicator is dismissed afterwards.
            super.call(throwable);
            dismisLoading();
        }

        @Override
        public void callClient(ClientThrowable throwable, boolean shouldTrackToGATM) {
            super.callClient(throwable, shouldTrackToGATM);

            // The network error dialog appears only while the device reports a connection. When it
            // is offline, this handler shows no dialog.
            if (NetworkUtil.isConnected(getContext())) {
                showNetWorkErrorDialog();
            }
        }
    };

    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();
    private LLYMarker mStationInfoMarker;
    private View mStationInfoView;
    private TextView mTVAddress;
    /**
     * Lookups here depend on BikeStation's equals and hashCode, so a station object rebuilt from a
     * new response finds an entry only if those match.
     */
    private Map<BikeStation, LLYPolygon> bikeStationLLYPolygons = new HashMap<>();
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so posted
     * work runs on that thread.
     */
    private Handler mBikeStationHandler = new Handler();
    private VersionResponse mVersionResponse;
    private List<AroundBikesDialogFragment.MyAroundBikeInfo> mAroundBikeList;
    private boolean mIsNearbyBikeDataDirty;
    private AdGroupsResponse mAdGroupsResponse;
}
