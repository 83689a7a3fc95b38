/*
 * Asks for the refund of the foregift's available amount, read from the cached user info. The page
 * shows that amount and sends the same value when the button is pressed. On success it shows the
 * server's message, refreshes the user info and closes; on failure the error handling runs and the
 * page stays open.
 */
package com.renladex.bike.ui.user.wallet;

import android.os.Bundle;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.bratarel.loginlib.util.ToastUtil;

/**
 * Asks for the refund of the whole foregift (cash deposit). MyWalletActivity opens it only when
 * the account may be refunded.
 */
public class CashDepositRefundActivity extends BaseUiActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.wallet_refund_title);
        setContentView(R.layout.activity_cash_deposit_refund);
        // Read once; the cached user info and its foregiftAccount must not be null here, and both
        // the shown amount and the requested amount come from this snapshot.
        final UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        ((TextView) findViewById(R.id.cash_deposit_amount)).setText(StringFormatHelper.getCurrencyNumber(getContext(),
                getString(R.string.P2_1_W3), NumericUtil.doubleRemovedTrailZero(userInfo.foregiftAccount.availableAmount)));
        // The amount is not reread when the button is pressed, so a refresh that arrives meanwhile
        // does not change it.
        findViewById(R.id.btn_bottom).setOnClickListener(v -> requestRefund(userInfo.foregiftAccount.availableAmount));
    }

    private void requestRefund(double amount) {
        Refund refund = new Refund();
        refund.kind = Deposit.Kind.Foregift;
        refund.amount = amount;
        showLoadingDialog(getContext());
        ApiClient.requestPostRefund(getContext().toString(), refund).subscribe(response -> {
            dismisLoading();
            // The toast text comes from the server response, not from a string resource.
            ToastUtil.showToast(response.message);
            // The wallet shows the refunding state once the user info comes back.
            UserInfoRequester.refreshUserInfo();
            finish();
        }, new ErrorCodeAction(getContext()) {
            @Override public void call(Throwable throwable) {
                super.call(throwable);
                dismisLoading();
            }
        });
    }
}
