/*
 * Request parameters for an account-transaction query, carrying only a skip count.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 账户流水查询参数
 */
public class AccountTransactionRequest implements RequestModel {
    public int skip;
}
