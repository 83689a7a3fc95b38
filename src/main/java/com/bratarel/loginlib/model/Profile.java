/*
 * A member's nickname and portrait URL, used as request model and response data.
 */
package com.bratarel.loginlib.model;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 会员资料（昵称、头像）
 */
public class Profile implements RequestModel {
    public String nickName;
    public String portraitUrl;
}
