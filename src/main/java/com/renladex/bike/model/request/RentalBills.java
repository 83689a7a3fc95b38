/*
 * Request body that carries only an order id for rental bills.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class RentalBills implements RequestModel {
  public int orderId;
}
