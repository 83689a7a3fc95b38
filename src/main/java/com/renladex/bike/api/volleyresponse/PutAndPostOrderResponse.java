/*
 * data is one Order.Item, the order after it was created or changed.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Order;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 创建或修改订单后返回的订单
 */
public class PutAndPostOrderResponse extends ResponseModel {
    public Order.Item data;
}
