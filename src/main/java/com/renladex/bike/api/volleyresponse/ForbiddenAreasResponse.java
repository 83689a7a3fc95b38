/*
 * Gson reads each no-parking area with its name, and gives its outline as an array of LLYLatLng
 * points.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.map.LLYLatLng;

import java.util.List;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 禁停区列表
 */
public class ForbiddenAreasResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<Item> items;
    }

    public static class Item {
        public int id;
        public String name;
        public LLYLatLng[] points;
    }
}
