/*
 * data gives the deposit id, as a string, together with the payment instruction.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 创建充值（支付）单的返回
 */
public class PostDepositResponse extends ResponseModel {
    public Data data;

    public static class Data {
        /**
         * 交给支付 SDK 的支付指令
         */
        public String instructionString;
        /**
         * The id is kept as text, not a number.
         */
        public String depositId;
    }
}
