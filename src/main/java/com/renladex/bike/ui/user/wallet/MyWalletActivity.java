/*
 * Shows the wallet: the balance, the foregift amount and their locked or refunding states, with
 * buttons that lead to the top-up, foregift payment or refund screens. onCreate draws the cached
 * user info at once, then asks for a refresh, and each UserInfoUpdatedEvent redraws the screen.
 * refreshUserInfoDisplay always starts with reset, so states from earlier data don't linger. The
 * click handlers set in reset run ErrorCodeAction.preconditionAccount before opening another
 * screen. Locked accounts swap in handlers that offer to call customer service.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

/**
 * 2.1 我的钱包
 */
public class MyWalletActivity extends UserInfoBaseActivity {
    /**
     * Starts the wallet screen from any Context with no extras.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.negative_amount_tip) TextView negative_amount_tip;
    @BindView(R.id.liandou_amount) TextView tvLiandouAmount;
    @BindView(R.id.btn_liandou_recharge) TextView btnLiandouRecharge;
    @BindView(R.id.cash_foregift_right_icon) ImageView ivCashForegift;
    @BindView(R.id.cash_deposit) TextView tvCashDeposit;
    @BindView(R.id.btn_cash_foregift) TextView btnCashForegift;
    @BindView(R.id.cash_deposit_right_icon) ImageView ivCashDeposit;
    @BindView(R.id.btn_cash_deposit) TextView btnCashDeposit;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_1_W1);
        // The right-hand navigation item opens the account details screen.
        getNavigationBar().addRightView(getString(R.string.P2_1_W2), new View.OnClickListener() {
            @Override public void onClick(View v) {
                AccountDetailsActivity.launchFrom(v.getContext());
            }
        });
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        // Draws the cached user info first, then requests fresh info; onEvent redraws when a
        // UserInfoUpdatedEvent arrives.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());

        UserInfoRequester.refreshUserInfo();
    }

    @Override public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    /**
     * Restores zero amounts, the visible foregift row and icon, the hidden negative-balance tip
     * and locked-balance views, and the default click handlers. refreshUserInfoDisplay may change
     * any of these, so without this those states would persist after the account changes.
     */
    private void reset() {
        // The balance reads 0 until refreshUserInfoDisplay supplies real amounts, and stays 0 when
        // the user info or an account is null.
        tvLiandouAmount.setText(GoBikeHtml.fromHtml(getContext(), StringFormatHelper.getCostMoneyText(getContext(),
                getContext().getString(R.string.P2_1_8), "0")));
        negative_amount_tip.setVisibility(View.INVISIBLE);
        ivCashDeposit.setVisibility(View.GONE);
        btnCashDeposit.setVisibility(View.GONE);
        findViewById(R.id.cash_foregift_container).setVisibility(View.VISIBLE);
        tvCashDeposit.setText(StringFormatHelper.getCurrencyNumber(getContext(), getString(R.string.P2_1_W3), "0"));
        btnCashForegift.setVisibility(View.VISIBLE);
        ivCashForegift.setVisibility(View.VISIBLE);
        ivCashForegift.setImageResource(R.drawable.yellow_arrow_no_padding);
        // Clears the call-service listener that a locked foregift state leaves on the icon.
        ivCashForegift.setOnClickListener(null);
        btnLiandouRecharge.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                rechargeDeposit();
            }
        });
        btnCashForegift.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                rechargeForegift();
            }
        });
    }

    private void rechargeDeposit() {
        // Opens the top-up screen only when the account check returns GOODHEALTH; any other result
        // opens nothing here.
        if (ErrorCodeAction.preconditionAccount(this, MainApplication.getApplication().getUserInfo(), true,
                ErrorCodeAction.WorkType.RECHARGEDEPOSIT) == ErrorCodeAction.WorkableType.GOODHEALTH) {
            LiandouRechargeActivity.launchFrom(getContext());
        }
    }


    private void rechargeForegift() {
        // While BikeManager holds a current order, foregift actions are refused with a toast.
        if (BikeManager.getInstance().getCurOrder() != null) {
            ToastUtil.showToast(getString(R.string.P2_1_4_W14));
            return;
        }
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();

        ErrorCodeAction.WorkableType type = ErrorCodeAction.preconditionAccount(this, userInfo, true,
                ErrorCodeAction.WorkType.RECHARGEFOREGIFT);

        if (type == ErrorCodeAction.WorkableType.GOODHEALTH) {
            // Example: a balance of -5 and a foregift of 3 give -2, so a dialog offers a top-up
            // instead of a refund. A balance of 0 and a foregift of 3 give 3 and open the refund
            // screen.
            double combinedBalance = userInfo.depositAccount.availableAmount + userInfo.foregiftAccount.availableAmount;
            if(combinedBalance < 0 ){
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setCancelable(false)
                        .setTitle(R.string.P2_1_W18).setMessage(R.string.P2_1_W19)
                        .setCancelButton(R.string.P1_0_3_W36, null)
                        .setOkButton(R.string.P2_1_W21, view -> {
                            //充值连斗
                            LiandouRechargeActivity.launchFrom( getContext());
                        }).build();
                CommonDialog.show(getContext(), params);
            }else {
                startActivity(new Intent(getContext(), CashDepositRefundActivity.class));
            }
        } else if (type == ErrorCodeAction.WorkableType.PAYFOREGIFT) {
            // PAYFOREGIFT opens the foregift payment screen; other results do nothing here.
            CashDepositRechargeActivity.launchFrom(getContext());
        }
    }

    private void refreshUserInfoDisplay(UserInfo userInfo) {
        reset();
        // Missing user info, or a missing account, leaves the reset state in place.
        if (userInfo == null || userInfo.depositAccount == null || userInfo.foregiftAccount == null) return;
        // A locked balance swaps in a help icon and button that offer to call customer service;
        // the negative-balance tip stays hidden even if the balance is below zero.
        if(userInfo.depositAccount.isLocked){//余额被锁
            negative_amount_tip.setVisibility(View.INVISIBLE);
            ivCashDeposit.setVisibility(View.VISIBLE);
            ivCashDeposit.setImageResource(R.drawable.cash_deposit_locked_help);
            btnCashDeposit.setVisibility(View.VISIBLE);
            btnCashDeposit.setText(R.string.P2_1_W6);
            View.OnClickListener callServiceListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    DialogUtil.showDialogOkCancel(getContext(), MyWalletActivity.this.getString(R.string.P2_1_Add_W3),
                            getString(R.string.P2_1_W16), getString(R.string.P1_0_3_W36), true,
                            okView -> Util.callServiceTel(getContext()), null);
                }
            };
            btnCashDeposit.setOnClickListener(callServiceListener);
            ivCashDeposit.setOnClickListener(callServiceListener);
        }else{
            // Only an unlocked negative balance shows the tip, e.g. an availableAmount of -2.5.
            if(userInfo.depositAccount.availableAmount < 0){
                negative_amount_tip.setText(R.string.P2_1_Add_W1);
                negative_amount_tip.setVisibility(View.VISIBLE);
            }
        }
        double deposit = userInfo.depositAccount.availableAmount;
        double foregift = userInfo.foregiftAccount.availableAmount;
        // The balance text uses NumericUtil.doubleRemovedTrailZero. The foregift text below uses
        // String.valueOf and is updated only when a currency is configured; otherwise it keeps the
        // 0 from reset.
        String deposit_text = NumericUtil.doubleRemovedTrailZero(deposit);
        tvLiandouAmount.setText(GoBikeHtml.fromHtml(getContext(), StringFormatHelper.getCostMoneyText(getContext(),
                getContext().getString(R.string.P2_1_8), deposit_text)));

        // 币种可能为空
        if(AppSettings.getInstance().getAppSettings().getCurrency()!=null)
            tvCashDeposit.setText(StringFormatHelper.getCurrencyNumber(getContext(), getString(R.string.P2_1_W3), String.valueOf(userInfo.foregiftAccount.availableAmount)));
        // Only the first matching state applies: refunding, then locked, then no foregift (<= 0),
        // then a positive foregift. A locked account that is also refunding shows the refunding
        // text, with no click action and no icon.
        if (UserInfo.ForegiftRefundStatus.Refunding.equals(userInfo.foregiftRefundStatus)) {
            btnCashForegift.setText(R.string.P2_1_Add_W2);
            btnCashForegift.setOnClickListener(null);
            ivCashForegift.setVisibility(View.GONE);
        } else if (userInfo.foregiftAccount.isLocked) {
            // For a locked foregift the arrow becomes a help icon, and both the icon and the
            // button offer to call customer service.
            btnCashForegift.setText(R.string.P2_1_W6);
            ivCashForegift.setImageResource(R.drawable.cash_deposit_locked_help);
            View.OnClickListener callServiceListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    DialogUtil.showDialogOkCancel(getContext(), MyWalletActivity.this.getString(R.string.P2_1_W15),
                            getString(R.string.P2_1_W16), getString(R.string.P1_0_3_W36), true,
                            okView -> Util.callServiceTel(getContext()), null);
                }
            };
            ivCashForegift.setOnClickListener(callServiceListener);
            btnCashForegift.setOnClickListener(callServiceListener);
        } else if(foregift <= 0 ){
            btnCashForegift.setText(R.string.P2_1_W4);
        }else {
            btnCashForegift.setText(R.string.P2_1_W5);
        }

        // The foregift row is hidden only when no foregift is held, the user has isFreeForegift
        // set and the account isn't locked. For example, an availableAmount of 0 with
        // isFreeForegift true hides it.
        if (userInfo.foregiftAccount.availableAmount <= 0 && userInfo.isFreeForegift  && !userInfo.foregiftAccount.isLocked ) {
            findViewById(R.id.cash_foregift_container).setVisibility(View.GONE);
        }
    }
}
