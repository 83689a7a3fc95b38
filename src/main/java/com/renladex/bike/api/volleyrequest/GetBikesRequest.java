package com.renladex.bike.api.volleyrequest;

import com.android.volley.Request;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

/**
 * GET BIKE/bikes around a position: the free bikes near latitude/longitude, nearest first, of the
 * given type. Carries the session.
 */
public class GetBikesRequest extends ApiRequest<GetBikesResponse> {

    public GetBikesRequest(Object tag, double latitude, double longitude, int type, ApiCallback<GetBikesResponse> callback) {
        super(Request.Method.GET, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.BIKES)
                        + "&agent=" + AppSettings.gAgent
                        + "&latitude=" + latitude
                        + "&longitude=" + longitude
                        + "&type=" + type,
                tag, GetBikesResponse.class, callback);
    }
}
