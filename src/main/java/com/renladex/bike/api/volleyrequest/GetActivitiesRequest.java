/*
 * Builds a Volley GET for the activity list on the activities host, not the ads host. It adds an
 * optional raw query string and sends no session.
 */
package com.renladex.bike.api.volleyrequest;

import android.text.TextUtils;

import com.android.volley.Request;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

/**
 * GET INFRA/Activities: the running activities. params, when given, is the query ("k=v&k2=v2").
 */
public class GetActivitiesRequest extends ApiRequest<ActivitiesResponse> {

    public GetActivitiesRequest(Object tag, ApiCallback<ActivitiesResponse> callback, String params) {
        // A null or empty params gives the bare URL, and "page=2" gives URL?page=2. The text is
        // used as given, with no encoding.
        super(Request.Method.GET, ApiClient.getActivitiesAbsoluteUrl(ApiClient.AdsApiConstants.ACTIVITIES)
                        + (TextUtils.isEmpty(params) ? "" : "?" + params),
                tag, ActivitiesResponse.class, callback);
    }

    @Override
    protected boolean withSessionId() {
        // With false, the request carries no SessionId header.
        return false;
    }
}
