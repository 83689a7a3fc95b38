package com.bratarel.loginlib.model.response;

/**
 * 找回密码的返回
 */
public class PasswordRecoveriesResponse extends ResponseModel {
}
