/*
 * Gson reads data into the recharge id, amount and status.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 充值单状态
 */
public class RechargeResponse extends ResponseModel {
    public Data data;

    public RechargeResponse() {
    }

    public static class Data {
        public String id;
        public double amount;
        /**
         * Gson matches the enum by its constant name. A status string with no matching constant
         * leaves this null.
         */
        public Status status;
    }

    public enum Status {
        Pending, Paid, Failed
    }
}
