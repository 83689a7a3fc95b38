/*
 * Turns an order string into an Observable that opens a web payment screen and emits one pay
 * result when a PayPalEvent arrives on SDKEventBus. At subscription, the order string is parsed as
 * JSON into RedsysInfo, the subscriber is registered on the bus, and PayPalActivity is launched
 * with the parsed URL and form data. The event handler wraps the event in a PayResult, emits it,
 * completes the stream and unregisters itself. The handler is registered before the payment screen
 * is launched.
 */
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.R;
import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.model.RedsysInfo;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.google.gson.Gson;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public class RedsysPay {

    /**
     * Holds the raw order string; despite the field name, it carries the JSON that is parsed into
     * RedsysInfo at subscription time.
     */
    public static final class Redsys {
        public String approvalUrl;
    }

    /**
     * The payment's subscription, waiting for the PayPalEvent. EventBus calls onEvent by reflection,
     * so it is declared here, in a public class, and hands the event on to onPayPalEvent.
     */
    public static abstract class PayPalEventSubscriber implements Observable.OnSubscribe<Alipay.PayResult> {
        public void onEvent(PayPalEvent event) {
            onPayPalEvent(event);
        }

        protected abstract void onPayPalEvent(PayPalEvent event);
    }

    /**
     * Null or empty orderInfo yields an Observable that completes with no item; otherwise nothing
     * is parsed or launched until something subscribes.
     */
    public static Observable<Alipay.PayResult> createObservable(@NonNull final Activity activity, String orderInfo, Deposit.Kind kindType) {
        if (TextUtils.isEmpty(orderInfo)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            return Observable.empty();
        }
        final Redsys redsys = new Redsys();
        redsys.approvalUrl = orderInfo;

        return Observable.create(new PayPalEventSubscriber() {
            private Subscriber<? super Alipay.PayResult> subscriber;

            @Override
            public void call(Subscriber<? super Alipay.PayResult> subscriber) {
                this.subscriber = subscriber;
                // Unsubscribing, also after an error below, takes the handler off the bus.
                subscriber.add(Subscriptions.create(() -> SDKEventBus.getDefault().unregister(this)));
                SDKEventBus.getDefault().register(this);

                // Foregift gets R.string.P0_2_2_W1 as its title; every other kind, including null,
                // gets R.string.P2_1_W13.
                String title = kindType == Deposit.Kind.Foregift ? activity.getString(R.string.P0_2_2_W1) :
                        kindType == Deposit.Kind.Deposit ? activity.getString(R.string.P2_1_W13) :
                            activity.getString(R.string.P2_1_W13);
                Gson gson = new Gson();
                RedsysInfo info = gson.fromJson(redsys.approvalUrl,RedsysInfo.class);
                // The stream stays open after this launch and completes only when a PayPalEvent
                // reaches onPayPalEvent.
                PayPalActivity.launchFrom(activity, WebViewIntentExtras.newInstance(
                        info.getUrl()
                        , true
                        , false
                        , title
                        , false
                        , info.getFormdata()));
            }

            @Override
            protected void onPayPalEvent(PayPalEvent event) {
                // Each event becomes exactly one emitted result followed by completion, skipped if
                // the subscriber has already left.
                Alipay.PayResult payResult = new Alipay.PayResult(event);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(payResult);
                    subscriber.onCompleted();
                }
                // Checked first because the unsubscribe action added in call may already have
                // removed this handler from the bus.
                if (SDKEventBus.getDefault().isRegistered(this))
                    SDKEventBus.getDefault().unregister(this);
            }
        });
    }
}
