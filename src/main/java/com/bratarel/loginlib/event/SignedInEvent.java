package com.bratarel.loginlib.event;

import com.bratarel.loginlib.model.response.SignInResponse;

/**
 * A session was obtained: a member signed in or registered, or an anonymous session was made
 * (then signInResponseData.isUserSignedIn() is false). LoginLibrary records the session from it.
 */
public class SignedInEvent {
    public SignInResponse.Data signInResponseData;
    /**
     * Not filled by the library's sign-in paths.
     */
    public String password;

    public SignedInEvent(SignInResponse response) {
        this.signInResponseData = response.data;
    }
}
