/*
 * Request body setting the read state of one message, named by its id.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 标记消息已读
 */
public class PutMessageRequest implements RequestModel {
    public String id;
    public boolean isRead;
}
