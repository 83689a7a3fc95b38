package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 账单支付结果
 */
public class BillsInfoResponse extends ResponseModel {
}
