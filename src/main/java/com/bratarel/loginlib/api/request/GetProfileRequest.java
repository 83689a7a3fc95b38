/*
 * Builds the GET for the signed-in member's profile; the answer is parsed into GetProfileResponse.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.GetProfileResponse;

/**
 * GET MEMB/Me/Profile: the member's nick name and portrait.
 */
public class GetProfileRequest extends ApiRequest<GetProfileResponse> {

    public GetProfileRequest(Object tag, ApiCallback<GetProfileResponse> callback) {
        // No SessionId is set here: ApiRequest adds the current session, and a 401/402 replays
        // this same request under the new one.
        super(Request.Method.GET, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.PROFILE),
                tag, GetProfileResponse.class, callback);
    }
}
