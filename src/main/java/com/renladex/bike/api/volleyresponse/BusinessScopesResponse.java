/*
 * Gson reads each area with its city and place id, and gives its outline as LLYLatLng points in
 * server order.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.map.LLYLatLng;

import java.util.List;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 营运区域（骑行区域）列表
 */
public class BusinessScopesResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<ScopeItem> items;

        /**
         * An explicit no-argument constructor that Gson can use to create Data.
         */
        public Data() {
        }

        public static class ScopeItem {
            public int id;
            public String placeId;
            public String cityName;
            public LLYLatLng[] points;
        }
    }
}
