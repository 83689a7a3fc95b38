/*
 * Builds the PUT that saves the member's nick name and portrait, sending the given Profile as its
 * JSON body.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;

/**
 * PUT MEMB/Me/Profile {nickName, portraitUrl}.
 */
public class PutProfileRequest extends ApiRequest<PutProfileResponse> {

    private final Profile profile;

    public PutProfileRequest(Profile profile, ApiCallback<PutProfileResponse> callback) {
        super(Request.Method.PUT, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.PROFILE),
                null, PutProfileResponse.class, callback);
        this.profile = profile;
    }

    @Override
    protected String getRequestBody() {
        // Serialized with the shared GSON each time the request is sent, so the Profile as it
        // stands at sending time goes out; fields left null are omitted by GSON's default.
        return GSON.toJson(profile);
    }
}
