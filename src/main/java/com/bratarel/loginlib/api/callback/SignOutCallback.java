package com.bratarel.loginlib.api.callback;

import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.SignOutResponse;

import java.util.Map;

/**
 * Callback of a sign-out: a success becomes onSignOutSuccess and an API status becomes
 * onSignOutFailure with the server's message. onFailure (no answer) is left to the caller.
 */
public abstract class SignOutCallback implements ApiCallback<SignOutResponse> {

    public abstract void onSignOutSuccess(Map<String, String> headers, SignOutResponse response);

    public abstract void onSignOutFailure(int statusCode, String errMsg);

    @Override
    public void onSuccess(Map<String, String> headers, SignOutResponse response) {
        onSignOutSuccess(headers, response);
    }

    @Override
    public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
        onSignOutFailure(statusCode, message);
    }
}
