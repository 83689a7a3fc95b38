/*
 * Gson reads data straight into the shared UserInfo model.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.UserInfo;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 当前用户信息
 */
public class UserInfoResponse extends ResponseModel {
    public UserInfo data;
}
