/*
 * Shows the settings menu and sends each entry to its own screen, while handling sign-out and
 * cache clearing here. Menu clicks arrive through bound handlers. The logout button and the appeal
 * row get listeners set by hand in onCreate. Clearing the cache starts CleanCacheService and then
 * reacts to CleanCache events delivered over EventBus, so the registration in onCreate and the
 * unregistration in onDestroy bracket that exchange. Signing out goes through a confirm dialog and
 * then LoginLibrary, and on success it wipes local user state and returns to MainActivity.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.event.CleanCache;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.service.CleanCacheService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.AgreementSPUtil;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.WelcomeAdsUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import rx.functions.Action1;

public class SettingsActivity extends BaseUiActivity {
    @BindView(R.id.personal_info)
    TextView tvPersonalInfo;
    @BindView(R.id.feedback)
    TextView tvFeedback;
    @BindView(R.id.clear_cache)
    TextView tvClearCache;
    @BindView(R.id.about)
    TextView tvAbout;
    @BindView(R.id.btn_logout)
    TextView btnLogout;

    public static void launchFrom(final Context context) {
        final Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen so that a CleanCache event posted while it lives reaches
        // onEventMainThread. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        getNavigationBar().setTitleText(R.string.P2_8_W1);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because binding looks the annotated ids up in the content
        // view.
        ButterKnife.bind(this);
        tvPersonalInfo.setText(R.string.P2_8_W2);
        tvFeedback.setText(R.string.P2_8_W3);
        tvClearCache.setText(R.string.P2_8_W4);
        tvAbout.setText(R.string.P2_8_W5);
        findViewById(R.id.appeal).setOnClickListener(v -> SettingsAppealActivity.launchFrom(getContext()));

        // This listener is set by hand rather than through a binding, so the sign-out request only
        // runs after the user confirms in the OK/Cancel dialog.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DialogUtil.showDialogOkCancel(getContext(), getString(R.string.P2_8_W9),
                        getResources().getString(R.string.P2_8_W10),
                        getResources().getString(R.string.P2_8_W11), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestSignedOut();
                            }
                        });
            }
        });

        // Runs once at creation. The button state is not recomputed if the sign-in or order status
        // changes while this screen stays open.
        refreshSignOutButtonStatus();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Visibility follows sign-in state, and enablement follows the current order. For example, a
     * signed-in user whose current order is Confirmed sees the button but cannot press it, and it
     * shows the P2_8_W8 text instead of P2_8_W7.
     */
    private void refreshSignOutButtonStatus() {
        btnLogout.setVisibility(
                LoginLibrary.getInstance().isUserSignedIn() ? View.VISIBLE : View.GONE);
        if (BikeManager.getInstance().getCurOrder() != null && OrderStatus.Confirmed.equals(
                BikeManager.getInstance().getCurOrder().status)) {
            btnLogout.setEnabled(false);
            btnLogout.setText(R.string.P2_8_W8);
        } else {
            btnLogout.setEnabled(true);
            btnLogout.setText(R.string.P2_8_W7);
        }
    }

    @OnClick(R.id.personal_info)
    public void onClickPersonalInfo(View v) {
        // 如果未登录走登录页面
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            PersonalInfoActivity.launchFrom(getContext());
        }
    }

    @OnClick(R.id.feedback)
    public void onClickFeedback(View v) {
        SettingsFeedbackActivity.launchFrom(getContext());
    }

    @OnClick(R.id.clear_cache)
    public void onClickClearCache(View v) {
        CleanCacheService.startActionCache(this);
    }

    @OnClick(R.id.about)
    public void onClickAbout(View v) {
        AboutActivity.launchFrom(getContext());
    }

    /**
     * EventBus calls this on the main thread for each posted CleanCache event. Besides the toast,
     * it clears the icon download records, resets the welcome ads state and empties Fresco's disk
     * caches.
     */
    public void onEventMainThread(CleanCache cleanCache){
        ToastUtil.showToast(cleanCache.getFormatMessage(getContext(), getString(R.string.P2_8_W6)));
        BikeIconManager.getIns().clearDownloadRecords();
        WelcomeAdsUtil.getIns().reset();
        Fresco.getImagePipeline().clearDiskCaches();
    }

    @Deprecated
    private void requestOngoingOrder(long orderId) {
        showLoadingDialog(getContext());
        Order order = new Order();
        order.orderId = String.valueOf(orderId);
        ApiClient.requestGetOrder(getContext().toString(), order).subscribe(
                new Action1<GetOrderResponse>() {
                    @Override
                    public void call(GetOrderResponse getOrderResponse) {
                        dismisLoading();
                        com.renladex.bike.model.response.Order.Item item = ListUtil.getFirst(getOrderResponse.data.items);
                        if (item != null && OrderStatus.Confirmed.equals(item.status)) {
                            btnLogout.setEnabled(false);
                            btnLogout.setText(R.string.P2_8_W8);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismisLoading();
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }

    private void requestSignedOut() {
        // The loading dialog is dismissed in each of the three callback paths, so every outcome
        // leaves the screen usable.
        showLoadingDialog(getContext());
        LoginLibrary.getInstance().requestSignedOut(new SignOutCallback() {
            @Override
            public void onSignOutSuccess(Map<String, String> headers, SignOutResponse response) {
                dismisLoading();
                // Hidden at once so the button cannot be pressed again while MainActivity is being
                // brought forward.
                btnLogout.setVisibility(View.GONE);

                goMainActivity();

                // Local sign-out state is cleared after navigation starts. This resets the
                // in-memory user info and the SnappyDB cached copy, and sets the agreement flag to
                // false. UserInfoUpdatedEvent is then posted to subscribers.
                MainApplication.getApplication().setUserInfo(null);
                SnappyDBUtil.clearCachedUserInfo();
                UserInfoUpdatedEvent event = new UserInfoUpdatedEvent();
                AgreementSPUtil.saveData(getContext(), AgreementSPUtil.AGREE_OR_DISAGREE_KEY, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onSignOutFailure(int statusCode, String errMsg) {
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, errMsg);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers,
                    final Throwable throwable, String responseBody) {
                // A network-level failure, distinct from an API rejection, so it goes through the
                // network failure toast instead.
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }

            private void goMainActivity() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                // With CLEAR_TOP, if MainActivity already sits in the task, the activities stacked
                // above it are closed, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
