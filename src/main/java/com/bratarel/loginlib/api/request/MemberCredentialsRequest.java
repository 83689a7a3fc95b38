/*
 * Builds the GET that asks whether a sign-in name already belongs to a member; callers reach it
 * only through newInstance, which forwards to the private constructor.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;

/**
 * GET MEMB/MemberCredentials?name=... : data is true when a member with that mobile or email
 * exists.
 */
public class MemberCredentialsRequest extends ApiRequest<MemberCredentialsResponse> {

    public static MemberCredentialsRequest newInstance(String signInName,
                                                       ApiCallback<MemberCredentialsResponse> callback) {
        return new MemberCredentialsRequest(signInName, callback);
    }

    private MemberCredentialsRequest(String signInName, ApiCallback<MemberCredentialsResponse> callback) {
        // No tag is set, so SDKApiClient.cancelAll has nothing to match it by; the name is
        // percent-encoded, so a '+' in an email reaches the server as %2B, not as a space.
        super(Request.Method.GET, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.MEMBER_CREDENTIALS)
                + "?name=" + encode(signInName), null, MemberCredentialsResponse.class, callback);
    }
}
