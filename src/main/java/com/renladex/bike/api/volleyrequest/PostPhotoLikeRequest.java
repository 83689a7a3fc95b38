/*
 * POSTs a like for one rental photo. The URL carries the session id and the agent. The body is a
 * one-property JSON object built from the photo address kept by the constructor.
 */
package com.renladex.bike.api.volleyrequest;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * POST BIKE/rentalPhotoLikes: the member likes the rental photo at this address (the bike's
 * photoUrl), sent as {"photoUrl": value}. Carries the session.
 */
public class PostPhotoLikeRequest extends ApiRequest<ResponseModel> {

    private final String photoUrl;

    public PostPhotoLikeRequest(Object tag, String photoUrl, ApiCallback<ResponseModel> callback) {
        // The agent is joined with "&" because the session URL already contains a query.
        super(Request.Method.POST, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.PHOTO_LIKE)
                        + "&agent=" + AppSettings.gAgent,
                tag, ResponseModel.class, callback);
        this.photoUrl = photoUrl;
    }

    @Override
    protected String getRequestBody() {
        JsonObject body = new JsonObject();
        // A null photoUrl is stored as JSON null, so the body becomes {"photoUrl":null}.
        body.addProperty("photoUrl", photoUrl);
        return body.toString();
    }
}
