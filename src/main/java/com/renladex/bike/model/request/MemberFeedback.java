/*
 * Request body of a member's feedback: its text and a contact string.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 会员意见反馈
 */
public class MemberFeedback implements RequestModel {
    public String content;
    public String contact;
}
