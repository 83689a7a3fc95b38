/*
 * A RequestModel that Gson serializes field by field into the suggested station's position and
 * name.
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 提交（建议）站点位置
 */
public class PostBikeStationsRequest implements RequestModel {
    public double latitude;
    public double longitude;
    public String name;
}
