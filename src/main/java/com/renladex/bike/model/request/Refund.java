/*
 * Request body for a refund: the deposit kind, the amount and a reason.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 押金/余额退款
 */
public class Refund implements RequestModel {
    public Deposit.Kind kind;
    public double amount;
    public String reason;
}
