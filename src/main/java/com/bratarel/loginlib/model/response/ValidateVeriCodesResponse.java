/*
 * Reply to the code check; VeriCodeFragment passes data on to InputPasswordFragment.
 */
package com.bratarel.loginlib.model.response;

/**
 * 校验验证码的返回：data 为验证通过后用于注册/找回密码的 sessionId
 */
public class ValidateVeriCodesResponse extends ResponseModel {
    public String data;
}
