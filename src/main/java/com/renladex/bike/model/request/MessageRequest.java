package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 消息列表查询参数（服务端使用首字母大写的参数名）。IsRead: 0 unread, 1 read; left null, every message.
 */
public class MessageRequest implements RequestModel {
    public int Skip;
    public Integer IsRead;
}
