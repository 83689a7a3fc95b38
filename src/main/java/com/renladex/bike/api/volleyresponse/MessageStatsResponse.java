/*
 * Gson reads data into a total count and an unread count.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 消息统计
 */
public class MessageStatsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public int unreadCount;
    }
}
