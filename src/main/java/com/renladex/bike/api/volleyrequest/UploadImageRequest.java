/*
 * A RequestModel used as query parameters. Its single field becomes one query pair.
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 上传会员文件时的查询参数
 */
public class UploadImageRequest implements RequestModel {
    public String kind;
}
