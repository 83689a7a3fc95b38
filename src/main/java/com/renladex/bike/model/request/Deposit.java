/*
 * Payment request holding the kind of charge, the amount, the payment vendor and an optional
 * integer reason.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class Deposit implements RequestModel {
  public Kind kind;
  public double amount;
  public PaymentMehod vender;
  public int reason;

  public static Deposit newInstance(Kind kind, double amount, PaymentMehod vender) {
    Deposit instance = new Deposit();
    instance.kind = kind;
    instance.amount = amount;
    instance.vender = vender;
    return instance;
  }

  /**
   * Builds through the three-argument factory and then sets reason, so reason stays 0 whenever the
   * shorter factory is used.
   */
  public static Deposit newInstance(Kind kind, double amount, PaymentMehod vender, int reason) {
    Deposit instance = newInstance(kind, amount, vender);
    instance.reason = reason;
    return instance;
  }

  public static enum Kind {
    Deposit, Foregift, ParkingFine
  }

  public static enum PaymentMehod {
    Alipay, WeChatApp, PayPal, Redsys
  }
}
