/*
 * Reply to sign-in, anonymous session and renew. data.sessionId is the new session, and
 * data.isUserSignedIn is false when the session is anonymous.
 */
package com.bratarel.loginlib.model.response;

/**
 * 登录、匿名登录、续期和注册的返回
 */
public class SignInResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public String sessionId;
        public boolean isUserSignedIn;
        public int memberId;
        public String signInName;
        public String nickName;
        public String portraitUrl;
        public String password;
        public String expiredAt;

        public String getSessionId() {
            return sessionId;
        }

        public boolean isUserSignedIn() {
            return isUserSignedIn;
        }
    }
}
