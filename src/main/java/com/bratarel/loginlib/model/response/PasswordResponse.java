package com.bratarel.loginlib.model.response;

/**
 * 修改密码的返回
 */
public class PasswordResponse extends ResponseModel {
}
