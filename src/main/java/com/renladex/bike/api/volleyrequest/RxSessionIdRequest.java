package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * RXRequest for the calls that need the member's session: it carries the header SessionId while
 * LoginLibrary has a session, and a 401/402 answer goes to SDKApiClient.addRetryRequest (sign in
 * anonymously or renew the session, then send this request again) instead of the callback.
 */
public class RxSessionIdRequest extends RXRequest {

    public RxSessionIdRequest(Object tag, String url, int method, RequestModel params, RequestModel body, Class clazz, ApiCallback<ResponseModel> callback) {
        super(tag, url, method, params, body, clazz, callback);
    }

    @Override
    protected boolean withSessionId() {
        return true;
    }
}
