package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 还车照片登记（url 为上传后的文件地址）
 */
public class RentalPhotoRequest implements RequestModel {
    /**
     * The only field, so Gson writes {"url": value}.
     */
    public String url;
}
