package com.bratarel.loginlib.model.response;

/**
 * 发送验证码的返回
 */
public class VeriCodesResponse extends ResponseModel {
}
