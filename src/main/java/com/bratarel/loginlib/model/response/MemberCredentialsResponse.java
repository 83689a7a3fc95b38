package com.bratarel.loginlib.model.response;

/**
 * 凭证（手机号/邮箱）检查：data 为 true 表示已注册
 */
public class MemberCredentialsResponse extends ResponseModel {
    public boolean data;
}
