/*
 * Pays the foregift of the amount given in the app settings with the method picked in the PayView.
 * The pay button starts disabled and is enabled by onSelectChanaged only while a method is chosen,
 * so pay always has one. A successful payment refreshes the user info and closes the page; a
 * refused one shows a dialog and leaves the page open to try again.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

/**
 * Pays the foregift (cash deposit) of the amount set in the app settings. The payment runs through
 * ApiClient.requestRecharge, as a balance top-up does, with the Foregift kind.
 */
public class CashDepositRechargeActivity extends BaseUiActivity implements PayView.OnPayItemSelectChanaged {
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, CashDepositRechargeActivity.class);
        context.startActivity(intent);
    }

    private PayView payview;
    private TextView btnBottom;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P0_2_2_W1);
        setContentView(R.layout.activity_cash_deposit_recharge);
        payview = findViewById(R.id.payview);
        btnBottom = findViewById(R.id.btn_bottom);
        ((TextView) findViewById(R.id.cash_deposit_amount)).setText(StringFormatHelper.getCurrencyNumber(getContext(),
                getString(R.string.P2_1_W3), NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().foregiftAmount)));
        // Enabled once a pay method is picked.
        btnBottom.setEnabled(false);
        // The activity is the PayView's listener, so every change of choice runs onSelectChanaged.
        payview.setOnPayItemSelectChanaged(this);
        btnBottom.setOnClickListener(v -> pay());
    }

    private void pay() {
        showLoadingDialog(getContext());
        double amount = AppSettings.getInstance().getAppSettings().foregiftAmount;
        // getMethod is not null here because the button that calls pay is enabled only while a
        // method is selected.
        ApiClient.requestRecharge(this, Deposit.newInstance(Deposit.Kind.Foregift, amount, payview.getMethod())).subscribe(response -> {
            dismisLoading();
            // success false means the payment was not completed; the dialog cannot be cancelled,
            // only closed with its OK button.
            if (response.success) {
                ToastUtil.showToast(getString(R.string.P2_1_1_3_Add_W2));
                // Refreshes the cached user info so pages drawn from it pick up the paid foregift.
                UserInfoRequester.refreshUserInfo();
                finish();
            } else {
                CommonDialog.show(getContext(), new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                        .setMessage(getString(R.string.P2_1_1_3_Add_W3)).setOkButton(R.string.P0_2_W11, null).build());
            }
        }, new ErrorCodeAction(getContext()) {
            @Override public void call(Throwable throwable) {
                super.call(throwable);
                dismisLoading();
            }
        });
    }

    @Override public void onSelectChanaged() {
        // Clearing the selection disables the button again, since getMethod then returns null.
        btnBottom.setEnabled(payview.getMethod() != null);
    }
}
