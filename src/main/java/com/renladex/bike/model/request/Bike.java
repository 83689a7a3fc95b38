/*
 * Request parameters naming a bike by its code; FilterOrder extends it.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 车辆查询/修改参数（按车辆编号）
 */
public class Bike implements RequestModel {
    public String bikeCode;
}
