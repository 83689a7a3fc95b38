/*
 * Gson reads data into a count and messages, each with a read flag and the creation time as text.
 */
package com.renladex.bike.api.volleyresponse;

import java.util.List;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 消息列表
 */
public class MessageResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<Item> items;
    }

    public static class Item {
        /**
         * The id is read as a string, not a number.
         */
        public String id;
        public String title;
        public String content;
        public boolean isRead;
        public String createdAt;
    }
}
