package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 消息列表查询参数（服务端使用首字母大写的参数名）
 */
public class MessageRequest implements RequestModel {
    public int Skip;
    public int IsRead;
}
