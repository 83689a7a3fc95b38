/*
 * Query parameters for the ride ticket list, holding only a skip count.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 骑行券查询参数
 */
public class RideTicketRequest implements RequestModel {
    public int skip;
}
