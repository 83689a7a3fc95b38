package com.bratarel.loginlib.event;

/**
 * Posted after a successful registration: the app binds the new member (identity details and
 * mobile) and answers with a BindResponseEvent.
 */
public class BindRequestEvent {
    public String name;
    public String idCard;
    public String mobile;
    public String password;

    public BindRequestEvent(String name, String idCard, String mobile, String password) {
        this.name = name;
        this.idCard = idCard;
        this.mobile = mobile;
        this.password = password;
    }
}
