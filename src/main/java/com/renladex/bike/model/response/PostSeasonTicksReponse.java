/*
 * Response to a season ticket purchase: the record created, with its ticket id, amount and expiry
 * string.
 */
package com.renladex.bike.model.response;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 购买季票的返回
 */
public class PostSeasonTicksReponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int id;
        public int seasonticketId;
        public double amount;
        public String expiry;
    }
}
