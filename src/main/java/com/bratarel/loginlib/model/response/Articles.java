/*
 * Article list from the articles query. SDKArticleFragment shows only the first item's HTML
 * content and shows nothing when data is null.
 */
package com.bratarel.loginlib.model.response;

import java.util.List;

/**
 * 文章列表（用户协议等）
 */
public class Articles extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<Item> items;
    }

    public static class Item {
        public int id;
        public String key;
        public String title;
        public String content;
    }
}
