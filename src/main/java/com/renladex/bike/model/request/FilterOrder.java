/*
 * Order query narrowed by one or more statuses, inheriting bikeCode from Bike.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.api.renum.OrderStatus;

/**
 * 按状态筛选订单的查询参数（status 按名称重复发送）
 */
public class FilterOrder extends Bike {
    public OrderStatus[] status;
}
