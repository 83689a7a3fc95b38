/*
 * Gson reads data into a count and the feedback categories, each an id and a name.
 */
package com.renladex.bike.api.volleyresponse;

import java.util.List;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 反馈分类
 */
public class FeedbackCategorieResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<Item> items;
    }

    public static class Item {
        public int id;
        public String name;
    }
}
