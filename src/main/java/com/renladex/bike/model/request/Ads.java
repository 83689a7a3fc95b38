/*
 * Request body asking for the ads at one position, carrying the same app identity fields as the
 * ad-group request.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class Ads implements RequestModel {
  public String application = LoginLibrary.getInstance().sApplication;
  public String channel = MainApplication.getAppChannel();
  public String platform = "android";
  public String version = "1.8.0";
  public String position;

  /**
   * Position is the only field the caller supplies; the rest come from initializers.
   */
  public static Ads newInstance(String position) {
    Ads instance = new Ads();
    instance.position = position;
    return instance;
  }
}
