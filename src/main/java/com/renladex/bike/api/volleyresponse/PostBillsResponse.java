/*
 * data gives the bill id as a long, with the payment instruction nested one level deeper.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 创建账单支付的返回
 */
public class PostBillsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public long id;
        /**
         * This is an object whose orderString holds the instruction, not a plain string.
         */
        public InstructionString instructionString;
    }

    public static class InstructionString {
        public String orderString;
    }
}
