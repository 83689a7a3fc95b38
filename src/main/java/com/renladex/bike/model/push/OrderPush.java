/*
 * A pushed order update: a type string plus data naming the order and its new status.
 */
package com.renladex.bike.model.push;

import com.renladex.bike.api.renum.OrderStatus;

import java.io.Serializable;

/**
 * 订单状态推送
 */
public class OrderPush implements Serializable {
    public String type;
    public Data data;

    public static class Data implements Serializable {
        public String id;
        public String orderId;
        public OrderStatus status;
    }
}
