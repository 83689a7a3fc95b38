package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 车辆指令的返回
 */
public class BikeCommandResponse extends ResponseModel {
}
