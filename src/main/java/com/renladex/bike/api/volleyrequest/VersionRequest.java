/*
 * Builds a Volley GET for the latest app version on the ads host, with an optional raw query
 * string. It sends no session, so the check can run before sign-in.
 */
package com.renladex.bike.api.volleyrequest;

import android.text.TextUtils;

import com.android.volley.Request;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

/**
 * GET INFRA/Versions/Latest: the newest version of the app. params, when given, is the query
 * ("application=..&platform=..&version=..").
 */
public class VersionRequest extends ApiRequest<VersionResponse> {

    public VersionRequest(Object tag, ApiCallback<VersionResponse> callback, String params) {
        // A null or empty params gives the bare URL. Otherwise "?" and the text are appended
        // without any encoding.
        super(Request.Method.GET, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.ADS_VERSION)
                        + (TextUtils.isEmpty(params) ? "" : "?" + params),
                tag, VersionResponse.class, callback);
    }

    @Override
    protected boolean withSessionId() {
        // With false, the request carries no SessionId header.
        return false;
    }
}
