/*
 * Request body holding only the app identity: the application from the login library, the channel,
 * the platform and a fixed version string.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class Version implements RequestModel {

  public String application = LoginLibrary.getInstance().sApplication;
  public String channel = MainApplication.getAppChannel();
  public String platform = "android";
  public String version = "1.8.0";
}
