package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * The request behind ApiClient's Observable calls that need no session. It sends url followed by
 * the fields of params as query pairs (ApiClient.getParams), and body, when there is one, as JSON.
 * The answer is read into clazz (a ResponseModel subclass) and routed by ApiRequest. It sends no
 * SessionId header and takes no part in the 401/402 retry.
 */
public class RXRequest extends ApiRequest<ResponseModel> {

    private final RequestModel body;

    @SuppressWarnings("unchecked")
    public RXRequest(Object tag, String url, int method, RequestModel params, RequestModel body, Class clazz, ApiCallback<ResponseModel> callback) {
        super(method, url + ApiClient.getParams(params), tag, clazz, callback);
        this.body = body;
    }

    @Override
    protected boolean withSessionId() {
        return false;
    }

    @Override
    protected String getRequestBody() {
        return body == null ? null : GSON.toJson(body);
    }
}
