/*
 * Fields shared by the response models, filled from the JSON reply.
 */
package com.bratarel.loginlib.model.response;

/**
 * 所有接口返回的公共部分：是否成功、业务状态码和提示信息。
 */
public class ResponseModel {
    public boolean success;
    public int statusCode;
    public String message;

    public ResponseModel() {
    }
}
