package com.bratarel.loginlib.model.response;

/**
 * 退出登录的返回
 */
public class SignOutResponse extends ResponseModel {
}
