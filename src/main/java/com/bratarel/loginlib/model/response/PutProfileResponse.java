/*
 * Profile update result; data holds the profile from the reply.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;

/**
 * 修改会员资料的返回
 */
public class PutProfileResponse extends ResponseModel {
    public Profile data;
}
