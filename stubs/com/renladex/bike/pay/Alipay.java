// Stand-in for the Alipay payment SDK (billing): no payment can be made here, so every payment
// ends unpaid, as when the user leaves the Alipay cashier without paying.
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.renladex.bike.event.PayPalEvent;
import com.bratarel.loginlib.util.DebugLog;

import rx.Observable;

public class Alipay {

    /**
     * Alipay's code for a payment the user left without paying.
     */
    public static final String RESULT_STATUS_CANCELLED = "6001";
    /**
     * Alipay's code for a paid order.
     */
    public static final String RESULT_STATUS_SUCCESS = "9000";

    /**
     * The outcome of one payment, whichever vendor took it.
     */
    public static class PayResult {
        public final boolean isPaySuccess;
        private final String result;

        public PayResult(boolean isPaySuccess, String result) {
            this.isPaySuccess = isPaySuccess;
            this.result = result;
        }

        /**
         * From the web payment page's answer (PayPal, Redsys).
         */
        public PayResult(PayPalEvent event) {
            this(event.success, event.success ? "Payment done" : "Payment not completed");
        }

        /**
         * The text that tells the user the outcome.
         */
        public String getResult() {
            return result;
        }
    }

    /**
     * Emits one PayResult for the order described by orderInfo (the server's instruction string),
     * then completes. Here it is always unpaid (status 6001).
     */
    public static Observable<PayResult> createObservable(@NonNull final Activity activity, final String orderInfo) {
        return Observable.fromCallable(() -> {
            // What the cashier answers when the user leaves it without paying.
            String resultStatus = RESULT_STATUS_CANCELLED;
            DebugLog.i("Alipay stand-in: order not paid: " + orderInfo);
            return new PayResult(RESULT_STATUS_SUCCESS.equals(resultStatus),
                    "Payment not completed (Alipay status " + resultStatus + ")");
        });
    }
}
