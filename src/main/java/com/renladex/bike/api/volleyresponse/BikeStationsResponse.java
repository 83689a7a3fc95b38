/*
 * Gson reads the answer's data into a count and a list of the shared BikeStation model.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.BikeStation;

import java.util.List;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 站点列表
 */
public class BikeStationsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<BikeStation> items;
    }
}
