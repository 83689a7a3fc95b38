/*
 * Request body asking for one ad group by code; every other field is filled from initializers when
 * the object is built, giving the app identity, channel, platform and a fixed version string.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class AdGroup implements RequestModel {
  public static final String AD_GROUP_COUPON_RELATED_MESSAGE = "CouponRelatedMessageGroup";
  public static final String AD_GROUP_DEPOSIT_RECHARGE = "DepositRechargeGroup";
  public static final String AD_GROUP_BIKE_ADVERT = "BikeAdvertGroup";
  /**
   * Read from the login library singleton at construction time, so that library has to be set up
   * before any instance is created.
   */
  public String application = LoginLibrary.getInstance().sApplication;
  public String channel = MainApplication.getAppChannel();
  public String platform = "android";
  public String version = "1.8.0";
  public String code;

  public static AdGroup newInstance(String code) {
    AdGroup instance = new AdGroup();
    instance.code = code;
    return instance;
  }
}
