package com.renladex.bike.event;

import com.renladex.bike.model.push.OrderPush;

/**
 * A pushed change of an order's state, posted on EventBus.getDefault().
 */
public class OrderPushEvent {

    private final OrderPush.Data orderPushData;

    public OrderPushEvent(OrderPush.Data orderPushData) {
        this.orderPushData = orderPushData;
    }

    public OrderPush.Data getOrderPushData() {
        return orderPushData;
    }
}
