/*
 * Unlike the list answers, data here is a single Order read directly.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Order;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 订单列表
 */
public class GetOrderResponse extends ResponseModel {
    public Order data;
}
