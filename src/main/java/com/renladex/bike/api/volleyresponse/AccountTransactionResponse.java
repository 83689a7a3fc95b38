/*
 * Gson fills data from the answer. It holds a count next to a list of transaction items, and each
 * item gives its amount, kind and creation time.
 */
package com.renladex.bike.api.volleyresponse;

import java.util.List;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 账户流水
 */
public class AccountTransactionResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<Item> items;
    }

    public static class Item {
        public int id;
        public double amount;
        public String kind;
        /**
         * The creation time is kept as the server's text and is not parsed here.
         */
        public String createdAt;
    }
}
