/*
 * Order request fields on top of the bike request: a status filter, a skip offset, a position, a
 * lock code, the related data to include, a billing code and a Bluetooth-quality comment.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;

public class Order extends Bike {

  public OrderStatus status;

  public String orderId;

  public int skip;

  public String id;

  public boolean isForced;

  public double longitude;

  public String lockCode;

  public double latitude;

  public OrderInclude[] includes;

  public String billingCode;

  public Comments comments;

  public enum Comments {
    BluetoothGood,
    BluetoothTimeout,
    BluetoothBroken,
    BluetoothOther
  }
}
