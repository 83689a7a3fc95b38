/*
 * The answer read for ArticlesCategoryRequest. data holds a count and the categories, and each
 * category is only an id and a name.
 */
package com.renladex.bike.api.volleyresponse;

import java.util.List;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 文章分类
 */
public class ArticlesCategoryResponse extends ResponseModel {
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
