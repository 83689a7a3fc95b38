package com.bratarel.loginlib.event;

import com.bratarel.loginlib.model.response.SignInResponse;

/**
 * An expired session was renewed, or sign-up's new member session replaces the anonymous one before
 * its binding is sent; signInResponseData carries the new session id.
 */
public class RenewEvent {
    public SignInResponse.Data signInResponseData;

    public RenewEvent(SignInResponse response) {
        this.signInResponseData = response.data;
    }
}
