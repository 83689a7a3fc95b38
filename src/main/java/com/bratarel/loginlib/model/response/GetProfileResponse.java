/*
 * Profile fetch result; data holds the nickname and portrait URL.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;

/**
 * 获取会员资料的返回
 */
public class GetProfileResponse extends ResponseModel {
    public Profile data;
}
