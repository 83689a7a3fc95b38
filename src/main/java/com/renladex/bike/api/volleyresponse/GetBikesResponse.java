/*
 * The answer read for GetBikesRequest. data holds a count and an ArrayList of the shared Bike
 * model.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Bike;

import java.util.ArrayList;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 车辆列表
 */
public class GetBikesResponse extends ResponseModel {
    public Data data;

    public Data getData() {
        // Returns null when the answer had no data object.
        return data;
    }

    public static class Data {
        public int count;
        public ArrayList<Bike> items;
    }
}
