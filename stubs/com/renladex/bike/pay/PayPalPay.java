// Stand-in for the PayPal payment flow (billing): no payment can be made here, so every payment
// ends unpaid, as when the user leaves the PayPal approval page without paying.
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.model.request.Deposit;
import com.bratarel.loginlib.util.DebugLog;

import rx.Observable;

public class PayPalPay {

    /**
     * Emits one Alipay.PayResult for the approval described by orderInfo (the server's instruction
     * string) and the kind of payment, then completes. Here it is always unpaid, the answer of a
     * PayPal page closed without paying.
     */
    public static Observable<Alipay.PayResult> createObservable(@NonNull final Activity activity, final String orderInfo, final Deposit.Kind kindType) {
        return Observable.fromCallable(() -> {
            DebugLog.i("PayPal stand-in: " + kindType + " not paid: " + orderInfo);
            return new Alipay.PayResult(new PayPalEvent(false));
        });
    }
}
