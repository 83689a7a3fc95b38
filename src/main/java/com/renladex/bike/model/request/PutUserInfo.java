/*
 * Profile update body with nickname, real name, ID kind and number, place, photo link and a
 * verification flag.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class PutUserInfo implements RequestModel {
  public String nickName;

  public String realName;

  public String placeId;

  public String IdKind;

  public String idCardNo;

  public String photoUrl;

  public boolean isRealNameVerified;
}
