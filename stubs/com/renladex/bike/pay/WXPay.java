// Stand-in for the WeChat Pay SDK (billing): no payment can be made here, so every payment ends
// unpaid, as when the user cancels in WeChat.
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.bratarel.loginlib.util.DebugLog;

import rx.Observable;

public class WXPay {

    /**
     * WeChat's errCode for a paid order.
     */
    public static final int ERR_OK = 0;
    /**
     * WeChat's errCode for a payment the user cancelled.
     */
    public static final int ERR_USER_CANCEL = -2;

    /**
     * Emits one Alipay.PayResult for the order described by orderInfo (the server's instruction
     * string), then completes. Here it is always unpaid (errCode -2).
     */
    public static Observable<Alipay.PayResult> createObservable(@NonNull final Activity activity, final String orderInfo) {
        return Observable.fromCallable(() -> {
            // What WeChat answers when the user cancels the payment.
            int errCode = ERR_USER_CANCEL;
            DebugLog.i("WeChat Pay stand-in: order not paid: " + orderInfo);
            return new Alipay.PayResult(errCode == ERR_OK,
                    "Payment not completed (WeChat errCode " + errCode + ")");
        });
    }
}
