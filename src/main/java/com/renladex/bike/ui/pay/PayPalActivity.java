package com.renladex.bike.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renladex.bike.common.AppConstants;
import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.event.SDKEventBus;

/**
 * The web payment page (PayPal, Redsys). BaseWebViewClient closes it on the payment result page
 * after setting AppConstants.PAY_STATUS; closing it reports that status as a PayPalEvent on
 * SDKEventBus. Leaving before the result page reports an unpaid payment.
 */
public class PayPalActivity extends WebViewActivity {
    public static void launchFrom(Activity activity, WebViewIntentExtras extras) {
        Intent intent = new Intent(activity, PayPalActivity.class);
        intent.putExtra(EXTRA_WEB, extras);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        AppConstants.PAY_STATUS = false;
        super.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        SDKEventBus.getDefault().post(new PayPalEvent(AppConstants.PAY_STATUS));
    }
}
