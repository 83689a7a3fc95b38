/*
 * Request parameters for stations near a point, with a type string; newInstance takes latitude
 * before longitude and fills all three fields at once.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 附近站点的查询参数
 */
public class BikeStation implements RequestModel {
    public double latitude;
    public double longitude;
    public String type;

    public static BikeStation newInstance(double latitude, double longitude, String type) {
        BikeStation station = new BikeStation();
        station.latitude = latitude;
        station.longitude = longitude;
        station.type = type;
        return station;
    }
}
