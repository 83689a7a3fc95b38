package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 退款申请的返回
 */
public class PostRefundResponse extends ResponseModel {
}
