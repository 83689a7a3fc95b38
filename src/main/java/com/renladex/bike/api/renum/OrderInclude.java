package com.renladex.bike.api.renum;

/**
 * 查询订单时要一并返回的内容（按名称作为 includes 参数发送）
 */
public enum OrderInclude {
    trips, bills
}
