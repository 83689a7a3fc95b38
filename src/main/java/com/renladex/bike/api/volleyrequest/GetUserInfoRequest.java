/*
 * Fetches the signed-in member's profile with a GET whose URL already holds the session id, then
 * adds the app agent as a further query pair.
 */
package com.renladex.bike.api.volleyrequest;

import com.android.volley.Request;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

/**
 * GET BIKE/me: the signed-in member's info. Carries the session.
 */
public class GetUserInfoRequest extends ApiRequest<UserInfoResponse> {

    public GetUserInfoRequest(Object tag, ApiCallback<UserInfoResponse> callback) {
        // The agent is joined with "&", so the URL from getAbsoluteUrlWithSessionId must already
        // contain a query. AppSettings.gAgent is read once, when the request is built.
        super(Request.Method.GET, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.MEMBERS_GET_INFO)
                        + "&agent=" + AppSettings.gAgent,
                tag, UserInfoResponse.class, callback);
    }
}
