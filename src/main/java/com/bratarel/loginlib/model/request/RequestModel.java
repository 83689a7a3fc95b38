package com.bratarel.loginlib.model.request;

/**
 * 请求参数模型的标记接口（查询参数或请求体）。
 */
public interface RequestModel {
}
