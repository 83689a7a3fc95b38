/*
 * Runs the main map screen: a Google map, reached through the LLY map types, shows nearby bikes or
 * parking stations, the user's fix, ride-area polygons and a walking route to a tapped bike, with
 * a side drawer and a pop-up menu leading to account pages. Location, order, sign-in and user-info
 * events arrive on two event buses and become marker, button and ad changes, and most decisions
 * read the current order and bike back from BikeManager. The refresh chain runs in a fixed order:
 * version check, agent binding when no user is loaded, app settings, then ride areas, the user and
 * ads. Ending a ride goes from the lock buttons through station, forbidden-area and ride-area
 * checks to an order-complete request and a Bluetooth lock. llyMap is set only in setUpMap's async
 * callback, and until then the location handler just stores the fix.
 */
package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ViewUtil;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapView;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.BindingAgentThrowable;
import com.renladex.bike.api.throwable.CheckVersionThrowable;
import com.renladex.bike.api.throwable.GetAppSettingsThrowable;
import com.renladex.bike.api.throwable.ModifyOrderThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.event.LockSuccessCountDowningEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.gmap.GLatLngBoundsBuilder;
import com.renladex.bike.gmap.GMapUtil;
import com.renladex.bike.gmap.GMapView;
import com.renladex.bike.gmap.GWalkRouteOverlay;
import com.renladex.bike.map.LLYAddress;
import com.renladex.bike.map.LLYCameraPosition;
import com.renladex.bike.map.LLYTip;
import com.renladex.bike.map.LLYWalkPath;
import com.renladex.bike.map.LocationChangedEvent;
import com.renladex.bike.map.MapServicesClient;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.BindingAgentRequest;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.settings.ForbiddenAreasManager;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.dialog.RideAreaDialogFragment;
import com.renladex.bike.ui.dialog.TextImageDialog;
import com.renladex.bike.ui.dialog.UserAgreementDialog;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.AgreementSPUtil;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.Util;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import java.util.Collections;
import java.util.Comparator;
import productflavor.MapViewControllerImpl;
import rx.Observable;
import rx.Subscriber;

import static com.renladex.bike.api.renum.OrderStatus.Cancelled;
import static com.renladex.bike.api.renum.OrderStatus.Completed;
import static com.renladex.bike.api.renum.OrderStatus.Confirmed;
import static com.renladex.bike.api.renum.OrderStatus.Pending;
import static com.renladex.bike.rx.ErrorCodeAction.WorkType.PERFECT_INFO;
import static com.renladex.bike.rx.ErrorCodeAction.WorkType.USEBIKE;
import static com.renladex.bike.rx.ErrorCodeAction.WorkableType.GOODHEALTH;

/**
 * Home screen activity. It shows the bike or station map, the city label in the navigation bar,
 * and ends rides through the park and lock flow.
 *
 * Each refresh rebuilds the drawer, the top map button, the markers and the
 * unlock button interceptors from the current user and order state.
 */
public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
    /**
     * 扫码开锁
     */
    @Deprecated private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();
    /**
     * Request codes come from GlobalStuff.getFreshInt when the class loads, so their values are
     * not fixed in source; onActivityResult tells results apart only by comparing against these
     * fields, never against literal numbers.
     */
    public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();
    /**
     * 搜索
     */
    public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();
    /**
     * 城市列表
     * Assigned once when the class loads and used for the city picker result.
     */
    public static final int REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();

    public static final String INTENT_KEY_UNLOCK_SUCCESS = "bike_unlocked";
    private static final boolean USE_MOCK_LOCATION = false;

    /**
     * Numeric ranks for the map layers: the start point is highest at 3, its intro 2, bikes 1 and
     * the my-location item lowest at 0.
     */
    public static final float MAP_Z_LEVEL_MY_LOCATION = 0;
    public static final float MAP_Z_LEVEL_START_POINT_INTRO = 2;
    public static final float MAP_Z_LEVEL_START_POINT = 3;
    public static final float MAP_Z_LEVEL_BIKE = 1;

    // 地图区域
    private LLYMap llyMap;//地图对象
    /*
     * 和地图相关的工具类
     */
    private LLYMapUtil llyMapUtil;
    /**
     * Wraps the layout's Google MapView. The activity's onCreate, onResume, onPause,
     * onSaveInstanceState and onDestroy each forward to it, and they must keep doing so for the
     * map to draw and release its resources.
     */
    private LLYMapView mMapView;
    /**
     * Becomes true on the first fix. While it is false, onCameraMoveFinish loads neither bikes nor
     * stations, and the next fix that arrives with a map present animates the camera to it.
     * processClickMyLocation sets it back to false when it has to restart locating, and onDestroy
     * does the same.
     */
    private boolean mHasSuccessfulPosition = false;
    /**
     * Becomes true after the first successful app-settings step in refresh. It gates the one-time
     * scope update and the ad parse there, and configAddress returns early until it is set.
     */
    private boolean isInitAppSettings = false;
    /**
     * Static, so the value is shared by every instance and can be set through setRefreshMapView
     * before this activity exists.
     */
    private static boolean shouldRefreshMap = false;
    private long lastBackPressedTime = 0;           // 上一次按下BACK按钮的时间
    /**
     * Holds the signed-in state reported by the most recent SignedInEvent.
     */
    private boolean isUserSign;
    /**
     * refresh runs on every connectivity change, sign-in and billing-rule change, so this flag
     * keeps the update dialog to one showing per activity instance.
     */
    private boolean hasVersionUpdateDialogShowed = false;

    @BindView(R.id.navigationBar) NavigationBar navigationBar;
    @BindView(R.id.stepview) DrawerStepView stepView;
    @BindView(R.id.rl_btn_map_top) RelativeLayout rlBtnMapTop;
    @BindView(R.id.btn_map_top) TextView btnMapTop;
    @BindView(R.id.btn_map_top_hang_tag) ImageView btnMapTopHangTag;
    @BindView(R.id.view_switcher_btn_map_top) ViewSwitcher viewSwitcherBtnMapTop;
    /**
     * onCheckBike restores the top button row from this flag when the bike tab is chosen again.
     * refreshUserInfoDisplay sets it true only for the pay-deposit and recharge cases.
     */
    private boolean btnMapTopVisibleWhenAtBike = false;   // 单车页面时，地图顶部按钮栏的可见性
    @BindView(R.id.iv_map_refresh)
    ImageView ivMapRefresh;
    @BindView(R.id.map_refresh_container) ViewGroup mapRefreshContainer;
    @BindView(R.id.iv_map_recommended_bike_station) ImageView ivMapRecommendedBikeStation;
    @BindView(R.id.map_area) ViewGroup mapArea;
    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;
    /**
     * While true, the close-view callback from adjustMapArea leaves the map margin alone, because
     * adjustMapAreaWhenShowHangTag has already set it for the hang tag.
     */
    private boolean qrLockHangTagVisible = false;
    @BindView(R.id.avatar) SimpleDraweeView avatar;
    @BindView(R.id.main_drawer_layout_drawer) ViewGroup leftDrawer;

    /**
     * Created on the first call to setLoadingIconStatus(true) and reused afterwards, so starting
     * and ending it repeatedly does not build new animators.
     */
    private ObjectAnimator rotate;

    /**
     * Guards the show and hide methods, so repeated location fixes do not restart the frame loop
     * and hiding twice does nothing.
     */
    private boolean isShowingOutOfArea = false;
    /**
     * 左侧导航菜单
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.main_button_container) ViewGroup btnMapMainContainer;
    /**
     * 骑行区域按钮
     */
    @BindView(R.id.btn_ride_area)
    ImageView mIVRideArea;

    /*
     * 电子围栏显示与处理相关的
     */
    private List<LLYPolygon> mRideAreaList = new ArrayList<>();
    /**
     * Dotted outlines, one for each drawn polygon. They are filled only while
     * mRideAreaUseDottedLine is true, and clearRideArea hides and forgets them in that mode only.
     */
    private List<LLYPolyline> mRideAreaPolylineList = new ArrayList<>();
    private boolean mRideAreaUseDottedLine = true;          // 是否使用虚线画围栏
    /**
     * The zoom seen at the previous camera stop. onCameraMoveFinish compares the new zoom against
     * it to detect a zoom change, and setUpMap seeds it with the city zoom.
     */
    private float mCurrentZoomLevel;
    private boolean mShouldEmptyFillColor = false;//缩放级别变化后置为true。
    /**
     * Set once every fill colour is cleared, so emptyRideAreaFillColor does its work once.
     * refreshRideArea(true) resets it so a fresh draw can be cleared again.
     */
    private boolean isFillColorEmptied = false;
    private boolean followingMode = false;//定位后的跟随模式
    private boolean actionByUser = false;//用户主动滑动或缩放地图的动作
    private boolean refreshRideArea = false;//刷新骑行区域

    /**
     * Assigned in onCreate, so getInstance returns the most recently created MainActivity, or null
     * before the first onCreate.
     * This is static, so it is shared by all instances rather than held per activity.
     */
    private static MainActivity instance;

    /**
     * Checking the box shows the menu container, and unchecking does nothing by itself. For that
     * reason every path that hides the menu also unchecks the box.
     */
    @BindView(R.id.check_box_map_menu) CheckBox cbMapMenu;

    // 套餐
    private RentalBillingRules rentaBillingRules;

    /**
     * myLiandou, totalKm and burnedKcal are looked up inside the drawer in initDrawerView.
     * myLiandou shows the deposit account's available amount after refreshUserInfoDisplay.
     */
    private TextView myLiandou;
    private TextView myRideTicket;
    /**
     * Returned by navigationBar.addLeftView2 in initNavigationBar.
     * setUnlockButtonVisibilityByState shows it when there is no order and hides it during an
     * order that has a bike.
     */
    private TextView searchView;
    private TextView myCredit;
    private TextView tvSeasonCountDown;
    private TextView tvSeasonTick;
    private TextView totalKm;
    private TextView burnedKcal;
    private ViewGroup userStatusContainer;
    /**
     * 显示/隐藏首页顶部用车栏
     */
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    /**
     * Set when the top view is dismissed, so only the first dismissal re-centres the camera. It is
     * cleared whenever the top view starts again for a bike or an order.
     */
    private boolean topUseBikeViewClosed;

    /**
     * Created inside setUpMap's callback, so it stays null until the map is ready. onResume and
     * onPause check for that before touching it.
     */
    private AMapSensorEventHelper mSensorHelper;
    private boolean mHasCityShow = false;

    /**
     * Built from MapViewControllerImpl and given the same lifecycle calls as mMapView. It also
     * receives the nearby bike lists and the bike reload requests.
     */
    private MapViewController mMapViewController;
    /**
     * The top switch starts on bikes; see mTopCheckType.
     * In ENM_STATION mode, station responses are applied even when no bike is being ridden.
     */
    enum EnmTopCheckType {
        ENM_BIKE,       //单车
        ENM_STATION,    //停车点
    }
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;//顶部是否需要展示站点信息

    private LLYBikeMarker mOrderedBikeMarker;   //已被用户预订的车辆。

    /**
     * Drives the bottom button panel through numbered states. setUnlockButtonVisibilityByState
     * decides which state each order and bike combination gets.
     */
    private LockButtonControllerImpl mLockButtonController;

    /**
     * While true, a riding Bluetooth bike shows state 4, not the temp-parking and return buttons.
     */
    private boolean mInLockSucceedCountDowning;

    // 记录出发点
    @Nullable
    public LatLngAddress mWalkStartPoint;       // 步行开始点
    @Nullable
    public LatLngAddress mWalkEndPoint;         //步行终点

    /**
     * Non-null only while a route is drawn. The first location fix treats null as "no route yet"
     * and seeds the walk start, and onMarkerDragEnd re-plans the route only when one exists.
     */
    private LLYRouteOverlay walkRouteOverlay;   //步行路线

    /**
     * Set when the ride-area button is tapped. onCameraMove clears it, and onCameraMoveFinish
     * skips the nearby-bike reload while it is still true.
     */
    private boolean mActionByClickRideArea = false;

    /**
     * user gps position
     */
    // 当前定位点
    @Nullable
    public LatLngAddress mMyLocationPoint;      // 当前定位的点
    /**
     * Frame interval of the out-of-area icon loop. Five frames at 200 ms each give one full cycle
     * per second.
     */
    private long OUT_OF_AREA_REFRESH_DELAY = 200L;

    /**
     * Rebuilt on each drawRideArea and grown by createRideAreaPolygon with every point, so fitting
     * the camera to it frames all drawn areas.
     */
    private LatLngBoundsBuilder mRideAreaBoundsBuilder;
    /**
     * The last ride-area data. Null means nothing is loaded yet, which isOutOfRideArea treats as
     * inside; a loaded but empty item list counts as outside.
     */
    private BusinessScopesResponse.Data mRideAreaData;

    private LLYMarker mMyLocationMarker;//我当前的位置图标

    // ------------------------ Top Radio Check ------------------------
    @BindView(R.id.rbCheckBike) RadioButton mRBBike;
    @BindView(R.id.rbCheckStation) RadioButton mRBStation;
    /**
     * 顶部单车/站点切换
     */
    @BindView(R.id.rgCheck)
    RadioGroup mRGTopCheck;
    private LLYMarker mWalkStartMarker;
    private boolean mHasChangeCity;
    // 上一次请求单车/站点时的地图中心点
    private LLYLatLng mPreBikePosition;
    /**
     * Tab switches compare the camera centre with these stored centres and skip the request when
     * it has moved less than 500. onClickMapRefresh also updates the station centre.
     */
    private LLYLatLng mPreStationPosition;
    /**
     * refreshBikeStations re-centres the camera only when this changes from false to true.
     */
    private boolean mIsBikeStationsVisible = false;//周围站点是否可见
    /**
     * The handler, icon list and runnable are built lazily in showOutOfAreaAnimation and then
     * reused. The runnable posts itself again after each frame until the hide method removes it.
     */
    private Handler mOutOfRideAreaHandler;
    private Runnable mRefreshOutOfRideAreaRunnable;
    private List<Bitmap> mOutOfRideAreaIconList;
    /**
     * Index into the five-frame list, wrapped with modulo. It is not reset when the loop stops, so
     * a new loop resumes at the frame where the last one stopped.
     */
    private int mOutOfRideAreaIconIndex = 0;
    private LLYMarker mOutOfRideAreaMarker;//超出骑行区域的标识点

    @BindView(R.id.ads_personal_top) ViewGroup personalTopAdsView;
    @BindView(R.id.ads_personal_bottom) ViewGroup personalBottomAdsView;
    /**
     * Each ad slot gets its AdsViewController on first show. onDestroy releases whichever of the
     * four controllers were created.
     */
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    @BindView(R.id.ads_home_top) ViewGroup homeTopAdsView;
    @BindView(R.id.ads_home_middle) ViewGroup homeMiddleAdsView;
    @BindView(R.id.ads_home_marquee) ViewGroup homeMarqueeAdsView;
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeMiddleAdsViewController;

    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    // 首页预约栏广告
    private ArrayList<Ads> mHomeTopAds; //首页顶部一幅广告
    private ArrayList<Ads> mHomeMiddleAds; //首页中间一幅广告
    // 首页跑马灯广告
    private ArrayList<Ads> mHomeMarqueeAds; //首页底部跑马灯广告
    private ArrayList<Ads> mHomePopAds; //首页弹出广告
    /**
     * Kept so that showHomePopAdsDialog does not open a second pop dialog while one is already
     * showing.
     */
    private AdsHomePopDialog adsHomePopDialog;

    /**
     * Closed flags are set by each slot's close button and survive refreshes. resetAds clears all
     * of them except homePopAdsClosed, and only when the city changed.
     */
    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;
    // 首页预约栏广告点击了关闭按钮
    private boolean homeTopAdsClosed; //首页顶部广告是否关闭
    private boolean homeMiddleAdsClosed; //首页中间广告是否关闭
    private boolean homePopAdsClosed; //首页弹出广告是否关闭

    /**
     * Registered in onResume and unregistered in onPause. The connectivity broadcast is sticky, so
     * registering it delivers the current state at once, and each resume therefore runs
     * checkNetWorkConnect, which calls refresh when online.
     */
    private BroadcastReceiver netWorkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };

    /**
     * Only one error dialog is kept at a time; showNetWorkErrorDialog dismisses the previous one
     * before showing a new one.
     */
    private CommonDialog netWorkErrorDialog;

    /**
     * Only onDrawerOpened acts. It asks for messages with Skip 0 and IsRead 0 and shows the badge
     * when the returned count is above zero.
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View view, float v) {

        }

        @Override
        public void onDrawerOpened(View view) {
            // A session without loaded user info is treated like a signed-out user, and the badge
            // is hidden without any request.
            if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
                MessageRequest request = new MessageRequest();
                request.Skip = 0;
                request.IsRead = 0;

                ApiClient.getMessage(request)
                        .subscribe(new Action1<MessageResponse>() {
                            @Override
                            public void call(MessageResponse response) {
                                // Any positive count shows the badge and zero hides it, so opening
                                // the drawer again after reading the messages removes the badge.
                                if (response.data.count > 0) {
                                    findViewById(R.id.messagebadge).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.messagebadge).setVisibility(View.GONE);
                                }
                            }
                        }, new ErrorCodeAction(getContext()));
            } else {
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

    /**
     * Shared by every drawer item. It closes the drawer first and then routes by view id. Items
     * that need an account send signed-out users to sign-in instead of their screen.
     */
    private View.OnClickListener mOnDrawerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDrawerLayout.closeDrawer(leftDrawer);

            switch (v.getId()) {
                case R.id.drawer_need_authentication_click: {
                    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                    if (LoginLibrary.getInstance().isUserSignedIn() && userInfo != null) {
                        // Only users without a deposit record are sent to the recharge
                        // authentication screen. For everyone else the tap only closes the drawer.
                        if (!userInfo.hasForegiftRecord) {
                            AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.RECHARGE);
                        }
                    }
                }
                    break;
                case R.id.invite_friend:
                    // The invite screen needs both a session and loaded user info. If either is
                    // missing, the user goes to sign-in.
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
                    MyRideTicketActivity.launchFrom(MainActivity.this);
                    break;
                case R.id.my_seasonticks: {
                    UserInfo user = MainApplication.getApplication().getUserInfo();
                    // Holders of a season ticket see their ticket. Everyone else, including
                    // signed-out users, goes to the purchase screen.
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
    /**
     * Container behind the menu. A tap on it that no item handles hides the menu and unchecks the
     * toggle.
     */
    private ViewGroup mMenuPopViewContainer;

    /**
     * 菜单view点击事件监听器
     */
    private View.OnClickListener mOnMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every item click closes the menu and unchecks the toggle before acting, even when
            // the case then returns early.
            mMenuPopViewContainer.setVisibility(View.INVISIBLE);
            cbMapMenu.setChecked(false);
            switch (v.getId()) {
                case R.id.searchLocation:
                    // Search needs a fix to start from. Without one, the tap only closes the menu.
                    if(mMyLocationPoint ==null){
                        return;
                    }
                    // Any current order blocks the search and shows a toast instead.
                    if(BikeManager.getInstance().getCurOrder()==null) {
                        String city = null;
                        LocationInfo info = MainApplication.getApplication().getAppLocation();
                        if (info != null) {
                            city = info.getCity();
                        }
                        SearchLocationActivity.launchFromForResult(MainActivity.this, mMyLocationPoint, true, REQUEST_CODE_SEARCHLOCATION, city);
                    }else{
                        ToastUtil.showToast(R.string.P1_0_3_W27);
                    }
                    break;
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
                    // Reads the current bike's code directly. refreshOrderAndBikeDisplay shows
                    // this item only for a confirmed order on a kind-1 bike, so a bike is expected
                    // whenever the item is visible.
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
                    // The help pager calls back with the tapped image resource. Only the know-more
                    // image opens the user guide; other images just close the pager as it decides.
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

    /**
     * A single instance is attached to camera, map-click, marker, drag and info-window events once
     * the map is ready. It also remembers the last clicked bike and the last camera stop.
     */
    private AMapEventListener mAMapEventListener = new AMapEventListener();
    // 附近单车Marker是否可见（默认可见）
    private boolean mNearbyBikeVisible = true;// 标记附近小黄车点是否可见
    // 附近单车数据
    private List<Bike> mBikes = new ArrayList<>();
    // 地图上的单车Marker
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();
    /**
     * Accuracy circle around the fix. It is created on the first fix after the map is ready and
     * then moved and resized with each event's accuracy.
     */
    private LLYCircle mMyLocationCircle;

    /**
     * Error handler for order reloads. call hides the loading dialog after the base handling, and
     * callClient also shows the network error dialog when the device reports a connection.
     */
    private Action1<Throwable> errorAction = new ErrorCodeAction(this) {
        @Override
        public void call(Throwable throwable) {
            super.call(throwable);
            dismisLoading();
        }

        @Override
        public void callClient(ClientThrowable throwable, boolean shouldTrackToGATM) {
            super.callClient(throwable, shouldTrackToGATM);

            if (NetworkUtil.isConnected(getContext())) {
                showNetWorkErrorDialog();
            }
        }
    };

    /**
     * Replaced on each applied station response. The parking flow reads it right after
     * requestGetBikeStations finishes to choose between the station path and the no-station path.
     */
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();//站点数据
    // 地图上的停车站点Marker
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();//站点坐标
    private LLYMarker mStationInfoMarker;      //停车点位置信息Marker
    private View mStationInfoView;
    private TextView mTVAddress;//选择城市位置
    /**
     * Outline polygons for each station. They are created when a station is tapped, reused for
     * repeat taps, and all removed in hideStationInfoMarker.
     */
    private Map<BikeStation, LLYPolygon> bikeStationLLYPolygons = new HashMap<>();
    /**
     * Runs the periodic station refresh while riding. refreshBikeStations and onPause clear every
     * pending post on it.
     */
    private Handler mBikeStationHandler = new Handler();
    /**
     * Cached after the first version check, so later refreshes reuse it instead of asking the
     * server again.
     */
    private VersionResponse mVersionResponse;
    /**
     * Built by checkAroundBike for the clicked bike and handed to the around-bikes dialog when its
     * button is tapped.
     */
    private List<AroundBikesDialogFragment.MyAroundBikeInfo> mAroundBikeList;
    /**
     * Set when a camera stop or an order state skips the bike reload, or when a reload fails. A
     * successful response clears it, and the top view's dismissal and refreshOrderAndBikeDisplay
     * reload while it is set.
     */
    private boolean mIsNearbyBikeDataDirty;// 标记附近小黄车数据是否过期
    private AdGroupsResponse mAdGroupsResponse;

    /**
     * A single instance. Clearing lastRefreshLocation before posting it makes its first run
     * request stations at once.
     */
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();
    /**
     * Called once when a station request ends, whether it succeeded, was ignored or failed. It is
     * used to hide the loading icon.
     */
    private interface IRequestStationsListener {
        void onFinish();
    }

    /**
     * Makes configAddress run once per activity instance; later fixes and refreshes return early.
     */
    private boolean mAddressInited = false;
    /**
     * City names longer than this are cut by buildCityShowContent to this many characters plus an
     * ellipsis.
     */
    private int CITY_SHOW_MAX_LENGTH = 6;
    /**
     * How the navigation-bar address text is shown: hidden, a prompt to select a city, or a city
     * name shortened by buildCityShowContent.
     */
    enum EnmAddressShowType {
        GONE,   //不显示
        SELECT,
        CITY
    }
    /**
     * Read by the address click handler, which blocks the city picker during a ride unless a city
     * is shown.
     */
    private EnmAddressShowType mAddressShowType = EnmAddressShowType.GONE;

    /**
     * The radius is compared with llyMapUtil.calculateLineDistance and uses its units.
     */
    private double aroundBikeDistance = 10.0;

  /**
   * CLEAR_TOP brings an existing MainActivity in the task to the front and finishes the activities
   * above it, instead of stacking a second copy.
   */
  public static void launchFrom(Context context) {
    Intent intent = new Intent(context, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * Writes the static flag, so the value outlives any single activity instance.
   */
  public static void setRefreshMapView(boolean state) {
    shouldRefreshMap = state;
  }

  /**
   * Callers must handle null, both before the first onCreate and after onDestroy clears the
   * reference.
   */
  public static MainActivity getInstance() {
    return instance;
  }

  /**
   * Order matters here. Views are bound before the drawer, menu and top view are wired, and the
   * lock controller exists before refreshUserInfoDisplay sets its state and interceptors. The map
   * is created after that, and the Play services check runs last, finishing the activity before
   * the agreement dialog when the services are missing.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    // Both buses are registered before any work that could trigger events, and onDestroy
    // unregisters both. onEvent handlers can run only from this point on.
    SDKEventBus.getDefault().register(this);
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);
    initNavigationBar();
    initDrawerView();
    initMenuPopupWindow();
    mRBBike.setText(getString(R.string.P1_0_W5));
    mRBStation.setText(getString(R.string.P1_0_W6));

    mTopUseBikeView.setActivity(this);
    // On dismissal the camera re-centres only the first time. Then the walk end, the remembered
    // bike, BikeManager's order and bike, the route and the middle ad are cleared, the buttons are
    // recomputed, the start marker and around-bikes button are hidden, and deferred bikes reload.
    mTopUseBikeView.setOnDismissListener(new HomeTopPopWindow.OnDismissListener() {
      @Override public void onDismiss() {
        if (!topUseBikeViewClosed) {
          adjustedCenterPosition(false);
        }
        topUseBikeViewClosed = true;

        mWalkEndPoint = null;

        mAMapEventListener.clearPreviousClickedBike();
        // BikeManager is refreshed with nulls before setUnlockButtonVisibilityByState, because
        // that method reads the order and bike back from BikeManager.
        BikeManager.getInstance().refresh(null, null);
        clearWalkRouteOverlay();
        setUnlockButtonVisibilityByState();
        hideHomeMiddleAds();
        // Bikes whose reload was skipped while the top view was open are loaded now, both here and
        // in the map view controller.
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
    // The Bluetooth unlock click enables the adapter when one exists and is off, then opens the
    // shake screen. onRealClick runs only when the interceptor installed by the state methods lets
    // the click through.
    mLockButtonController.setOnUnlockBtClickListener(new InterceptOnClickListener() {
      @Override public void onRealClick(View view) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
          adapter.enable();
        }
        startBluetoothActivity();
      }
    });
    mLockButtonController.setOnUnlockQrClickListener(new InterceptOnClickListener() {
      @Override public void onRealClick(View view) {
        startScanActivity();
      }
    });
    // Runs before the map exists, so it touches only views and the lock controller and never
    // llyMap.
    refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());

    mMapViewController = new MapViewControllerImpl(getContext());
    mMapViewController.onCreate(savedInstanceState);
    // The layout's Google MapView is wrapped in GMapView. The wrapper and the controller both
    // receive the saved state.
    mMapView = new GMapView((MapView) findViewById(R.id.map));
    mMapView.onCreate(savedInstanceState);
    setUpMap();
    // Only the checked transition is handled here. Every closing path unchecks the box and hides
    // the container itself.
    cbMapMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          mMenuPopViewContainer.setVisibility(View.VISIBLE);
        }
      }
    });

    adjustMapArea();

    initTopCheck();
    initAroundBike();
    // Without Google Play services the activity shows a toast and finishes, skipping the agreement
    // prompt; the map has already been set up by this point.
    if (GoogleApiAvailability.getInstance()
        .isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
      ToastUtil.showToast("don't find google play service.");
      finish();
      return;
    }

    initUserAgreement();
  }

  /**
   * Shows the agreement dialog only to signed-in users whose stored agreement flag, false by
   * default, has not been set. Confirming stores true, so the dialog does not return; it is shown
   * again after sign-in through onEvent(SignedInEvent).
   */
  private void initUserAgreement() {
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

  /**
   * Starts locating on every start, subject to initMyLocation's checks. It also lets the
   * application re-check the order when the application has asked for that.
   */
  @Override protected void onStart() {
    super.onStart();
    initMyLocation();

    if (MainApplication.getApplication().isShouldCheckOrderAtMain()) {
      MainApplication.getApplication().checkOrderState();
    }
  }

  /**
   * Search and edit results both reset the walk start to the current fix and move the camera to
   * the chosen place. A search also closes a bike preview that has no order. A city pick calls
   * onChangeCity(true), which moves the camera to the new ride area.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_SEARCHLOCATION && resultCode == RESULT_OK) {
      mWalkStartPoint = mMyLocationPoint;
      LLYTip tip = data.getParcelableExtra(SearchLocationActivity.EXTRA_CITY);
      LatLngAddress place = LatLngAddress.newInstance(tip);
      final LLYLatLng llyLatLng = place.getLatLng();
      llyMap.moveCamera(llyLatLng, AppConstants.DEFAULT_MAP_ZOOM);
      if (BikeManager.getInstance().bikeWithoutOrder()) {
        mTopUseBikeView.dismiss();
      }
    } else if (requestCode == REQUEST_CODE_EDITLOCATION && resultCode == RESULT_OK) {
      mWalkStartPoint = mMyLocationPoint;
      LLYTip tip = data.getParcelableExtra(SearchLocationActivity.EXTRA_CITY);
      LatLngAddress place = LatLngAddress.newInstance(tip);
      // mWalkStartPoint was just set to mMyLocationPoint, so the camera moves only when a fix
      // exists.
      if (mWalkStartPoint != null) {
        final LLYLatLng llyLatLng = place.getLatLng();
        llyMap.moveCamera(llyLatLng);
      }
    } else if (requestCode == REQUEST_CODE_CITY_CHOOSE && resultCode == RESULT_OK) {
      onChangeCity(true);
    }
  }

  /**
   * Adds the drawer toggle and the search icon on the left and the address text on the right. The
   * address starts as the stored service city, or as a select-city prompt when there is none.
   */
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

    // 48 dp in pixels for this screen's density, for example 144 px at three pixels per dp, passed
    // to addLeftView2 with the search icon.
    int px48 = DimenUtil.dpToPx(getContext(), 48.0F);
    searchView = navigationBar.addLeftView2(R.drawable.home_nav_bar_search_location, 0, px48, clickedView -> {
      if (mMyLocationPoint == null) {
        return;
      }
      // mMyLocationPoint is known to be non-null here. Only an active order blocks the search, and
      // it shows a toast.
      if (mMyLocationPoint != null && BikeManager.getInstance().getCurOrder() == null) {
        LocationInfo location = MainApplication.getApplication().getAppLocation();
        String city = location == null ? null : location.getCity();
        SearchLocationActivity.launchFromForResult(MainActivity.this, mMyLocationPoint,
            true,
            MainActivity.REQUEST_CODE_SEARCHLOCATION, city);
      } else {
        ToastUtil.showToast(R.string.P1_0_3_W27);
      }
    });
    initAddressUI();
    if (MainApplication.getApplication().getServiceCityInfo() != null) {
      setAddressUI(EnmAddressShowType.CITY, MainApplication.getApplication().getServiceCityInfo().getCity());
    } else {
      setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
    }
  }

  private void initDrawerView() {
    // Removing the listener before adding it keeps a single drawer listener even if this method
    // runs more than once.
    mDrawerLayout.removeDrawerListener(mDrawerListener);
    mDrawerLayout.addDrawerListener(mDrawerListener);

    // Each clickable drawer item shares mOnDrawerItemClickListener, which switches on the view id.
    // A case whose view is not wired here can never be reached.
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
    stepView.setTextSize(12);
    stepView.setImageViewBackgroudColor(Color.WHITE);
    stepView.setSelectedDrawable(R.drawable.user_center_drawable);

    // The season-ticket views are looked up from the activity root rather than from the drawer.
    tvSeasonTick = (TextView) findViewById(R.id.tv_season_ticks);
    tvSeasonCountDown = (TextView) findViewById(R.id.season_tick_countdown);
    leftDrawer.findViewById(R.id.my_seasonticks).setOnClickListener(mOnDrawerItemClickListener);
  }

  /**
   * A tap on the container that no menu item handles hides the menu and unchecks the toggle,
   * matching what each item click does first.
   */
  private void initMenuPopupWindow() {
    mMenuPopViewContainer = (ViewGroup) findViewById(R.id.menu_pop_container);
    mMenuPopViewContainer.setOnClickListener(view -> {
      cbMapMenu.setChecked(false);
      mMenuPopViewContainer.setVisibility(View.INVISIBLE);
    });

    mMenuPopView = (HomMapMenuPopView) mMenuPopViewContainer.findViewById(R.id.menu_pop);
    mMenuPopView.setOnItemClickListener(mOnMenuItemClickListener);
  }

  /**
   * Adds the marker and stores the bike on it, so click and icon code can read it back through
   * getObject. A bike with an icon URL starts loading that icon, and LoadBikeIconFinishEvent later
   * re-applies icons to every nearby marker.
   */
  private LLYBikeMarker createBikeMarker(Bike bike) {
    LLYBikeMarker marker = llyMap.addBikeMarker(bike);
    marker.setObject(bike);
    if(!TextUtils.isEmpty(bike.icon)){
      BikeIconManager.getIns().loadIcon(bike.icon);
      showBikeMarkerIcon(bike, marker);
    }
    return marker;
  }

  /**
   * Re-applies the icons of all nearby markers, skipping null markers and markers that carry no
   * bike.
   */
  private void refreshAllBikeMarkerIcon() {
    if (ListUtil.isEmpty(mBikeMarkers)) return;
    for (LLYBikeMarker marker : mBikeMarkers) {
      if (marker == null) {
        continue;
      }
      Bike bike = (Bike) marker.getObject();
      if (bike == null) continue;
      showBikeMarkerIcon(bike, marker);
    }
  }

  /**
   * Marker work runs on the UI thread through runOnUiThread. The tagged overload also re-shows the
   * marquee ads before re-applying the icons.
   */
  public void onEvent(LoadBikeIconFinishEvent event) {
    runOnUiThread(() -> refreshAllBikeMarkerIcon("bike icon manager"));
  }

  /**
   * The middle ad shows while the countdown runs during a ride, unless the ad list is empty or the
   * ad was closed; when the countdown ends the ad is hidden. The flag is stored before the buttons
   * are recomputed, so they see the new countdown state.
   */
  public void onEvent(LockSuccessCountDowningEvent event) {
    if (event.end) {
      hideHomeMiddleAds();
    } else if (!ListUtil.isEmpty(mHomeMiddleAds) && !homeMiddleAdsClosed && isBikeRiding()) {
      showHomeMiddleAds();
    }
    mInLockSucceedCountDowning = !event.end;
    setUnlockButtonVisibilityByState();
  }

  /**
   * Same loop as the no-argument version, preceded by a marquee refresh.
   */
  private void refreshAllBikeMarkerIcon(String tag) {
    showHomeMarqueeAds();
    if (ListUtil.isEmpty(mBikeMarkers)) return;
    for (LLYBikeMarker marker : mBikeMarkers) {
      if (marker == null) {
        continue;
      }
      Bike bike = (Bike) marker.getObject();
      if (bike == null) continue;
      showBikeMarkerIcon(bike, marker);
    }
  }

  /**
   * The marker chooses the icon from the bike it is given.
   */
  private void showBikeMarkerIcon(Bike bike, LLYBikeMarker marker) {
    marker.setIcon(bike);
  }

  /**
   * Stores the station on its marker so a tap can read it back; hasBike is passed on to the map
   * unchanged.
   */
  private LLYBikeStationMarker createBikeStationMarker(BikeStation station, boolean hasBike) {
    LLYBikeStationMarker marker = llyMap.addBikeStationMarker(station, hasBike);
    marker.setObject(station);
    return marker;
  }

  /**
   * Uses the camera centre, not the user's fix, and clears any walk route on success. It does
   * nothing while the camera has no target.
   */
  private void requestBikesAroundMapCenter() {
    LLYLatLng latLngCenter = llyMap.getCameraPositionTarget();
    if (latLngCenter != null) {
      requestNearbyBikes(latLngCenter.latitude, latLngCenter.longitude, true);
    }
  }

    /**
     * Loads bikes around a point. The spinner and loading dialog are cleared in every callback. On
     * success the old markers are removed before the new ones are added, so no stale bike remains.
     * A failure or an API status code marks the data dirty, so a later top-view dismissal or order
     * change reloads.
     */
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
                        setLoadingIconStatus(false);
                        dismisLoading();
                        // 清除已存在的marker数据
                        clearNearbyBikeMarkers();
                        // clearWalkRoute is false when the reload comes from the my-location
                        // button, so a planned route survives that reload.
                        if (clearWalkRoute) {
                            clearWalkRouteOverlay();
                        }

                        mIsNearbyBikeDataDirty = false;
                        ArrayList<Bike> items = response.getData().items;
                        // A null or empty list leaves the map without bike markers, because the
                        // old ones were already removed above.
                        if (!ListUtil.isEmpty(items)) {
                            mMapViewController.setNearbyBikes(items);
                            mBikes.addAll(items);
                            // Markers are added from the last bike to the first, so mBikeMarkers
                            // is in reverse order to mBikes. Each marker takes the current
                            // visibility flag, so bikes stay hidden while the station tab or an
                            // order hides them.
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

    /**
     * Back first closes the drawer. Otherwise a second press within 1500 ms exits, and any other
     * press only shows a toast and stores its time. For example, presses at 10000 and 11200 ms
     * exit, while presses at 10000 and 11600 ms do not. Temp-parking state and icon download
     * records are cleared before exiting.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
            return;
        }
        long current = System.currentTimeMillis();
        if (current - lastBackPressedTime > 1500) {
            ToastUtil.showToast(R.string.toast_finish_main_activity_on_next_back_press);
            lastBackPressedTime = current;
            return;
        }
        BikeManager.getInstance().clearTempParking();
        BikeIconManager.getIns().clearDownloadRecords();
        super.onBackPressed();
    }

    /**
     * Opens the station list near the user for the current order and bike. processFinishBike does
     * nothing without an order or a bike, and shows a toast without a fix.
     */
    @OnClick(R.id.iv_map_recommended_bike_station)
    public void onClickMapRecommendedStation() {
        processFinishBike(BikeManager.getInstance().getCurOrder(),
                BikeManager.getInstance().getCurBike(), true);
    }

    /**
     * While riding, or on the station tab, this reloads stations around the camera centre, shows a
     * toast when none are found and records that centre. On the bike tab it reloads bikes here and
     * in the map controller.
     */
    @OnClick(R.id.map_refresh_container)
    public void onClickMapRefresh() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        hideStationInfoMarker();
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


    /**
     * While riding, when the city or the fix is missing, or when the last city equals the service
     * city, it only re-centres. Otherwise it finds the service cities that contain the last city,
     * or the fix when there is no last city, and offers to switch to the first match. Cancelling
     * leaves both the city and the camera unchanged.
     */
    @OnClick(R.id.btn_map_my_location)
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
            // Place ids are compared case-insensitively. Equal ids mean the user is already in the
            // selected city, so no question is asked.
            refreshCity = !serviceCityInfo.getPlaceId().equalsIgnoreCase(lastCityInfo.getPlaceId());
        }
        if (!refreshCity) {
            processClickMyLocation();
            return;
        }

        // 询问用户是否切换城市
        List<String> placeIdList;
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
                    // When the point lies in several cities, only the first match is used.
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

    /**
     * Without a fix it restarts locating and clears mHasSuccessfulPosition, so the next fix
     * animates the camera there. With a fix it animates to the fix, resets the walk start unless
     * the order is pending, and reloads stations (when riding or on the station tab) or bikes
     * around the fix.
     */
    private void processClickMyLocation() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        // A pending order keeps the existing walk start instead of moving it to the current fix.
        boolean atBike = BikeManager.getInstance().getCurOrder() != null && OrderStatus.Pending.equals(BikeManager.getInstance().getCurOrder().status);
        if (mMyLocationPoint != null) {
            llyMap.animateCamera(new LLYLatLng(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude), AppConstants.DEFAULT_MAP_ZOOM);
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
            mHasSuccessfulPosition = false;
            MapLocationService.startLocation(getContext());
        }
        // Re-centring while riding turns follow mode back on and clears the user-action flag, so
        // later fixes keep the camera on the user.
        if (isBikeRiding()) {
            followingMode = true;
            actionByUser = false;
        }
        // A pending ride-area refresh blocks camera following in the location handler, so this
        // flag is cleared for following to resume.
        refreshRideArea = false;
    }

    @OnClick(R.id.btn_map_customer_service)
    public void onClickMapCustomerService() {
        // The {0} placeholder in the message is replaced with the service phone number from app
        // settings.
        String message = getString(R.string.P1_0_W18).replace("{0}", AppSettings.getInstance().getAppSettings().tel);
        DialogUtil.showDialogOkCancel(getContext(), message,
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
        BottomDialogFragment dialog = BottomDialogFragment.instance();
        dialog.show(getSupportFragmentManager(), "BottomDialogFragment");
    }

    @OnClick(R.id.btn_ride_area)
    public void onClickMapRideArea() {
        onClickRideArea();
    }

    /**
     * The first use shows an explanation dialog and records that it was shown; after that the
     * areas are drawn directly. Either way the camera moves to frame them.
     */
    public void onClickRideArea() {
        if (processSelectCity()) return;
        mActionByClickRideArea = true;
        if (SharedPreferencesUtil.hasShowedRidingArea(getContext())) {
            refreshRideArea(true);
        } else {
            SharedPreferencesUtil.setHasShowedRidingArea(getContext());
            RideAreaDialogFragment.showDialog(getSupportFragmentManager(), view -> refreshRideArea(true));
        }
    }

    /**
     * Reads the areas for the current service city, using an empty place id when none is set, and
     * redraws them. The ride-area button is hidden for no data, an empty list or an error. Any
     * data turns follow mode off, and moving to the area also resets the fill-colour flags and the
     * station info marker.
     */
    private void refreshRideArea(final boolean moveToArea) {
        LocationInfo serviceCityInfo = MainApplication.getApplication().getServiceCityInfo();
        String placeId = (serviceCityInfo == null ? "" : serviceCityInfo.getPlaceId());
        Observable<BusinessScopesResponse.Data> observable = getRideArea(placeId);
        // getRideArea returns Observable.just, so this callback runs synchronously, before
        // refreshRideArea returns.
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
     * Wraps the scopes stored for the place id into a response-shaped object without any network
     * request. count equals the list size, so three scopes give a count of 3.
     */
    private Observable<BusinessScopesResponse.Data> getRideArea(String placeId) {
        List<BusinessScopesResponse.Data.ScopeItem> allScopes = BusinessScopeUtil.getInstance().getAllScopes(placeId);
        BusinessScopesResponse.Data data = new BusinessScopesResponse.Data();
        data.count = allScopes.size();
        data.items = allScopes;
        return Observable.just(data);
    }

    /**
     * With data but no items, the areas are removed and the camera returns to the fix. Otherwise
     * every area is redrawn from scratch into a fresh bounds builder, and when moving, the camera
     * fits all of them with 80 dp of padding.
     */
    private void drawRideArea(boolean moveToArea) {
        if (mRideAreaData == null) {
            refreshRideArea = false;
            return;
        }
        if (ListUtil.isEmpty(mRideAreaData.items)) {
            clearRideArea();
            if (mMyLocationPoint != null
                    && mMyLocationPoint.getLatLng() != null) {
                llyMap.animateCamera(mMyLocationPoint.getLatLng(), AppConstants.DEFAULT_MAP_ZOOM);
            }
            refreshRideArea = false;
            return;
        }
        clearRideArea();
        mRideAreaBoundsBuilder = new GLatLngBoundsBuilder();
        for (BusinessScopesResponse.Data.ScopeItem scopeItem : mRideAreaData.items) {
            LLYPolygon llyPolygon = createRideAreaPolygon(scopeItem, moveToArea);
            if (llyPolygon != null) {
                mRideAreaList.add(llyPolygon);
            }
        }
        if (moveToArea) {
            int paddingPx = DimenUtil.dpToPx(this, 80);
            llyMap.moveCamera(mRideAreaBoundsBuilder, paddingPx);
        }
    }

    /**
     * Polygons are hidden rather than removed from the map and then forgotten. Outlines are
     * cleared only while the dotted-line mode is on.
     */
    private void clearRideArea() {
        if (mRideAreaList == null) {
            return;
        }
        for (LLYPolygon llyPolygon : mRideAreaList) {
            llyPolygon.setVisible(false);
        }
        mRideAreaList.clear();
        if (mRideAreaUseDottedLine) {
            for (LLYPolyline polyline : mRideAreaPolylineList) {
                polyline.setVisible(false);
            }
            mRideAreaPolylineList.clear();
        }
    }

    /**
     * Returns null for a missing map, a missing scope or an empty point array, and drawRideArea
     * skips those. Every point also grows mRideAreaBoundsBuilder, which drawRideArea must create
     * before calling this.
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
        // The outline is closed by repeating the first point, so A, B, C becomes A, B, C, A, and
        // the same closed list then feeds the polygon.
        if (mRideAreaUseDottedLine && !ListUtil.isEmpty(points)) {
            // 闭合虚线
            points.add(points.get(0));
            LLYPolyline llyPolyline = llyMap.addRideAreaUseDottedLine(points);
            mRideAreaPolylineList.add(llyPolyline);
        }
        return llyMap.addRideAreaPolygon(points, mRideAreaUseDottedLine, moveToArea);
    }

    /**
     * Makes every area polygon transparent, at most once until a move-to-area refresh resets
     * isFillColorEmptied. Outlines are left as they are.
     */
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
     * Returns false (inside) when the fix or the area data is unknown. Returns true when data
     * exists but has no items or nothing was drawn. Otherwise it returns true only when no drawn
     * polygon contains the fix.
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

    /**
     * Switching to bikes restores the marquee and top ads and the top button row, hides stations
     * and shows bike markers. Bikes reload only when the camera is at least 500 from the last bike
     * request centre, or when there was none.
     */
    private void onCheckBike() {
        mTopCheckType = EnmTopCheckType.ENM_BIKE;
        mRBBike.getPaint().setFakeBoldText(true);
        mRBStation.getPaint().setFakeBoldText(false);
        if (!ListUtil.isEmpty(mHomeMarqueeAds)) showHomeMarqueeAds();
        if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) showHomeTopAds();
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
            if (mPreBikePosition != null) {
                // Example: a centre 300 away from the previous one keeps the old markers, while
                // 600 away reloads and stores the new centre.
                if (llyMapUtil.calculateLineDistance(cameraPositionTarget,
                        mPreBikePosition) < 500) {
                    return;
                }
            }
            requestBikesAroundMapCenter();
            mPreBikePosition = cameraPositionTarget;
        }
    }

    /**
     * Mirrors onCheckBike for stations: ads and the top button row are hidden, and stations reload
     * around the camera under the same 500 threshold, without a toast when none are found.
     */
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

    /**
     * Station markers only change visibility and stay on the map.
     */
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

        // Only hides the markers of the inactive tab. Showing the active tab's markers is left to
        // the tab switch handlers.
        if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            enableNearbyBikeVisible(false);

        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            enableNearbyStationsVisible(false);
        }
    }

    private void startScanActivity() {
        Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
        intent.putExtra(GetBikeCodeActivity.EXTRA_PURPOSE, GetBikeCodeActivity.PURPOSE_SCAN_UNLOCK);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    /**
     * processSelectCity can stop this before the shake screen opens.
     */
    public void startBluetoothActivity() {
        if (processSelectCity()) {
            return;
        }
        startActivity(new Intent(this,BluetoothShakeActivity.class));
    }

    /**
     * Closes the drawer before opening messages. Signed-out users go to sign-in, and the drawer
     * stays open.
     */
    @OnClick(R.id.rl_message)
    public void onClickMessage() {

        if (LoginLibrary.getInstance().isUserSignedIn()) {
            mDrawerLayout.closeDrawer(leftDrawer);
            startActivity(new Intent(this, MessageActivity.class));
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }

    /**
     * Skipped when checkLocationPermission is false, or when a fix exists with an empty address.
     * && binds tighter than ||, so the test reads (fix exists and address empty) or no permission.
     */
    private void initMyLocation() {
        if (null != mMyLocationPoint && TextUtils.isEmpty(mMyLocationPoint.getAddress()) || !checkLocationPermission()) {
            return;
        }
        MapLocationService.startLocation(getContext());
    }

    /**
     * Everything that needs the map runs in the async callback: llyMap, llyMapUtil and the sensor
     * helper are set here and stay null until then. The camera goes to an earlier fix if one
     * arrived, otherwise to the last city at city zoom, and only then are the listeners attached.
     */
    private void setUpMap() {
        mMapView.getMapAsync(readyMap -> {
            llyMap = readyMap;
            llyMapUtil = new GMapUtil();
            mSensorHelper = new AMapSensorEventHelper(this);
            mSensorHelper.registerSensorListener();
            if (null != mMyLocationPoint) {
                DebugLog.e("已有定位信息");
                llyMap.animateCamera(mMyLocationPoint.getLatLng(), AppConstants.DEFAULT_MAP_ZOOM);
            } else {
                LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
                if (null != lastCityInfo) {
                    DebugLog.e("-------------------------- animate to city position");
                    llyMap.moveCamera(new LLYLatLng(lastCityInfo.getLatitude(), lastCityInfo.getLongitude()), AppConstants.CITY_MAP_ZOOM);
                    // Recording the city zoom means a later camera stop at that same zoom is not
                    // counted as a zoom change.
                    mCurrentZoomLevel = AppConstants.CITY_MAP_ZOOM;
                    llyMap.visibleRegion();
                }
            }
            llyMap.setOnCameraChangeListener(mAMapEventListener);
            llyMap.setOnMapClickListener(mAMapEventListener);
            llyMap.setOnMarkerClickListener(mAMapEventListener);
            llyMap.setOnMarkerDragListener(mAMapEventListener);
            llyMap.setInfoWindowAdapter(mAMapEventListener);
            llyMap.setOnInfoWindowClickListener(mAMapEventListener);
        });
    }

    public LLYMap getMap() {
        return llyMap;
    }

    /**
     * Registers the push alias with the user id. Without a cached id it fetches user info first,
     * and when the account has no place id but a last city is known, it saves that city's place id
     * to the account.
     */
    private void bindJPush() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        String id = "";
        if (null != userInfo) {
            id = userInfo.id;
        }
        if (TextUtils.isEmpty(id)) {
            ApiClient.getUserInfo()
                    .subscribe(response -> {
                        MainApplication.getApplication().setJPushMember(null, response.data.id);
                        LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
                        if (null != lastCityInfo && TextUtils.isEmpty(response.data.placeId)) {
                            PutUserInfo info = new PutUserInfo();
                            info.placeId = lastCityInfo.getPlaceId();
                            ApiClient.modifyUserInfo(info).subscribe(modified -> {
                            }, new ErrorCodeAction(getContext()));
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
            case REQUEST_LOCATION:
                // Only the location request is handled. An empty result array, which is what a cancelled
                // request returns, is ignored.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMyLocation();
                }
                break;
        }
    }

    /**
     * The sensor helper exists only after the map is ready. It is re-registered and pointed at the
     * current location marker, which may still be null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapViewController.onResume();
        mMapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
            mSensorHelper.setCurrentMarker(mMyLocationMarker);
        }
        // Paired with unregisterReceiver in onPause, so the receiver is registered only while the
        // activity is resumed.
        registerNetWorkChanagedListener();
    }

    /**
     * Stops the periodic station refresh and forgets its last location, so the next run after
     * resume requests at once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(netWorkChangedReceiver);
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
        }
        mMapViewController.onPause();
        mMapView.onPause();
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

    /**
     * Clears the static instance and unregisters both buses first, so no event reaches a destroyed
     * activity. It then stops the out-of-area loop and releases the map, top view, BikeManager and
     * ad controllers.
     */
    @Override
    protected void onDestroy() {
        DebugLog.d("onDestroy...");
        instance = null;
        SDKEventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        mHasSuccessfulPosition = false;
        hideOutOfAreaAnimation();
        mMapViewController.onDestroy();
        mMapView.onDestroy();
        mTopUseBikeView.onDestroy();
        BikeManager.getInstance().onDestory();
        destroyAdsControllers(homeTopAdsViewController, homeMiddleAdsViewController,
                personalTopAdsViewController, personalBottomAdsViewController);
        super.onDestroy();
    }

    /**
     * A change to the billing rules reruns the full refresh chain.
     */
    public void onEvent(BillRulesChanagedEvent billRulesChanagedEvent) {
        refresh();
    }

    /**
     * When the response says signed in, it clears the selected bike and route, sends
     * event.password as requestBindingAgent's invitation code, reruns refresh and may show the
     * agreement. Push binding and the analytics sign-in run either way.
     */
    public void onEvent(SignedInEvent event) {
        isUserSign = event.signInResponseData.isUserSignedIn();
        if (isUserSign) {
            BikeManager.getInstance().refresh(null, null);
            clearWalkRouteOverlay();
            // subscribe() with no handlers is enough here, because the observable maps every error
            // to false.
            requestBindingAgent(event.password).subscribe();
            refresh();
            initUserAgreement();
        }
        bindJPush();
        MobclickAgent.onProfileSignIn(MainApplication.getApplication().getMemberId());
    }

    /**
     * Clears the session, resets every order-dependent view with a null order and bike, stops
     * track upload and turns following off. A passive sign-out also relaunches MainActivity with
     * CLEAR_TOP, closing the screens above it.
     */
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
        if (signedOutEvent.bPassive) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        followingMode = false;
        actionByUser = false;
        hideOutOfAreaInfoWindow();
    }


    private void hideOutOfAreaInfoWindow() {
        hideOutOfAreaAnimation();
    }

    /**
     * Creates the marker once, moves it to the fix and cycles five bitmaps every 200 ms. Removing
     * callbacks before posting keeps a single loop. A call while the animation is showing returns
     * at once, so the marker does not follow later fixes until it is hidden.
     */
    private void showOutOfAreaAnimation(LLYLatLng latLng) {
        if (isShowingOutOfArea) {
            return;
        }
        if (null == mOutOfRideAreaMarker) {
            mOutOfRideAreaMarker = llyMap.addOutOfAreaMarker(latLng);
        }
        mOutOfRideAreaMarker.setPosition(latLng);
        mOutOfRideAreaMarker.setVisible(true);
        if (null == mOutOfRideAreaHandler) {
            mOutOfRideAreaHandler = new Handler();
        }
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
                if (null != mOutOfRideAreaMarker) {
                    mOutOfRideAreaMarker.setIcon(mOutOfRideAreaIconList.get(mOutOfRideAreaIconIndex));
                    // After the last frame the index wraps: (4 + 1) % 5 = 0.
                    mOutOfRideAreaIconIndex = (++mOutOfRideAreaIconIndex) % mOutOfRideAreaIconList.size();
                    mOutOfRideAreaHandler.postDelayed(mRefreshOutOfRideAreaRunnable, OUT_OF_AREA_REFRESH_DELAY);
                }
            };
        }
        mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
        mOutOfRideAreaHandler.postDelayed(mRefreshOutOfRideAreaRunnable, OUT_OF_AREA_REFRESH_DELAY);
        isShowingOutOfArea = true;
    }

    /**
     * Stops the frame loop and hides the marker, but keeps the marker and bitmaps for reuse.
     */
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

    /**
     * After redrawing the account views it asks for the user's confirmed or pending orders and
     * reloads the first one. With no user, no order, or a first order in another status, it falls
     * back to updateTopView.
     */
    public void onEvent(UserInfoUpdatedEvent userInfoUpdatedEvent) {
        refreshUserInfoDisplay(userInfoUpdatedEvent.userInfo);
        setUnlockButtonVisibilityByState();
        FilterOrder filterOrder = new FilterOrder();
        filterOrder.status = new OrderStatus[]{OrderStatus.Confirmed, OrderStatus.Pending};
        if (null != userInfoUpdatedEvent.userInfo) {
            ApiClient.requestGetOrder(this, filterOrder).subscribe(listBaseResponse -> {
                if (!ListUtil.isEmpty(listBaseResponse.data.items)) {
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

    /**
     * Resets to the no-order view: bike markers visible, track upload stopped, stations refreshed,
     * top view reset, and following set from the riding state. When
     * BikeManager.hasCurOrderComplete(0L) is true the current order and bike are shown again;
     * otherwise BikeManager keeps only the current bike.
     */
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
        followingMode=isBikeRiding();
        if (!isBikeRiding()){
            hideOutOfAreaInfoWindow();
        }
    }

    /**
     * A completed order resets the top view and schedules the finish screen. Any other status
     * starts the top view and re-enables following while riding. Every order-dependent piece is
     * then refreshed from the event's order and bike, not from BikeManager.
     */
    public void onEvent(OrderStateEvent orderStateEvent) {
        Order.Item order = orderStateEvent.order;
        Bike bike = orderStateEvent.bike;
        DebugLog.e("status=" + orderStateEvent.order.status);
        if (orderStateEvent.order.status == OrderStatus.Completed) {
            mTopUseBikeView.reset();
            // The finish screen opens 500 ms after the top view is reset, unless the finish dialog shows.
            mTopUseBikeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mTopUseBikeView.bikeFinishDialogIsShowing()) {
                        DebugLog.e("跳转到骑行结束界面");
                        BikeFinishActivity.launchForm(MainActivity.this, "" + orderStateEvent.order.id);
                    }

                }
            }, 500L);
            followingMode = false;
        } else {
            mTopUseBikeView.startBike();
            followingMode = isBikeRiding();
            actionByUser = false;
            topUseBikeViewClosed = false;
        }
        // The out-of-area marker stays only while the order is confirmed; any other status hides
        // it.
        if (orderStateEvent.order.status!=OrderStatus.Confirmed){
            hideOutOfAreaInfoWindow();
        }
        refreshOrderAndBikeDisplay(order, bike);
        setUnlockButtonVisibilityByState(order, bike);
        refreshHomeMiddleAds(order);
        refreshQrLockHangTag(order, bike);
        refreshBikeStations(order, bike);
    }

    /**
     * Ignores pushes for any order other than the current one; an id that cannot be parsed becomes
     * -1 for the comparison. A completed push opens the finish screen, a cancelled one shows a
     * toast, and every matching push reloads the order and bike.
     */
    public void onEvent(OrderPushEvent orderPushEvent) {
        OrderPush.Data orderPushData = orderPushEvent.getOrderPushData();
        DebugLog.v("OrderStateEvent received:\norder id: " + orderPushData.id + ", status = " + orderPushData.status);
        if (null == BikeManager.getInstance().getCurOrder() || BikeManager.getInstance().getCurOrder().id != NumericUtil.parseIntFromString(orderPushData.id, -1)) {
            return;
        }
        if (orderPushData.status == OrderStatus.Confirmed) {
            followingMode = isBikeRiding();
            actionByUser = false;
        } else {
            followingMode = false;
        }
        if (orderPushData.status == OrderStatus.Completed) {
            BikeFinishActivity.launchForm(this, TextUtils.isEmpty(orderPushData.id) ? orderPushData.orderId : orderPushData.id);//跳转到骑行结束界面
        } else if (orderPushData.status == OrderStatus.Cancelled) {
            ToastUtil.showToast(R.string.P1_0_3_Add_W59);
        }
        requestOrderAndBike(orderPushData.id);
    }

    /**
     * A zero latitude or longitude is treated as no fix and dropped. The first fix creates
     * mMyLocationPoint and later ones update it in place. With a map, it updates the circle, the
     * marker, the out-of-area tip and the address, and in follow mode animates to zoom 17 unless a
     * ride-area refresh is pending.
     */
    public void onEvent(LocationChangedEvent locationChangedEvent) {
        if (0D == locationChangedEvent.latitude || 0D == locationChangedEvent.longitude) {
            return;
        }
        LLYLatLng latLng = new LLYLatLng(locationChangedEvent.latitude, locationChangedEvent.longitude);
        if (null == mMyLocationPoint) {
            mMyLocationPoint = LatLngAddress.newInstance(latLng, latLng.getAddress(), getString(R.string.mylocation));
        } else {
            mMyLocationPoint.setLatLng(latLng);
        }
        // A fix before the map is ready (the last known one, from onStart) is only kept: setUpMap
        // centres the camera on it at zoom 16, and that first camera stop loads the nearby bikes.
        if (llyMap == null) {
            mHasSuccessfulPosition = true;
            return;
        }
        configMyLocationCircle(latLng, locationChangedEvent.accuracy);
        configMyLocationMarker(latLng);
        configRidingMarkerTips(latLng);
        configAddress(latLng);

        mSensorHelper.setCurrentMarker(mMyLocationMarker);
        if (followingMode&&!refreshRideArea) {
            llyMap.animateCamera(latLng, 17);
        }
        // The walk start follows the fix while no route is drawn and the start is unset or still
        // carries the my-location name.
        if ((walkRouteOverlay == null && (mWalkStartPoint == null || getString(R.string.mylocation).equals(mWalkStartPoint.getName())))) {

            mWalkStartPoint = mMyLocationPoint;//第一次给定起点

        }
        // Only the first fix with a map moves the camera at the default zoom; after that the
        // camera moves only in follow mode.
        if (!mHasSuccessfulPosition) {
            mHasSuccessfulPosition = true;
            llyMap.animateCamera(latLng, AppConstants.DEFAULT_MAP_ZOOM);
        }
    }

    /**
     * Once the update dialog is declined, the home pop ad that hasNewVersion held back may be
     * shown.
     */
    public void onEvent(OnCancelVersionUpdateEvent onCancelVersionUpdateEvent) {
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed) {
            showHomePopAdsIfNecessary();
        }
    }

    /**
     * The flag blocks camera following in the location handler while the areas redraw, and
     * showAllArea decides whether the camera moves to them.
     */
    public void onEvent(RefreshRideAreaEvent refreshRideAreaEvent) {
        refreshRideArea = true;
        refreshRideArea(refreshRideAreaEvent.showAllArea);
    }

    /**
     * Reloads the order and bike through BikeManager behind a loading dialog. A missing bike or a
     * locked one stops track upload. Errors go to errorAction, which also hides the dialog.
     */
    private void requestOrderAndBike(String orderId) {
        showLoadingDialog(getContext());
        BikeManager.getInstance().requestOrderAndBike(orderId).subscribe(new Action1<Pair<Bike, Order.Item>>() {
            @Override
            public void call(Pair<Bike, Order.Item> bikeItemPair) {
                dismisLoading();
                if (null == bikeItemPair.first || bikeItemPair.first.isLocked) {
                    MapLocationService.stopUploadTrack(MainApplication.getApplication());
                }
            }
        }, errorAction);
    }

    /**
     * Starts from the signed-out look, then fills the drawer and the top button row for a
     * signed-in user with info. The pay-deposit and recharge states show the top button on the
     * bike tab, and the other states show the help hang tag. The unlock buttons end up with an
     * interceptor that checks the account again on each click.
     */
    @SuppressLint("SetTextI18n")
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        resetUI();

        tvSeasonTick.setText(R.string.P2_0_Add_W1);

        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            tvSeasonCountDown.setText("");
            return;
        }

        if (null == userInfo) {
            tvSeasonCountDown.setText("");
            return;
        }

        tvSeasonCountDown.setText("");

        ImageLoader.displayImage(avatar, userInfo.getPortraitUrl());
        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.GONE);
        TextView nickNameTv = (TextView) leftDrawer.findViewById(R.id.tv_nickname);
        nickNameTv.setVisibility(View.VISIBLE);
        nickNameTv.setText(userInfo.getNickName());

        // 默认隐藏
        rlBtnMapTop.setVisibility(View.GONE);
        btnMapTopVisibleWhenAtBike = false;

        // Checked with false here to choose the top button; the interceptor below repeats the
        // check with true on every click.
        ErrorCodeAction.WorkableType workableType = ErrorCodeAction.preconditionAccount(this, userInfo, false, USEBIKE);

        if (workableType == ErrorCodeAction.WorkableType.FROZENFOREGIFT) {
            viewSwitcherBtnMapTop.setDisplayedChild(0);
            btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
            btnMapTopHangTag.setOnClickListener(
                    view -> HelpViewPagerDialogFragment
                            .newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES)
                            .show(getSupportFragmentManager(), null));
        } else if (workableType == ErrorCodeAction.WorkableType.PAYFOREGIFT) { // 需要缴纳押金
            // 设置按钮，缴纳押金
            viewSwitcherBtnMapTop.setDisplayedChild(1);
            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                rlBtnMapTop.setVisibility(View.VISIBLE);
            }
            btnMapTopVisibleWhenAtBike = true;
            btnMapTop.setText(R.string.P1_0_5_W1); // 缴纳押金
            btnMapTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CashDepositRechargeActivity.launchFrom(view.getContext());
                }
            });
        } else if (workableType == ErrorCodeAction.WorkableType.GOODHEALTH) { // 没问题，健康条件符合 健康
            viewSwitcherBtnMapTop.setDisplayedChild(0);
            btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
            btnMapTopHangTag.setOnClickListener(
                    view -> HelpViewPagerDialogFragment
                            .newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES)
                            .show(getSupportFragmentManager(), null));
            // The interceptor installed after this chain replaces these nulls, so healthy accounts
            // also get the check on each click.
            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null);
            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
        } else if (workableType == ErrorCodeAction.WorkableType.RECHARGEDEPOSIT) { // 需要充值余额才能租赁自行车
            // 设置按钮，充值
            viewSwitcherBtnMapTop.setDisplayedChild(1);
            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                rlBtnMapTop.setVisibility(View.VISIBLE);
            }
            btnMapTopVisibleWhenAtBike = true;
            btnMapTop.setText(R.string.P1_0_6_W1);
            btnMapTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LiandouRechargeActivity.launchFrom(view.getContext());
                }
            });
        }

        // 点击开锁时再检查账户状态
        InterceptOnClickListener.Interceptor interceptor = view -> GOODHEALTH
                != ErrorCodeAction.preconditionAccount(this, userInfo, true, USEBIKE);
        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);

        // The balance text is the currency's customFormatting, a space, then the available amount
        // passed through doubleRemovedTrailZero.
        double availableAmount = userInfo.depositAccount.availableAmount;
        String text = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting
                + " "
                + NumericUtil
                .doubleRemovedTrailZero(availableAmount);
        myLiandou.setText(text);
    }

    private void resetUI() {
        resetDrawer();
        resetMapButtons();
    }

    /**
     * Restores the signed-out drawer: login prompts shown, nickname and badge hidden, status items
     * hidden, avatar cleared and balance emptied.
     */
    private void resetDrawer() {
        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.VISIBLE);
        ((TextView) leftDrawer.findViewById(R.id.not_login_intro)).setText(R.string.P2_0_W11); // 抽屉未登录显示
        leftDrawer.findViewById(R.id.tv_nickname).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.messagebadge).setVisibility(View.GONE);
        ViewUtil.hideAllChildrenViews(userStatusContainer);
        ImageLoader.displayImage(avatar, null);
        myLiandou.setText("");
    }

    /**
     * Puts the top row and the unlock buttons into the signed-out form: help hang tag, state 3,
     * and an interceptor that opens sign-in and consumes every unlock click.
     */
    private void resetMapButtons() {
        viewSwitcherBtnMapTop.setDisplayedChild(0);
        btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_shiyongshuoming);
        btnMapTopHangTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpViewPagerDialogFragment
                        .newInstance(AppConstants.HELP_IMAGE_RESOURCES)
                        .show(getSupportFragmentManager(), null);
            }
        });

        rlBtnMapTop.setVisibility(View.GONE);
        btnMapTopVisibleWhenAtBike = false;
        btnMapTop.setText(R.string.map_btn_top_unlogin);

        mLockButtonController.setState(3);
        // 未登录时点击开锁先去登录
        InterceptOnClickListener.Interceptor interceptor = v -> {
            LoginLibrary.getInstance().goSignIn();
            return true;
        };
        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
    }

    /**
     * Derives visibility from the order status. Nearby bikes show with no order or a cancelled or
     * completed one. The ordered-bike marker shows only while pending. The walk start is hidden
     * while confirmed. The refresh button is hidden for pending and confirmed orders.
     */
    private void refreshOrderAndBikeDisplay(@Nullable Order.Item order, @Nullable Bike bike) {
        boolean nearbyBikeVisible = order == null || Cancelled.equals(order.status) || Completed.equals(order.status);
        boolean locateMarkerVisible = order != null && Pending.equals(order.status);
        // The ordered bike is tapped in code to plan a route when there is a bike without an
        // order, or when the order is pending. For example, a null order with a bike gives true,
        // and a confirmed order gives false.
        boolean locTempMarkerVisible = order == null ? bike != null : Pending.equals(order.status);
        boolean startLocMarkerVisible = order == null || !Confirmed.equals(order.status);
        // && binds tighter than ||, so the marker is draggable with no order, or when the status
        // is neither confirmed nor pending.
        boolean startLocMarkDraggable = order == null || !Confirmed.equals(order.status) && !Pending.equals(order.status);
        boolean refreshBtnVisible = order == null || !Pending.equals(order.status) && !Confirmed.equals(order.status);
        // The money-incorrect menu item needs a confirmed order on a kind-1 bike.
        boolean menuMoneyIncorrectBtnVisible = order != null && Confirmed.equals(order.status) && bike != null && 1 == bike.kind;

        // 更新附近小黄车点可见
        mNearbyBikeVisible = nearbyBikeVisible;
        for (LLYBikeMarker bm : mBikeMarkers) {
            bm.setVisible(mNearbyBikeVisible);
        }
        // Bikes whose reload was skipped while an order hid them reload as soon as they become
        // visible again.
        if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }

        // 更新已租车辆icon可见
        if (bike != null) {
            configOrderedBikeMarker(bike); // 已租小黄车
            mOrderedBikeMarker.setVisible(locateMarkerVisible);
            // The photo info window is shown only when the bike has a photo URL.
            if (!TextUtils.isEmpty(bike.photoUrl)) {
                mOrderedBikeMarker.showInfoWindow();
            } else {
                mOrderedBikeMarker.hideInfoWindow();
            }
        } else {
            if (mOrderedBikeMarker != null) {
                mOrderedBikeMarker.setVisible(false);
                mOrderedBikeMarker.hideInfoWindow();
            }
        }

        // 清除导航路径信息
        clearWalkRouteOverlay();

        if (locTempMarkerVisible) {
            if (mOrderedBikeMarker != null) {
                // Tapping the marker in code reuses the bike-click path, which plans the walk
                // route and opens the top view.
                mAMapEventListener.onMarkerClick(mOrderedBikeMarker); // OrderedBikeMarker
            }
        }

        // 更新黑色行人marker可见
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setVisible(startLocMarkerVisible);
            mWalkStartMarker.setDraggable(startLocMarkDraggable);
        }

        mapRefreshContainer.setVisibility(refreshBtnVisible ? View.VISIBLE : View.INVISIBLE);

        if (menuMoneyIncorrectBtnVisible) {
            mMenuPopView.showMoneyIncorrectButton();
        } else {
            mMenuPopView.hideMoneyIncorrectButton();
        }
    }

    private void setUnlockButtonVisibilityByState() {
        setUnlockButtonVisibilityByState(BikeManager.getInstance().getCurOrder(),
                BikeManager.getInstance().getCurBike());
    }

    /**
     * Picks the lock panel state from the order and the bike. With no order: 2 for a Bluetooth
     * bike, 1 for another bike, 3 for none. An order without a bike gives 3. A confirmed order
     * gives 0, or 9, 4 or 8 for a Bluetooth bike. Other statuses give 2 or 1.
     */
    private void setUnlockButtonVisibilityByState(Order.Item curOrder, Bike curBike) {
        if (curOrder == null) {
            if (searchView != null) // 搜索样式文本可见
                searchView.setVisibility(View.VISIBLE);
            if (curBike != null) {
                // Kind 2 is the Bluetooth bike; other kinds take state 1, and no bike at all takes
                // state 3.
                boolean isBluetoothBike = 2 == curBike.kind; // 是否是蓝牙单车
                mLockButtonController.setState(isBluetoothBike ? 2 : 1);
            } else {
                mLockButtonController.setState(3);
            }
            // 拦截开锁按钮点击, 先检查账户状态
            if (AppSettings.getInstance().getAppSettings().isRegisterIdentity) {
                // When app settings require identity registration, users who are not yet verified
                // are checked for profile completion (PERFECT_INFO) instead of bike use. Each
                // interceptor reads the user info again at click time.
                if (MainApplication.getApplication().getUserInfo() != null && MainApplication.getApplication().getUserInfo().isRegisterIdentity) { //认证通过
                    InterceptOnClickListener.Interceptor interceptor = view -> {
                        ErrorCodeAction.WorkableType type = ErrorCodeAction.preconditionAccount(this,
                                MainApplication.getApplication().getUserInfo(), true, USEBIKE);
                        return GOODHEALTH != type;
                    };
                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                } else {   //实名认证未通过
                    InterceptOnClickListener.Interceptor interceptor = view -> {
                        ErrorCodeAction.WorkableType type = ErrorCodeAction.preconditionAccount(this,
                                MainApplication.getApplication().getUserInfo(), true, PERFECT_INFO);
                        return GOODHEALTH != type;
                    };
                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                }
            } else {
                InterceptOnClickListener.Interceptor interceptor = view -> {
                    ErrorCodeAction.WorkableType type = ErrorCodeAction.preconditionAccount(this,
                            MainApplication.getApplication().getUserInfo(), true, USEBIKE);
                    return GOODHEALTH != type;
                };
                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
            }
            // Only the inactive tab is hidden here, and the address then returns to the service
            // city, or to the select-city prompt when none is set.
            processTabContentUI();

            // 更新地址
            LocationInfo serviceCityInfo = MainApplication.getApplication().getServiceCityInfo();
            if (null != serviceCityInfo) {
                setAddressUI(EnmAddressShowType.CITY, serviceCityInfo.getCity());
            } else {
                setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
            }

            return;
        }
        // An order whose bike is not loaded shows state 3 and leaves the existing interceptors in
        // place.
        if (curBike == null) {
            mLockButtonController.setState(3);
            processTabContentUI();
            return;
        }

        if (searchView != null) // 搜索样式文本隐藏
            searchView.setVisibility(View.GONE);

        // 判断车辆类型( 是否是蓝牙单车 )
        boolean isBluetoothBike = 2 == curBike.kind;

        // 正在行程中
        if (Confirmed.equals(curOrder.status)) {
            // Track upload runs while riding and stops during temporary parking.
            if (BikeManager.getInstance().isBikeTempParking(curBike.code)) {
                MapLocationService.stopUploadTrack(getContext());
            } else {
                MapLocationService.startUploadTrack(getContext(), curOrder.bikeCode);
            }

            // For a riding Bluetooth bike, the same two unlock listeners are remapped for each
            // sub-state. Every interceptor returns true, so the default unlock handling never runs
            // while these are set.
            if (isBluetoothBike) {
                if (BikeManager.getInstance().isBikeTempParking(curBike.code)) {
                    mLockButtonController.setState(9);
                    mLockButtonController.getOnUnlockBtClickListener()
                            .setInterceptor(v -> {
                                processParking(curOrder, curBike);
                                return true;
                            });
                    mLockButtonController.getOnUnlockQrClickListener()
                            .setInterceptor(v -> {
                                processGoOnRiding(curOrder, curBike);
                                return true;
                            });
                } else if (mInLockSucceedCountDowning) {
                    mLockButtonController.setState(4);
                    // State 4 sends the lock button to the station and parking check rather than
                    // through the unlock interceptors.
                    mLockButtonController.setOnLockBtClickListener(v -> {
                        processFinishBike(curOrder, curBike, false);
                    });
                } else {
                    mLockButtonController.setState(8);  // 如果是二维码骑行中 - 显示临时停车还车按钮
                    mLockButtonController.getOnUnlockBtClickListener()
                            .setInterceptor(v -> {
                                processTempParking(curOrder, curBike);
                                return true;
                            });
                    mLockButtonController.getOnUnlockQrClickListener()
                            .setInterceptor(v -> {
                                processFinishBike(curOrder, curBike, false);
                                return true;
                            });
                }
            } else {
                // For any other bike in a riding order, only the state changes. The interceptors
                // set earlier stay in place.
                mLockButtonController.setState(0);
            }
        } else {
            // Orders that are not confirmed, for example pending ones, show the unlock state for
            // the bike kind and stop track upload.
            mLockButtonController.setState(isBluetoothBike ? 2 : 1);
            MapLocationService.stopUploadTrack(getContext());
            processTabContentUI();
        }
    }

    /**
     * 实际执行锁车指令
     *
     * @param curOrder
     * @param curBike
     * @param isForce  强制锁
     */
    private void lockBluetoothBike(@NonNull final Order.Item curOrder,
            @NonNull final Bike curBike,
            final boolean isForce) {
        // State 6 is shown during the request. Success opens the finish screen, and any failure
        // returns to state 4. A client-side failure shows a plain notice. Service code 4701 offers
        // a forced lock or a retry, and a retry without WiFi enabled first shows a help dialog.
        // Other errors show a toast.
        showLoadingDialog(getContext());
        mLockButtonController.setState(6);

        // 发送锁车指令
        BikeCommand cmd = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeId(curBike.id) // ID
                .bikeCode(curBike.code) // 编号
                .billingCode(curOrder.getBillingCode())
                .isForced(isForce) // 是否强制锁车
                .build();
        ApiClient.requestPostBikeCommand(cmd)
                .subscribe(new Action1<BikeCommandResponse>() {
                    @Override
                    public void call(BikeCommandResponse commandResponse) {
                        dismisLoading();
                        BikeFinishActivity.launchForm(getContext(), String.valueOf(curOrder.id));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismisLoading();
                        mLockButtonController.setState(4);
                        if (throwable instanceof ClientThrowable) { // 网络有问题
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false)
                                    .setTitle(getString(R.string.P1_2_3_W12))
                                    .setMessage(getString(R.string.P1_2_3_W13))
                                    .setOkButton(getString(R.string.P1_0_3_W36), null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        } else if (throwable instanceof ServiceThrowable) {
                            int code = ((ServiceThrowable) throwable).getCode();
                            // Code 4701 is the only service code here that offers choices; other
                            // service codes fall through to a toast.
                            if (4701 == code) {
                                CommonDialog.Params params =
                                        CommonDialog.paramsBuilder(getContext()).setCancelable(true).setShowClose(true)
                                                .setTitle(getString(R.string.P1_15_W13))
                                                .setMessage(throwable.getMessage())
                                                .setCancelButton(R.string.P1_15_W15, new View.OnClickListener() {// 强制锁车
                                                    @Override
                                                    public void onClick(View v) {
                                                        lockBluetoothBike(curOrder, curBike, true);
                                                    }
                                                }).setOkButton(getString(R.string.P1_15_W16), new View.OnClickListener() {// 重试
                                            @Override
                                            public void onClick(View v) {
                                                if (NetworkUtil.isWifiEnabled(getContext())) {
                                                    ToastUtil.showToast(R.string.P1_15_W18);
                                                    lockBluetoothBike(curOrder, curBike, false);
                                                } else {
                                                    HelpLockBtAfterOpenWifiDialogFragment.showDialog(
                                                            getSupportFragmentManager(), R.layout.dialog_unlock_qr_help,
                                                            getString(R.string.P1_15_W19),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    lockBluetoothBike(curOrder, curBike, false);
                                                                }
                                                            });
                                                }
                                            }
                                        }).build();
                                CommonDialog.show(getContext(), params);
                                return;
                            }
                            ToastUtil.showToast(throwable.getMessage());
                        } else {
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * During a confirmed order the report carries that order's bike code and enables the billing
     * option. Otherwise the code is null and the option false.
     */
    private void goReportFailureActivity() {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        String bikeCode = null;
        boolean showCanBilling = false;
        if (BikeManager.getInstance().getCurOrder() != null &&
                Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
            bikeCode = BikeManager.getInstance().getCurOrder().bikeCode;
            showCanBilling = true;
        }
        Intent intent = new Intent(getContext(), ReportFailureActivity.class);
        intent.putExtra("bike_code", bikeCode);
        intent.putExtra("show_can_billing", showCanBilling);
        startActivity(intent);
    }

    /**
     * The animator is built once: a 0 to 360 degree rotation over the platform's long animation
     * time, repeated until it is hidden.
     */
    private void setLoadingIconStatus(boolean isShow) {
        if (isShow) {
            if (rotate == null) {
                rotate = ObjectAnimator.ofFloat(ivMapRefresh, "rotation", 0f, 360f)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_longAnimTime));
            }
            rotate.setStartDelay(0);
            // Hiding calls end(), which leaves the icon at 360°, the same as 0°.
            rotate.setRepeatCount(ValueAnimator.INFINITE);
            rotate.start();
        } else {
            if (rotate != null) {
                rotate.end();
            }
        }
    }

    /**
     * Reuses the marker: moves it, picks the Bluetooth icon for kind 2 and the normal icon
     * otherwise, and rebinds the bike. Only the first call creates it, through createBikeMarker,
     * which does not add it to mBikeMarkers, so clearing nearby markers leaves it in place.
     */
    private void configOrderedBikeMarker(@NonNull Bike bike) {
        if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setPosition(new LLYLatLng(bike.latitude, bike.longitude));
            mOrderedBikeMarker.setIcon(BitmapFactory.decodeResource(getResources(),
                    (bike.kind == 2) ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal));
            mOrderedBikeMarker.setObject(bike);
        } else {
            mOrderedBikeMarker = createBikeMarker(bike);
        }
    }

    /**
     * Needs both a fix and a walk start. The start marker is created on first use; later calls
     * move it, set its visibility and turn dragging off.
     */
    private void configWalkStartMarker(boolean visible) {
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

    /**
     * Created once, then moved and resized with each fix.
     */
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
     * The out-of-area animation shows only when the current bike is kind 2, the order is confirmed
     * and isOutOfRideArea is true. Any failed check hides it.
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

    /**
     * Shows the station outline, reusing the one cached for that station, and adds an info marker
     * that also gets the user's fix, or null without one. Callers hide the previous info marker
     * first, because this one replaces the field.
     */
    private void showStationInfoMarker(LLYMarker bikeStationMarker) {
        if (bikeStationMarker == null)
            return;

        final BikeStation station = (BikeStation) bikeStationMarker.getObject();
        if (station == null)
            return;

        LLYPolygon stationPolygon = bikeStationLLYPolygons.get(station);
        if (stationPolygon != null) {
            stationPolygon.setVisible(true);
        } else {
            stationPolygon = llyMap.createBikeStationPolygon(station);
            stationPolygon.setVisible(true);
            bikeStationLLYPolygons.put(station, stationPolygon);
        }

        mStationInfoMarker = llyMap.addStationInfoMarker(station, mMyLocationPoint == null ? null : mMyLocationPoint.getLatLng());
    }

    /**
     * Acts only when an info marker exists. It then removes every cached outline and destroys the
     * marker, so the outlines are rebuilt on the next tap.
     */
    private void hideStationInfoMarker() {
        if (mStationInfoMarker == null)
            return;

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
     * Clears the data and removes the markers together, so mBikes and mBikeMarkers stay in step.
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
        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }

        for (LLYMarker marker : mBikeMarkers) {
            marker.setVisible(visible);
        }
    }

    /**
     * Once the overlay is removed the field is null, so repeated calls do nothing.
     */
    private void clearWalkRouteOverlay() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay = null;
        }
    }

    /**
     * Replaces the text title with the agent logo from app settings at a 6.125 width-to-height
     * ratio, so a logo 8 units tall is 49 wide.
     */
    private void updateNaviTitle() {
        // 切换到图片标题
        final SimpleDraweeView drawee = (SimpleDraweeView) navigationBar
                .addCenterView(R.layout.view_navigationbar_image).findViewById(R.id.drawee_logo);
        drawee.setAspectRatio(6.125f);
        ImageLoader.displayImage(drawee, AppSettings.getInstance().getAppSettings().agentLogo);
    }

    /**
     * Chains version check, agent binding, app settings and ad parsing. A failure in any step
     * skips the rest and shows the network dialog only when the device is connected. The first
     * successful settings load updates the scopes and triggers the ad parse.
     */
    private void refresh() {
        this.dissMissNetWorkErrorDialog();
        showLoadingDialog(this);

        requestCheckVersion()
                .flatMap(versionResponse -> {
                    mVersionResponse = versionResponse;
                    // A new version shows the update dialog once per instance; refreshAdsDisplay
                    // holds back the home pop ad while a new version is reported.
                    if (hasNewVersion() && !hasVersionUpdateDialogShowed) {
                        showUpdateSpecDialog(mVersionResponse.data);
                        hasVersionUpdateDialogShowed = true;
                    }
                    return requestBindingAgent();
                })
                .flatMap(isBindAgent -> {
                    // The chain continues when user info is already loaded or binding worked;
                    // otherwise it ends with BindingAgentThrowable.
                    if (MainApplication.getApplication().getUserInfo() != null || isBindAgent) {
                        // do nothing
                    } else {
                        DebugLog.i("binding agent failed, app settings not requested");
                        return Observable.error(new BindingAgentThrowable("binding agent failed"));
                    }
                    return requestAppSettings();
                })
                .flatMap(appSettings -> {
                    // needRefreshAds is captured before the flag flips, so ads are parsed only on
                    // the first settings load. Later refreshes keep the earlier ad lists.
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
                            aroundBikeDistance = appSettings.data.appConfig.bikeNearDistance;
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
                    // Closed ad flags are reset only when the city changed and there is no order;
                    // that reset also clears mHasChangeCity.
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
     * A null settings object becomes GetAppSettingsThrowable and ends the refresh chain.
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

    /**
     * Returns the cached response when there is one. A null response becomes
     * CheckVersionThrowable, and errors from the request itself pass through and stop refresh.
     */
    private Observable<VersionResponse> requestCheckVersion() {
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
        return ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance(AdGroup.AD_GROUP_BIKE_ADVERT))
                .onErrorResumeNext((ex) -> {
                    return Observable.empty();
                });
    }

    /**
     * request binding agent
     */
    private Observable<Boolean> requestBindingAgent() {
        // Never errors: a null body, a status other than 200 or a thrown error all map to false,
        // and loaded user info returns true without any request.
        if (MainApplication.getApplication().getUserInfo() != null) {
            // signed in, no need auto binding agent for me
            DebugLog.i("user has signed in, do not need binding agent again");
            return Observable.just(true);
        }
        return ApiClient.requestBindingAgent(new BindingAgentRequest(AppSettings.gAgent))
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

    /**
     * Same as the no-argument version, but the invitation code is sent along with the agent.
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

    /**
     * Hides the personal, marquee and top ads; the middle ad and the pop dialog are not touched.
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
            mHasChangeCity = false;
        }
    }

    /**
     * If show throws, as it does once state has been saved, the dialog is added with
     * commitAllowingStateLoss instead, unless the activity is finishing.
     */
    private void showUpdateSpecDialog(VersionResponse.Version version) {
        DialogFragmentCheckVersion dialog = DialogFragmentCheckVersion.instance(version);
        try {
            dialog.show(getSupportFragmentManager(), "DialogFragmentCheckVersion");
        } catch (Exception ex) {
            if (isFinishing())
                return;
            getSupportFragmentManager().beginTransaction().add(dialog, "DialogFragmentCheckVersion").commitAllowingStateLoss();
        }
    }

    /**
     * Sorts the settings advertisements into pop, top and marquee lists by position name, compared
     * case-insensitively, keeping only ads that AdShowUtil.shouldShowAd accepts. Missing settings
     * or an empty ad list return false and leave the earlier lists unchanged.
     */
    private Observable<Boolean> refreshAdsData(boolean needRefreshAds,
                                               com.renladex.bike.model.response.AppSettings appSettings) {
        if (!needRefreshAds) {
            return Observable.just(true);
        }
        return Observable.just(appSettings)
                .flatMap(appSettingsResponse -> {
                    if (appSettings == null
                            || appSettings.data == null) {
                        return Observable.just(false);
                    }

                    if (ListUtil.isEmpty(appSettings.data.advertisements)) {
                        return Observable.just(false);
                    }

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

    /**
     * Hides all slots, then shows each non-empty slot that the user has not closed: personal ads
     * always, marquee and top ads only on the bike tab while connected, and the pop ad only when
     * no new version is reported.
     */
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

    /**
     * True when the server's version code differs from the fixed code compared here. A missing
     * response or missing data counts as no new version.
     */
    private boolean hasNewVersion() {
        return mVersionResponse != null
                && mVersionResponse.data != null
                && !"1.8.0".equals(mVersionResponse.data.code);
    }

    /**
     * Shows the middle ad only for a pending or confirmed order, and only when ads exist and were
     * not closed; every other case leaves it hidden.
     */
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

        if (OrderStatus.Pending.equals(currentOrder.status)
                || OrderStatus.Confirmed.equals(currentOrder.status)) {
            showHomeMiddleAds();
        }
    }

    /**
     * The return-bike hang tag shows for a confirmed order on an unlocked kind-1 bike. In every
     * case the map margin is recomputed after layout.
     */
    private void refreshQrLockHangTag(Order.Item currentOrder, Bike orderedBike) {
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

    /**
     * Stations show only while riding an unlocked bike on a confirmed order. Any pending refresh
     * is cancelled, and when stations show, a fresh periodic refresh starts at once. On the first
     * switch to shown, with a fix, the camera re-centres after the top view's next layout, when
     * its height is known.
     */
    private void refreshBikeStations(Order.Item curOrder, Bike bike) {
        boolean showBikeStations = (null != curOrder && null != bike
                && OrderStatus.Confirmed.equals(curOrder.status) && !bike.isLocked);
        if (null != mAMapEventListener) {
            hideStationInfoMarker();
        }

        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
        if (showBikeStations) {
            mBikeStationHandler.post(refreshBikeStationsRunnable);
        }

        DebugLog.v("showBikeStations = " + showBikeStations + ", mIsBikeStationsVisible = " + mIsBikeStationsVisible);

        if (showBikeStations && !mIsBikeStationsVisible && mMyLocationPoint != null) {
            mTopUseBikeView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes the re-centre happen on a single
                            // layout pass.
                            mTopUseBikeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            adjustedCenterPosition(true);
                        }
                    });
        }

        mIsBikeStationsVisible = showBikeStations;
    }

    /**
     * Shifts the camera by half the top view's height; a height of 300 gives -150 on the y axis.
     * When needComputeZoom is false, mMyLocationPoint must be non-null, because the camera first
     * moves to that point at zoom 17 and is shifted from there.
     */
    private void moveCameraToMyPoint(int topUseBikeViewHeight, boolean needComputeZoom) {
        if (!needComputeZoom) {
            DebugLog.i("move camera to my point 2[isSmaller:" + needComputeZoom + "]");
            llyMap.moveCamera(mMyLocationPoint.getLatLng(), 17.0F);
        }
        llyMap.animateCamera(0.0F, - topUseBikeViewHeight / 2);
    }

    /**
     * While the top view's close control shows, the map area is pulled up by its height through a
     * negative top margin, so 120 px gives -120 and hiding it gives 0. This is skipped while the
     * hang tag owns the margin.
     */
    private void adjustMapArea() {
        if (null == mTopUseBikeView) {
            return;
        }

        mTopUseBikeView.setOnCloseVisibleChangeListener((isVisible, closeViewHeight) -> {
            if (qrLockHangTagVisible) {
                return;
            }
            RelativeLayout.LayoutParams mapAreaParams = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
            if (null == mapAreaParams) {
                return;
            }

            int topMargin = (isVisible ? -closeViewHeight : 0);
            mapAreaParams.setMargins(0, topMargin, 0, 0);
            mapArea.setLayoutParams(mapAreaParams);

            DebugLog.i("adjustMapArea : " + topMargin);
        });
    }

    /**
     * Waits 50 ms so the tag has been measured; a height of zero falls back to the drawable's
     * intrinsic height. A visible tag pulls the map up by that height, and otherwise the margin
     * returns to 0.
     */
    private void adjustMapAreaWhenShowHangTag() {
        new Handler().postDelayed(() -> {
            int hangTagHeight = btnQrLockHangTag.getHeight();
            if (0 == hangTagHeight) {
                Drawable hangTagDrawable = getResources().getDrawable(R.drawable.hang_tag_ruhehuanche);
                if (null != hangTagDrawable) {
                    hangTagHeight = hangTagDrawable.getIntrinsicHeight();
                }
            }

            RelativeLayout.LayoutParams mapAreaParams = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
            if (null == mapAreaParams) {
                return;
            }

            int topMargin = (btnQrLockHangTag.getVisibility() == View.VISIBLE ? -hangTagHeight : 0);
            mapAreaParams.setMargins(0, topMargin, 0, 0);
            mapArea.setLayoutParams(mapAreaParams);
            DebugLog.i("adjustMapAreaWhenShowHangTag : " + topMargin);
        }, 50);
    }

    /**
     * Without useGivenLocation the fix is used, so callers passing false must have one. The
     * response is applied only while riding or on the station tab, and then the markers are
     * rebuilt from scratch. The listener runs once on success, skip or error, and an error keeps
     * the old stations.
     */
    private void requestGetBikeStations(boolean useGivenLocation, LLYLatLng location, boolean isToastEmpty,
                                        IRequestStationsListener listener) {
        // without a given location the current location is used
        LLYLatLng center = (useGivenLocation) ? location : mMyLocationPoint.getLatLng();

        // The query type follows the ride state: "riding" while the order is confirmed, "free"
        // otherwise.
        String type = isBikeRiding() ? "riding" : "free";
        com.renladex.bike.model.request.BikeStation bikeStation
                = com.renladex.bike.model.request.BikeStation.newInstance(center.latitude, center.longitude, type);

        ApiClient.requestGetBikeStations(bikeStation)
                .subscribe(response -> {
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
                            for (LLYBikeStationMarker marker : mBikeStationMarkers) {
                                marker.remove();
                            }
                            mBikeStationMarkers.clear();
                            for (int i = mBikeStations.size() - 1; i >= 0; i--) {
                                BikeStation station = mBikeStations.get(i);
                                // Each station's centre point is computed before its marker is
                                // added.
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

    /**
     * The controller is created on first use, with a close handler that hides the slot and
     * remembers that it was closed.
     */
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
     * Joins the ad texts, each followed by eight ideographic spaces as a gap, and repeats the
     * result three times, so ads A and B give A, gap, B, gap three times over. Selecting the
     * container selects its children, which marquee text needs in order to scroll.
     */
    private void showHomeMarqueeAds() { //首页底部跑马灯广告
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
        homeMarqueeAdsView.setSelected(true);
    }

    private void hideHomeMarqueeAds() {
        homeMarqueeAdsView.setVisibility(View.GONE);
    }

    /**
     * The first ad's image loads into a hidden drawee first, and the slot is shown only once that
     * image arrives, so a failed image keeps the slot hidden.
     */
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

        SimpleDraweeView invisibleDraweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_1);
        Ads ads = ListUtil.getFirst(mHomeTopAds);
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
     * Preloads the first pop ad's image the same way and opens the dialog once it loads, provided
     * the pop was not closed. The HomePop cache check runs whether the list is empty or not.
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
     * Returns while a dialog is showing. Dismissing a new dialog marks the pop as closed, so it
     * appears once per activity instance.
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
     * Offline, it shows the banner and hides the network ads. Online, it hides the banner, reruns
     * refresh and, on the bike tab, shows the marquee and top ads again.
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
     * Only a dialog that is showing is dismissed and forgotten.
     */
    private void dissMissNetWorkErrorDialog() {
        if (netWorkErrorDialog != null && netWorkErrorDialog.isShowing()) {
            netWorkErrorDialog.dismiss();
            netWorkErrorDialog = null;
        }
    }

    /**
     * The dialog's two buttons either finish the activity or rerun refresh.
     */
    private void showNetWorkErrorDialog() {
        dissMissNetWorkErrorDialog();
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
     * Riding means the current order is confirmed; the bike's kind and lock state are not
     * considered.
     */
    private boolean isBikeRiding() {
        Order.Item curOrder = BikeManager.getInstance().getCurOrder();
        return null != curOrder && OrderStatus.Confirmed.equals(curOrder.status);
    }

    /**
     * Checks only the current bike's kind, not the order.
     */
    private boolean isBtBikeRiding() { //当前骑行的是蓝牙智能锁小车
        Bike curBike = BikeManager.getInstance().getCurBike();
        return null != curBike && 2 == curBike.kind;
    }

    /**
     * Guards on the order, the bike and the fix, showing a toast when the fix is missing. With
     * isRequestNearStation it loads stations around the fix and opens the list or a none-found
     * dialog. Otherwise it runs doPark in its non-park mode.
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
            doPark(curOrder, bike, isRequestNearStation);
        }
    }

    /**
     * Confirming resumes the ride through UnlockBikeActivity for the same bike, after showing a
     * loading dialog.
     */
    private void processGoOnRiding(Order.Item curOrder, Bike bike) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W27))
                .setMessage(getString(R.string.P1_0_3_Add_W28))
                .setCancelButton(getString(R.string.P1_0_3_Add_W29),
                        null)
                .setOkButton(getString(R.string.P1_0_3_Add_W30),
                        v -> {
                            showLoadingDialog(this);
                            UnlockBikeActivity.launchFrom(this
                                    , bike
                                    , true);
                        })
                .build();
        CommonDialog.show(this, params);
    }

    /**
     * Confirming sends a non-forced lock command with the fix. Success marks the bike temp-parked,
     * restarts the top view and recomputes the buttons, which gives state 9 for the riding
     * Bluetooth bike. Only service errors show a toast.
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
                                                BikeManager.getInstance().setBikeTempParking(bike.code, true);
                                                mTopUseBikeView.startBike();
                                                setUnlockButtonVisibilityByState();
                                            },
                                            e -> {
                                                dismisLoading();
                                                if (e instanceof ServiceThrowable) {
                                                    ToastUtil.showToast(e.getMessage() + ":" + ((ServiceThrowable) e).getCode());
                                                }
                                            });
                        })
                .build();
        CommonDialog.show(this, params);
    }

  /**
   * Confirming runs doPark in park mode.
   */
  private void processParking(final Order.Item item, final Bike bike) {
    CommonDialog.show(this, new CommonDialog.Params.Builder(this)
        .setCancelable(true)
        .setTitle(getString(R.string.P1_0_3_Add_W14))
        .setMessage(getString(R.string.P1_0_3_Add_W15))
        .setCancelButton(getString(R.string.P1_0_3_Add_W16), null)
        .setOkButton(getString(R.string.P1_0_3_Add_W17), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            doPark(item, bike, true);
          }
        })
        .build());
  }

  /**
   * Loads stations around the fix, then checks forbidden areas. With stations, non-park mode only
   * lists them, and park mode ends the order directly unless a temp-parked bike is outside every
   * station polygon. Without stations, the forbidden-area result and then the ride area with
   * allowFinishOrderOutofScope decide which confirmation appears.
   */
  private void doPark(final Order.Item item, final Bike bike, final boolean park) {
    if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) return;

    showLoadingDialog(MainActivity.this);

    requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> {
      dismisLoading();
      if (!ListUtil.isEmpty(mBikeStations)) {
        // Non-park mode is the return path from processFinishBike and only shows the station list.
        if (!park) {
          BikeStationActivity.launchFrom(getContext(), mBikeStations, mMyLocationPoint.getLatLng());
        } else {
          showLoadingDialog(MainActivity.this);
          ForbiddenAreasManager.getInstance().inForbiddenAreas(mMyLocationPoint.getLatLng().longitude, mMyLocationPoint.getLatLng().latitude)
              .subscribe(inForbiddenAreas -> {
                dismisLoading();
                if (inForbiddenAreas) {
                  processInForbiddenAreas(park, bike);
                } else {
                  boolean processDirectlyPark;
                  // A bike that is not temp-parked can end the order anywhere here. A temp-parked
                  // bike must be inside a station polygon to skip the prompt.
                  if (!BikeManager.getInstance().isBikeTempParking(bike.code)) {
                    processDirectlyPark = true;
                  } else {
                    processDirectlyPark = false;
                    for (BikeStation station : mBikeStations) {
                      if (station == null) continue;
                      // Polygons built here are used only for the containment test and are not
                      // stored.
                      LLYPolygon boundary = llyMap.createBikeStationPolygon(station);
                      if (boundary != null && boundary.contains(mMyLocationPoint.getLatLng())) {
                        processDirectlyPark = true;
                        break;
                      }
                    }
                  }

                  if (processDirectlyPark) {
                    processBikeCommand(item, bike);
                  } else {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setCancelable(true)
                        .setTitle(getString(R.string.P1_0_3_Add_W6))
                        .setMessage(getString(R.string.P1_0_3_Add_W7))
                        .setCancelButton(getString(R.string.P1_0_3_Add_W8), new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            processBikeCommand(item, bike);
                          }
                        })
                        .setOkButton(getString(R.string.P1_0_3_Add_W9), new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            // Retrying reruns the whole station and area check from the current
                            // fix.
                            doPark(item, bike, park);
                          }
                        })
                        .build();
                    CommonDialog.show(getContext(), params);
                  }
                }
              }, throwable -> {
                dismisLoading();
                ToastUtil.showToast("forbidden area throwable: " + throwable.getMessage());
              });
        }
      } else {
        showLoadingDialog(MainActivity.this);
        ForbiddenAreasManager.getInstance().inForbiddenAreas(mMyLocationPoint.getLatLng().longitude,
            mMyLocationPoint.getLatLng().latitude).subscribe(inForbiddenAreas -> {
          dismisLoading();
          if (inForbiddenAreas) {
            processInForbiddenAreas(park, bike);
          } else {
            // Outside the ride area, the settings flag decides between ending with a confirmation
            // and blocking with an option to call support.
            if (isOutOfRideArea()) {//不在允许区域内
              if (AppSettings.getInstance().getAppSettings() != null
                  && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {//不在允许区域结束订单
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(getString(R.string.P1_0_3_Add_W2))
                    .setMessage(getString(R.string.P1_0_3_Add_W3))
                    .setCancelButton(getString(R.string.P1_0_3_Add_W4), new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        processBikeCommand(item, bike);
                      }
                    })
                    .setOkButton(getString(R.string.P1_0_3_Add_W5), new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        onClickRideArea();
                      }
                    })
                    .build();
                CommonDialog.show(getContext(), params);
              } else {//不在允许区域禁止结束订单
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(getString(R.string.P1_0_3_Add_W58))
                    .setMessage(getString(R.string.P1_0_3_Add_W49))
                    .setCancelButton(getString(R.string.P1_0_3_Add_W50), new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        Util.callServiceTel(getContext());
                      }
                    })
                    .setOkButton(getString(R.string.P1_0_3_Add_W51), null)
                    .build();
                CommonDialog.show(getContext(), params);
              }
            } else {
              // Inside the area but with no station nearby, the user confirms before the order
              // ends.
              CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                  .setCancelable(true)
                  .setTitle(getString(R.string.P1_0_3_W28))
                  .setMessage(getString(R.string.P1_0_3_W29))
                  .setCancelButton(getString(R.string.P1_0_3_W31), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      processBikeCommand(item, bike);
                    }
                  })
                  .setOkButton(getString(R.string.P1_0_3_W30), null)
                  .build();
              CommonDialog.show(getContext(), params);
            }
          }
        }, throwable -> {
          dismisLoading();
          ToastUtil.showToast("forbidden area no station throwable: " + throwable.getMessage());
        });
      }
    });
  }

  /**
   * In park mode the user may go back to riding through the unlock screen; otherwise only a notice
   * is shown.
   */
  private void processInForbiddenAreas(boolean park, Bike bike) {
    if (park) {
      CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
          .setCancelable(true)
          .setTitle(this.getString(R.string.P1_0_3_Add_W54))
          .setMessage(this.getString(R.string.P1_0_3_Add_W55))
          .setCancelButton(this.getString(R.string.P1_0_3_Add_W56), null)
          .setOkButton(getString(R.string.P1_0_3_Add_W57), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showLoadingDialog(MainActivity.this);
              UnlockBikeActivity.launchFrom(MainActivity.this, bike, true);
            }
          }).build();
      CommonDialog.show(getContext(), params);
    } else {//不让骑回
      CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
          .setMessage(MainActivity.this.getString(R.string.P1_0_3_Add_W52))
          .setOkButton(MainActivity.this.getString(R.string.P1_0_3_Add_W53), null)
          .build();
      CommonDialog.show(getContext(), params);
    }
  }

  /**
   * Saves the panel state, shows state 6 and sends a completed status with the fix, which must
   * exist because its coordinates are read without checks. Success locks over Bluetooth, clears
   * temp parking and opens the finish screen. Failure restores the saved state and maps the
   * service code to a dialog.
   */
  private void processBikeCommand(final Order.Item item, final Bike bike) {
    showLoadingDialog(MainActivity.this);
    final int state = mLockButtonController.getState();
    mLockButtonController.setState(6);
    com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
    order.id = String.valueOf(item.id);
    order.status = OrderStatus.Completed;
    order.longitude = mMyLocationPoint.getLatLng().longitude;
    order.latitude = mMyLocationPoint.getLatLng().latitude;
    ApiClient.requestModifyOrder(MainActivity.this, order).subscribe(modifyOrderResponse -> {
      DebugLog.i("park modify order succeed");
      dismisLoading();
      BluetoothLock.lock(MainActivity.this, bike.lockCode, item.bikeKey);
      BikeManager.getInstance().setBikeTempParking(bike.code, false);

      BikeFinishActivity.launchForm(getContext(), String.valueOf(item.id));
    }, throwable -> {
      DebugLog.i("park bike throwable : " + throwable.getMessage());
      dismisLoading();
      mLockButtonController.setState(state);
      if (throwable instanceof ServiceThrowable) {
        int code = ((ServiceThrowable) throwable).getCode();
        // Codes 470, 4701, 4702 and 4703 each reuse a dialog from the parking flow; any other code
        // shows a toast with the message and the code.
        if (code == 470) {
          CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
              .setCancelable(true)
              .setTitle(getString(R.string.P1_0_3_W28))
              .setMessage(getString(R.string.P1_0_3_W29))
              .setCancelButton(getString(R.string.P1_0_3_W31), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  processBikeCommand(item, bike);
                }
              })
              .setOkButton(getString(R.string.P1_0_3_W30), null)
              .build();
          CommonDialog.show(getContext(), params);
        } else if (code == 4701) {
          if (AppSettings.getInstance().getAppSettings() != null
              && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {//不在允许区域结束订单
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W2))
                .setMessage(getString(R.string.P1_0_3_Add_W3))
                .setCancelButton(getString(R.string.P1_0_3_Add_W4), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    processBikeCommand(item, bike);
                  }
                })
                .setOkButton(getString(R.string.P1_0_3_Add_W5), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    onClickRideArea();
                  }
                })
                .build();
            CommonDialog.show(getContext(), params);
          } else {//不在允许区域禁止结束订单
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W58))
                .setMessage(getString(R.string.P1_0_3_Add_W49))
                .setCancelButton(getString(R.string.P1_0_3_Add_W50), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    Util.callServiceTel(getContext());
                  }
                })
                .setOkButton(getString(R.string.P1_0_3_Add_W51), null)
                .build();
            CommonDialog.show(getContext(), params);
          }
        } else if (code == 4702) {
          CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
              .setCancelable(true)
              .setTitle(getString(R.string.P1_0_3_Add_W6))
              .setMessage(getString(R.string.P1_0_3_Add_W7))
              .setCancelButton(getString(R.string.P1_0_3_Add_W8), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  processBikeCommand(item, bike);
                }
              })
              .setOkButton(getString(R.string.P1_0_3_Add_W9), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  doPark(item, bike, BikeManager.getInstance().isBikeTempParking(bike.code));
                }
              })
              .build();
          CommonDialog.show(getContext(), params);
        } else if (code == 4703) {
          processInForbiddenAreas(BikeManager.getInstance().isBikeTempParking(bike.code), bike);
        } else {
          ToastUtil.showToast(throwable.getMessage() + ":" + code);
        }
      }

      // A ModifyOrderThrowable puts a bike that is not yet temp-parked into temp parking and
      // switches the panel to its buttons. This runs after the service-code handling and
      // independently of it.
      if (throwable instanceof ModifyOrderThrowable) {
        DebugLog.i("park bike throwable of modify order, change state to temp parking");
        if (!BikeManager.getInstance().isBikeTempParking(bike.code)) {
          BikeManager.getInstance().setBikeTempParking(bike.code, true);
          mTopUseBikeView.startBike();

          setUnlockButtonVisibilityByState();
        }
      }
    });
  }

  /**
   * Adds the address text on the right of the navigation bar as one line at size 12. Tapping it
   * opens the city picker, except during a ride when no city is shown.
   */
  private void initAddressUI() {
    DimenUtil.dpToPx(getContext(), 45);
    DimenUtil.dpToPx(getContext(), 4);
    mTVAddress = navigationBar.addRightView(R.drawable.ic_home_current_address, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isBikeRiding() && mAddressShowType != EnmAddressShowType.CITY) //用车中禁止访问选择城市页面
          return;

        CityChooseActivity.launchFromForResult(MainActivity.this, REQUEST_CODE_CITY_CHOOSE);
      }
    });
    mTVAddress.setMaxLines(1);
    mTVAddress.setTextSize(12);
  }

  /**
   * Before initAddressUI has created the view, this does nothing and does not store the mode
   * either.
   */
  private void setAddressUI(EnmAddressShowType type, String content) {
    if (null ==  mTVAddress) return;

    DebugLog.i("setAddressUI type: " + type + ", content: " + content);

    mAddressShowType = type;

    if (type != EnmAddressShowType.GONE) {
      mTVAddress.setSelected(true);
      mTVAddress.setTextColor(getResources().getColor(R.color.text_white));
      mTVAddress.setVisibility(View.VISIBLE);

      if (type == EnmAddressShowType.CITY) {
        mTVAddress.setText(buildCityShowContent(content));
      } else {
        mTVAddress.setText(content);
      }
    } else {
      mTVAddress.setVisibility(View.GONE);
    }
  }

  /**
   * With the limit of 6, an 8-character name keeps its first 6 characters followed by "..."; names
   * of 6 or fewer return unchanged, and null or empty values pass through.
   */
  private String buildCityShowContent(String content) {
    if (TextUtils.isEmpty(content)) return content;

    if (content.length() <= CITY_SHOW_MAX_LENGTH) {
      return content;
    }

    content = content.substring(0, CITY_SHOW_MAX_LENGTH) + "...";

    return content;
  }

  private boolean processSelectCity() {
    if (mAddressShowType != EnmAddressShowType.SELECT) {
      return false;
    }

    return false;
  }

  /**
   * Runs once, after app settings and only with a last city. If that city's place id lies inside
   * service cities, the first becomes the service city. Otherwise the fix is reverse-geocoded and
   * matched against all cities by place id, and with cities but no match the address stays as it
   * was. Every path redraws the ride area without moving the camera.
   */
  private void configAddress(LLYLatLng latLng) {
    final LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
    if (mAddressInited || latLng == null || !isInitAppSettings || lastCityInfo == null
        || TextUtils.isEmpty(lastCityInfo.getPlaceId())) {
      return;
    }
    mAddressInited = true;

    List<String> inWhichCities = BusinessScopeUtil.getInstance()
        .inWhichCitiesByPlaceId(lastCityInfo.getPlaceId());
    if (!ListUtil.isEmpty(inWhichCities)) {
      String placeId = ListUtil.getFirst(inWhichCities);
      String city = BusinessScopeUtil.getInstance().getCityName(placeId);
      setAddressUI(EnmAddressShowType.CITY, city);
      MainApplication.getApplication().setServiceCityInfo(
          new LocationInfo(city, placeId));
      refreshRideArea(false);
      return;
    }

    MapServicesClient.geocodeAddressFromLocationObservable(latLng)
        .subscribe(latLngAddress -> {
          List<String> allCities = BusinessScopeUtil.getInstance().allCities();
          if (!ListUtil.isEmpty(allCities)) {
            for (String cityPlaceId : allCities) {
              if (!TextUtils.isEmpty(cityPlaceId) &&
                  cityPlaceId.equalsIgnoreCase(latLngAddress.placeId)) {
                final String city = BusinessScopeUtil.getInstance().getCityName(cityPlaceId);
                setAddressUI(EnmAddressShowType.CITY, city);
                MainApplication.getApplication().setServiceCityInfo(
                    new LocationInfo(city, cityPlaceId)
                );
                break;
              }
            }
          } else {
            setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
          }
          refreshRideArea(false);
        }, throwable -> {
          setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
          refreshRideArea(false);
        });
  }

  /**
   * Shows the chosen city, closes the top view unless riding, removes all bike and station
   * markers, reloads the bike tab, and redraws the ride area, moving to it when asked.
   * mHasChangeCity makes the next refreshAdsDisplay reset the closed ad flags when there is no
   * order.
   */
  private void onChangeCity(boolean moveToArea) {
    mHasChangeCity = true;

    LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();
    String city = (cityInfo == null) ? "" : cityInfo.getCity();
    setAddressUI(EnmAddressShowType.CITY, city);

    if (!isBikeRiding()) {
      mTopUseBikeView.dismiss();
    }
    clearNearbyBikeMarkers();
    clearNearbyBikeStationMarkers();
    if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
      requestBikesAroundMapCenter();
    } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
      // refreshBikeStations with nulls stops the periodic station refresh rather than loading
      // stations.
      refreshBikeStations(null, null);
    }
    clearRideArea();
    refreshRideArea(moveToArea);
  }

  private void initAroundBike() {
    mTopUseBikeView.getTopViewAddressView().setAroundBikesClickListener(v -> {
      AroundBikesDialogFragment.instance(mAroundBikeList, MainActivity.this::onClickAroundBikeItem)
          .show(getSupportFragmentManager(), "AroundBikesDialogFragment");
    });
  }

  private void enableAroundBikeVisible(boolean visible, boolean anim) {
    mTopUseBikeView.getTopViewAddressView().setAroundBikesVisible(visible);
  }
  /**
   * Lists the other kind-2 bikes within aroundBikeDistance of the clicked bike, with their
   * distance to it and to the user, and shows the button only when at least one is found. It stays
   * hidden for non-Bluetooth bikes, pending orders, no nearby data and no fix.
   */
  private void checkAroundBike(Bike bike) {
    if (bike == null || bike.kind != 2) {
      enableAroundBikeVisible(false, false);
      return;
    }

    if (BikeManager.getInstance().getCurOrder() != null
        && BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending) {
      //预约的时候不显示
      enableAroundBikeVisible(false, false);
      return;
    }

    if (ListUtil.isEmpty(mBikes)) {
      //没车，也不显示
      enableAroundBikeVisible(false, false);
      return;
    }

    if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
      //没自己的定位，也不显示
      enableAroundBikeVisible(false, false);
      return;
    }

    if (mAroundBikeList == null) mAroundBikeList = new ArrayList<>();
    mAroundBikeList.clear();
    LLYLatLng srcLatLng = new LLYLatLng(bike.latitude, bike.longitude);
    for (Bike nearbyBike : mBikes) {
      if (nearbyBike == null || TextUtils.isEmpty(nearbyBike.code)) continue;
      if (nearbyBike.kind != 2) continue;
      if (nearbyBike.code.equals(bike.code)) continue;

      LLYLatLng destLatLng = new LLYLatLng(nearbyBike.latitude, nearbyBike.longitude);
      double distance = llyMapUtil.calculateLineDistance(srcLatLng, destLatLng);
      // With the default of 10.0, a bike 9.5 away is listed and one exactly 10 away is not.
      if (distance >= aroundBikeDistance) continue;

      double distanceToMe = llyMapUtil.calculateLineDistance(mMyLocationPoint.getLatLng(), destLatLng);
      mAroundBikeList.add(new AroundBikesDialogFragment.MyAroundBikeInfo(nearbyBike, distance, distanceToMe));
    }

    if (ListUtil.isEmpty(mAroundBikeList)) {
      //没车，也不显示
      enableAroundBikeVisible(false, false);
      return;
    }

    // highest battery first
    Collections.sort(mAroundBikeList, new Comparator<AroundBikesDialogFragment.MyAroundBikeInfo>() {
      @Override
      public int compare(AroundBikesDialogFragment.MyAroundBikeInfo lhs, AroundBikesDialogFragment.MyAroundBikeInfo rhs) {
        if (lhs == null || rhs == null) return 0;
        if (lhs.bike == null || rhs.bike == null) return 0;

        // rhs minus lhs puts higher values first: lhs 80 and rhs 55 give -25, so the bike with 80
        // comes before the one with 55.
        return rhs.bike.powerBattery - lhs.bike.powerBattery;
      }
    });
    enableAroundBikeVisible(true, false);
  }

    /**
     * Reposts itself every 5000 ms until its handler is cleared. It requests stations only in
     * follow mode, on the first run or after the fix has moved at least MIN_DISTANCE since the
     * last request; without a fix it waits.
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
            // For example, a 15 move since the last request waits, while 25 requests and becomes
            // the new reference point.
            if (lastRefreshLocation != null &&
                    llyMapUtil.calculateLineDistance(mMyLocationPoint.getLatLng(), lastRefreshLocation) < MIN_DISTANCE) {
                DebugLog.v("定位点移动距离小于" + MIN_DISTANCE + "米, 不刷新停车位...");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            if (followingMode == false) {
                DebugLog.i("非跟随模式，不刷新停车点");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);//在非跟随模式也继续检测
                return;
            } else {
                DebugLog.v("刷新停车位...");
            }
            lastRefreshLocation = mMyLocationPoint.getLatLng();
            // No listener is passed, and the result is applied only when riding or on the station
            // tab at response time.
            MainActivity.this.requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, null);
            mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    }

    /**
     * 点击附近车辆列表项，选中对应的单车Marker
     */
    private void onClickAroundBikeItem(View view) {
        // The item view's tag carries the bike info. The top view is closed first, then the nearby
        // marker with the same code is tapped in code, which plans a route to that bike and
        // reopens the top view.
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
            // Bikes are matched by their code, not by object identity.
            if (bike != null && !TextUtils.isEmpty(bike.code) && bike.code.equals(bikeInfo.bike.code)) {
                matchedMarker = bikeMarker;
                break;
            }
        }
        if (matchedMarker != null) {
            mAMapEventListener.onMarkerClick(matchedMarker);
        }
    }

    /**
     * These null checks cover the map and the fix that moveCameraToMyPoint relies on.
     */
    private void adjustedCenterPosition(boolean adjusted) {
        if (null == llyMap || null == mMyLocationPoint) {
            return;
        }
        moveCameraToMyPoint(mTopUseBikeView.getHeight(), adjusted);
    }

    @Override
    public void onItemClick(int position) {
    }

    /**
     * Routes all map callbacks. It remembers the last clicked bike, so a second tap on the same
     * bike does not plan the route again, and the last camera stop, to measure how far the camera
     * moved between stops.
     */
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
            // The ordered bike is checked separately because it is not in mBikeMarkers. Returning
            // true consumes taps on every known marker, so the map's default tap handling does not
            // run for them; unknown markers return false.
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

        /**
         * Tapping a station turns follow mode off, centres on the station at the default zoom and
         * replaces the info marker.
         */
        private void onBikeStationMarkerClicked(LLYMarker marker) {
            BikeStation bikeStation = (BikeStation) marker.getObject();
            followingMode = false;
            llyMap.animateCamera(new LLYLatLng(marker.getPosition().latitude, marker.getPosition().longitude), AppConstants.DEFAULT_MAP_ZOOM);
            hideStationInfoMarker();
            showStationInfoMarker(marker);
        }

        private void onBikeMarkerClicked(LLYMarker marker) {
            Bike clickedBike = (Bike) marker.getObject();
            // A repeat tap on the same nearby bike is ignored, while the ordered bike always plans
            // the route again.
            if (!marker.equals(mOrderedBikeMarker) && previousClickedBike != null
                    && previousClickedBike.code.equals(clickedBike.code)) {
                //点击的车辆同一辆车，不多次绘制路线规划
                return;
            }
            previousClickedBike = clickedBike;
            // The tapped bike's price is cached by code, so the route result can read the unit
            // price and interval for it.
            BikeManager.getInstance().setBikePrice(clickedBike.code, clickedBike.price);
            LLYLatLng bikeLocation = marker.getPosition();
            // The end point starts with an empty address, and onWalkRouteSearched fills it from
            // the route.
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

        /**
         * On error the route and the remembered bike are cleared, so the same bike can be tapped
         * again.
         */
        private void calculateWalkRoute(LLYLatLng start, LLYLatLng end) {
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

        /**
         * A null or step-less path clears the remembered bike and shows a toast. Otherwise it
         * draws the route and sets the drive info with the distance cut to an int and the duration
         * in whole minutes, so 754 s gives 12. It then stores the bike in BikeManager and opens
         * the top view.
         */
        private void onWalkRouteSearched(LLYWalkPath path) {
            MainActivity.this.dismisLoading();
            clearWalkRouteOverlay();
            if (path == null || ListUtil.isEmpty(path.steps)) {
                clearPreviousClickedBike();
                ToastUtil.showToast(getString(R.string.Auth_W6));
                return;
            }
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
                    .setDriveMessage(price,mileage, walkingTime / 60, billUnit);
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
            // Only the walk start marker is handled. The dropped point becomes the new start with
            // its geocoded address, and the route is planned again only when one is already drawn.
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
                if (mShouldEmptyFillColor) { //ignore the first time of changing level
                    emptyRideAreaFillColor();
                }
                // Arming here means the first zoom change after mShouldEmptyFillColor is reset
                // keeps the fill, and every later change clears it; the 1e-7 threshold ignores
                // float noise.
                mShouldEmptyFillColor = true;
            }
            mCurrentZoomLevel = cameraPosition.getZoom();
            double distance;
            if (lastCameraPosition == null) {
                // The first stop has no previous position, so 501 is used to exceed the 500
                // threshold and load once.
                distance = 300 + 201;
            } else {
                distance = llyMapUtil.calculateLineDistance(cameraPosition.getTarget(), lastCameraPosition.getTarget());
            }
            lastCameraPosition = cameraPosition;
            DebugLog.d("onCameraChangeFinish called, cameraPosition.target = " + cameraLocation
                    + ", moved distanceByBike " + distance + "m.");
            // While a bike is previewed without an order, reloads are deferred and marked dirty,
            // and closing the top view performs them.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                DebugLog.v("已有路线规划形成, 不刷新车辆");
                //记录车辆已经变化
                MainActivity.this.mIsNearbyBikeDataDirty = true;
                return;
            }

            if (MainActivity.this.isBikeRiding() && mMyLocationPoint != null) {
                if (actionByUser) {//只有滑动了地图，且有定位成功的情况下，才会自动取消跟随
                    DebugLog.i("------------>骑行中，滑动了地图");
                    followingMode = false;
                    // While riding, moving the map more than 500 from the previous stop loads
                    // stations there, without the spinner.
                    if (distance > 500) {
                        DebugLog.i("------------>骑行中，滑动了地图，并超过500m");
                        requestGetBikeStations(true, cameraLocation, false, null);
                    }
                } else {
                    DebugLog.i("------------>骑行中，没滑动地图");
                }
            }

            // Any order blocks the bike and station reload below and marks the bike data dirty.
            if (BikeManager.getInstance().getCurOrder() != null) {
                DebugLog.v("当前有订单, 不刷新车辆");
                mIsNearbyBikeDataDirty = true;
                return;
            }

            //判断距离差
            if (distance > 500) {
                DebugLog.i("**************** request nearby bikes:" + distance);
                // Nothing loads before the first fix, and a ride-area tap suppresses the bike
                // reload for its own camera move.
                if (mHasSuccessfulPosition) {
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

        /**
         * The ordered bike gets a freshly inflated photo window on each call. The location marker
         * reuses one out-of-area view. Every other marker returns null.
         */
        @Override
        public View getInfoWindow(LLYMarker marker) {
            //已预订车辆显示车辆照片；我的位置Marker显示超出骑行区域提示
            if (marker.equals(mOrderedBikeMarker)) {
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
            // isInstance is false for null, so a marker without a bike leaves photoUrl null.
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
            // An animation already running on the view is left as it is; otherwise a new animation
            // drawable becomes the background and starts.
            ImageView ivOutOfArea = (ImageView) infoWindowView.findViewById(R.id.ivOutOfArea);
            AnimationDrawable background = (AnimationDrawable) ivOutOfArea.getBackground();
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
            if (marker.equals(mOrderedBikeMarker) && Bike.class.isInstance(marker.getObject())) {
                BikeParkingPhotoActivity.launchFrom(getContext(), (Bike) marker.getObject());
            }
        }
    }
}
