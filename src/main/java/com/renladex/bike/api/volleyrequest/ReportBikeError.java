/*
 * Gson keeps the capitalised field names as declared, and writes Code as its enum name, e.g.
 * "UnlockError".
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 开锁失败上报（服务端使用首字母大写的字段名）
 */
public class ReportBikeError implements RequestModel {
    public String BikeCode;
    public ErrorType Code;
    public String Data;

    public enum ErrorType {
        UnlockError
    }
}
