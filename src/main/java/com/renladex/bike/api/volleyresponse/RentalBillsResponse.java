/*
 * Response model that adds the parsed rental bills, in data, to the fields of ResponseModel.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.RentalBillsBean;
import com.bratarel.loginlib.model.response.ResponseModel;

public class RentalBillsResponse extends ResponseModel {
    public RentalBillsBean data;
}
