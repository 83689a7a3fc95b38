package com.renladex.bike.ui;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;
import com.bratarel.loginlib.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;

import static com.renladex.bike.api.renum.OrderStatus.Cancelled;
import static com.renladex.bike.api.renum.OrderStatus.Completed;
import static com.renladex.bike.api.renum.OrderStatus.Confirmed;
import static com.renladex.bike.api.renum.OrderStatus.Pending;
import static com.renladex.bike.rx.ErrorCodeAction.WorkType.PERFECT_INFO;
import static com.renladex.bike.rx.ErrorCodeAction.WorkType.USEBIKE;
import static com.renladex.bike.rx.ErrorCodeAction.WorkableType.GOODHEALTH;

/**
 * Home map screen. Each refresh rebuilds the drawer, the top map button, the markers and the
 * unlock button interceptors from the current user and order state.
 */
public class MainActivity extends BaseActivity
        implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    @BindView(R.id.avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.rl_btn_map_top)
    RelativeLayout rlBtnMapTop;
    @BindView(R.id.view_switcher_btn_map_top)
    ViewSwitcher viewSwitcherBtnMapTop;
    @BindView(R.id.btn_map_top)
    TextView btnMapTop;
    @BindView(R.id.btn_map_top_hang_tag)
    ImageView btnMapTopHangTag;
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;

    private LockButtonControllerImpl mLockButtonController;
    private MapViewController mMapViewController;
    private HomMapMenuPopView mMenuPopView;
    private TextView myLiandou;
    private TextView searchView;
    /**
     * Kept in step with rlBtnMapTop for the bike tab. Every place that hides or shows the button
     * sets this too.
     */
    private boolean btnMapTopVisibleWhenAtBike = false;
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    enum EnmAddressShowType {
        GONE, SELECT, CITY
    }

    enum EnmTopCheckType {
        ENM_BIKE, ENM_STATION
    }

    private TextView tvSeasonTick, tvSeasonCountDown;

    private ViewGroup userStatusContainer;
    @BindView(R.id.map_refresh_container)
    ViewGroup mapRefreshContainer;

    @SuppressLint("SetTextI18n")
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        // Reset first, so the early returns below leave the signed-out drawer and the sign-in
        // interceptor in place.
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
        // A signed-in user with info hides the login prompt and intro text that resetDrawer made
        // visible.
        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.GONE);
        TextView nickNameTv = (TextView) leftDrawer.findViewById(R.id.tv_nickname);
        nickNameTv.setVisibility(View.VISIBLE);
        nickNameTv.setText(userInfo.getNickName());

        // 默认隐藏
        rlBtnMapTop.setVisibility(View.GONE);
        btnMapTopVisibleWhenAtBike = false;

        ErrorCodeAction.WorkableType pwdType = ErrorCodeAction.preconditionAccount(this, userInfo, false, USEBIKE);

        // A frozen deposit shows no top button. rlBtnMapTop stays GONE and only the unlock help
        // tag changes.
        if (pwdType == ErrorCodeAction.WorkableType.FROZENFOREGIFT) {
            viewSwitcherBtnMapTop.setDisplayedChild(0);
            btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
            btnMapTopHangTag.setOnClickListener(
                    view -> HelpViewPagerDialogFragment
                            .newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES)
                            .show(getSupportFragmentManager(), null));
        } else if (pwdType == ErrorCodeAction.WorkableType.PAYFOREGIFT) { // 需要缴纳押金
            // 设置按钮，缴纳押金
            viewSwitcherBtnMapTop.setDisplayedChild(1);
            // The top button shows only while the bike tab is selected. btnMapTopVisibleWhenAtBike
            // records that it should show again when that tab returns.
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
        } else if (pwdType == ErrorCodeAction.WorkableType.GOODHEALTH) { // 没问题，健康条件符合 健康
            viewSwitcherBtnMapTop.setDisplayedChild(0);
            btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
            btnMapTopHangTag.setOnClickListener(
                    view -> HelpViewPagerDialogFragment
                            .newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES)
                            .show(getSupportFragmentManager(), null));
            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null);
            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
        } else if (pwdType == ErrorCodeAction.WorkableType.RECHARGEDEPOSIT) { // 需要充值余额才能租赁自行车
            // 设置按钮，充值
            viewSwitcherBtnMapTop.setDisplayedChild(1);
            // Same rule as the deposit branch. Visible only on the bike tab, and the flag is set
            // either way.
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

        double availableAmount = userInfo.depositAccount.availableAmount;
        // The balance text is the currency's customFormatting text, one space, then the amount
        // from doubleRemovedTrailZero.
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

        // State 3 is the same state used when no bike is selected or when an order has no bike.
        mLockButtonController.setState(3);
        // 未登录时点击开锁先去登录
        InterceptOnClickListener.Interceptor interceptor = v -> {
            LoginLibrary.getInstance().goSignIn();
            return true;
        };
        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
    }

    private LLYBikeMarker mOrderedBikeMarker;
    private LLYMarker mWalkStartMarker;

    private boolean mNearbyBikeVisible = true;// 标记附近小黄车点是否可见
    private boolean mIsNearbyBikeDataDirty;// 标记附近小黄车数据是否过期
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();
    private AMapEventListener mAMapEventListener = new AMapEventListener();

    private void refreshOrderAndBikeDisplay(@Nullable Order.Item order, @Nullable Bike bike) {
        // Visibility table. With no order, nearby bikes, the refresh button and a draggable start
        // marker show, and the temp marker shows only if a bike is given. Pending hides nearby
        // bikes and refresh, shows the ordered marker, and pins the start marker. Confirmed hides
        // all of these. The money-incorrect button shows only for Confirmed with bike kind 1.
        boolean nearbyBikeVisible = order == null || Cancelled.equals(order.status) || Completed.equals(order.status);
        boolean locateMarkerVisible = order != null && Pending.equals(order.status);
        boolean locTempMarkerVisible = order == null ? bike != null : Pending.equals(order.status);
        boolean startLocMarkerVisible = order == null || !Confirmed.equals(order.status);
        boolean startLocMarkDraggable = order == null || !Confirmed.equals(order.status) && !Pending.equals(order.status);
        boolean refreshBtnVisible = order == null || !Pending.equals(order.status) && !Confirmed.equals(order.status);
        boolean menuMoneyIncorrectBtnVisible = order != null && Confirmed.equals(order.status) && bike != null && 1 == bike.kind;

        // 更新附近小黄车点可见
        mNearbyBikeVisible = nearbyBikeVisible;
        for (LLYBikeMarker bm : mBikeMarkers) {
            bm.setVisible(mNearbyBikeVisible);
        }
        // Bikes are fetched again only when they are shown and the data is stale. The request goes
        // out both here and through the map controller.
        if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }

        // 更新已租车辆icon可见
        if (bike != null) {
            // mOrderedBikeMarker is used right after this call without a null check, so the call
            // must leave it set. The else branch below does check for null.
            configOrderedBikeMarker(bike); // 已租小黄车
            mOrderedBikeMarker.setVisible(locateMarkerVisible);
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
                // This replays a marker click on the ordered bike, so it gets the same handling as
                // a user tap. The walk route was cleared just before.
                mAMapEventListener.onMarkerClick(mOrderedBikeMarker); // OrderedBikeMarker
            }
        }

        // 更新黑色行人marker可见
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setVisible(startLocMarkerVisible);
            mWalkStartMarker.setDraggable(startLocMarkDraggable);
        }

        // INVISIBLE keeps the button's layout space, so nearby views do not shift when it hides.
        mapRefreshContainer.setVisibility(refreshBtnVisible ? View.VISIBLE : View.INVISIBLE);

        if (menuMoneyIncorrectBtnVisible) {
            mMenuPopView.showMoneyIncorrectButton();
        } else {
            mMenuPopView.hideMoneyIncorrectButton();
        }
    }

    /**
     * While true, a riding QR bike shows state 4 instead of the temp-parking and return buttons.
     */
    private boolean mInLockSucceedCountDowning;

    private void setUnlockButtonVisibilityByState() {
        setUnlockButtonVisibilityByState(BikeManager.getInstance().getCurOrder(),
                BikeManager.getInstance().getCurBike());
    }

    /**
     * There are three cases. With no order, the state follows the selected bike and the click
     * interceptors check the account. With an order but no bike, the state is 3. With both, the
     * state follows the order status and bike kind.
     */
    private void setUnlockButtonVisibilityByState(Order.Item curOrder, Bike curBike) {
        if (curOrder == null) {
            if (searchView != null) // 搜索样式文本可见
                searchView.setVisibility(View.VISIBLE);
            if (curBike != null) {
                // Kind 2 is the QR bike. Any other kind takes state 1, and no bike at all takes
                // state 3.
                boolean useQRBtn = 2 == curBike.kind; // 是否是二维码单车
                mLockButtonController.setState(useQRBtn ? 2 : 1);
            } else {
                mLockButtonController.setState(3);
            }
            // 拦截开锁按钮点击, 先检查账户状态
            if (AppSettings.getInstance().getAppSettings().isRegisterIdentity) {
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
        if (curBike == null) {
            mLockButtonController.setState(3);
            processTabContentUI();
            return;
        }

        if (searchView != null) // 搜索样式文本隐藏
            searchView.setVisibility(View.GONE);

        // 判断车辆类型( 是否是二维码单车 )
        boolean useQRBtn = 2 == curBike.kind;

        // 正在行程中
        if (Confirmed.equals(curOrder.status)) {
            // Track upload stops during temporary parking. Otherwise it restarts with the order's
            // bike code.
            if (BikeManager.getInstance().isBikeTempParking(curBike.code)) {
                MapLocationService.stopUploadTrack(getContext());
            } else {
                MapLocationService.startUploadTrack(getContext(), curOrder.bikeCode);
            }

            // For a QR bike in a riding order, the same two unlock listeners are remapped for each
            // sub-state. Every interceptor returns true, so the default unlock handling never runs
            // while these are set.
            if (useQRBtn) {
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
                // For a non-QR bike in a riding order, only the state changes. The interceptors
                // set earlier stay in place.
                mLockButtonController.setState(0);
            }
        } else {
            // An order that exists but is not riding, such as Pending, shows the unlock state for
            // the bike kind and stops track upload.
            mLockButtonController.setState(useQRBtn ? 2 : 1);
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
                        // On any failure the button goes back to state 4, the same state used
                        // during the lock-succeeded countdown.
                        mLockButtonController.setState(4);
                        // A client-side failure shows a dialog that cannot be cancelled and only
                        // offers OK.
                        if (throwable instanceof ClientThrowable) { // 网络有问题
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false)
                                    .setTitle(getString(R.string.P1_2_3_W12))
                                    .setMessage(getString(R.string.P1_2_3_W13))
                                    .setOkButton(getString(R.string.P1_0_3_W36), null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        } else if (throwable instanceof ServiceThrowable) {
                            int code = ((ServiceThrowable) throwable).getCode();
                            // Only service code 4701 opens the force-lock and retry dialog. Every
                            // other service error just toasts its message.
                            if (4701 == code) {
                                CommonDialog.Params params =
                                        CommonDialog.paramsBuilder(getContext()).setCancelable(true).setShowClose(true)
                                                .setTitle(getString(R.string.P1_15_W13))
                                                .setMessage(throwable.getMessage())
                                                .setCancelButton(R.string.P1_15_W15, new View.OnClickListener() {// 强制锁车
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Force lock re-enters this method with isForce
                                                        // true. Each pass shows the loading dialog and sets
                                                        // state 6 again.
                                                        lockBluetoothBike(curOrder, curBike, true);
                                                    }
                                                }).setOkButton(getString(R.string.P1_15_W16), new View.OnClickListener() {// 重试
                                            @Override
                                            public void onClick(View v) {
                                                // Retry goes ahead at once when Wi-Fi is enabled.
                                                // Otherwise the help dialog opens first, and its
                                                // button runs the same non-forced retry.
                                                if (NetworkUtil.isWifiEnabled(getContext())) {
                                                    ToastUtil.showToast(R.string.P1_15_W18);
                                                    lockBluetoothBike(curOrder, curBike, false);
                                                } else {
                                                    HelpLockBtAfterOpenWifiDialogFragment.showDialog1(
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
     * Signed-out users go to sign-in instead. The bike_code extra is null and show_can_billing is
     * false unless there is an order in Confirmed status.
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
            bikeCode = BikeManager.getInstance().getCurBike().code;
            showCanBilling = true;
        }
        Intent intent = new Intent(getContext(), ReportFailureActivity.class);
        intent.putExtra("bike_code", bikeCode);
        intent.putExtra("show_can_billing", showCanBilling);
        startActivity(intent);
    }
}
