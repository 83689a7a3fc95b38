/*
 * Turns JPush custom messages into OrderPushEvent posts on the default EventBus, after parsing the
 * message body as OrderPush JSON.
 */
package com.renladex.bike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.model.push.OrderPush;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * Receives the push messages for the bound member and posts each order push as OrderPushEvent.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        // Malformed JSON makes Gson's fromJson throw JsonSyntaxException.
        OrderPush orderPush = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), OrderPush.class);
        // A message without a data payload posts nothing.
        if (orderPush != null && orderPush.data != null) {
            EventBus.getDefault().post(new OrderPushEvent(orderPush.data));
        }
    }
}
