package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.model.response.SignOutResponse;

/**
 * POST MEMB/Me/SignedOut with the session header and an empty JSON body: ends the session.
 */
public class SignOutRequest extends ApiRequest<SignOutResponse> {

    public SignOutRequest(SignOutCallback callback) {
        super(Request.Method.POST, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.SIGNED_OUT),
                null, SignOutResponse.class, callback);
    }

    @Override
    protected String getRequestBody() {
        return "{}";
    }
}
