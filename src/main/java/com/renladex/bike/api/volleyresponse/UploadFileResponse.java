/*
 * Gson reads the address of the uploaded file from data.url.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 文件上传的返回
 */
public class UploadFileResponse extends ResponseModel {
    public Data data;

    public static class Data {
        /**
         * Null when the answer had no url.
         */
        public String url;
    }
}
