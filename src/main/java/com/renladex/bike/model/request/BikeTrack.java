/*
 * Request body reporting one track point, by latitude and longitude, for an order id.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 骑行轨迹上报
 */
public class BikeTrack implements RequestModel {
    public long orderId;
    public double longitude;
    public double latitude;
}
