/*
 * Request body naming, by id, the trip to share.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 分享行程的请求体
 */
public class TripRequest implements RequestModel {
    public String id;
}
