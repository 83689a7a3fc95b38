/*
 * Request parameters for feedback categories, narrowed by a type string.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 反馈分类查询参数
 */
public class FeedbackCategory implements RequestModel {
    public String type;
}
