/*
 * Gson reads data into a count and ride tickets, each with an id, an amount and an expiry.
 */
package com.renladex.bike.api.volleyresponse;

import java.util.List;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 骑行券列表
 */
public class RideTicketResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<Item> items;
    }

    public static class Item {
        public int id;
        public double amount;
        /**
         * The expiry is kept as the server's text and is not parsed here.
         */
        public String expiry;
    }
}
