/*
 * Builds the POST that resets a forgotten password. The three values sit in final fields and
 * become the JSON body each time the request is sent, so a replay after a 401/402 sends the same
 * body again.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST MEMB/PasswordRecoveries {signInName, password, sessionIdOfVeriId}: sets a new password
 * with the token of a checked verification code.
 */
public class PasswordRecoveriesRequest extends ApiRequest<PasswordRecoveriesResponse> {

    private final String signInName;
    private final String password;
    private final String sessionIdOfVeriId;

    public PasswordRecoveriesRequest(String signInName, String password, String sessionIdOfVeriId,
                                     ApiCallback<PasswordRecoveriesResponse> callback) {
        // No tag is given, and the current session is added as the SessionId header by ApiRequest.
        super(Request.Method.POST, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.PASSWORD_RECOVERIES),
                null, PasswordRecoveriesResponse.class, callback);
        this.signInName = signInName;
        this.password = password;
        this.sessionIdOfVeriId = sessionIdOfVeriId;
    }

    @Override
    protected String getRequestBody() {
        // LinkedHashMap keeps insertion order, so the JSON reads signInName, password,
        // sessionIdOfVeriId; a null value is left out of the body, as GSON does not write nulls by
        // default.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("signInName", signInName);
        body.put("password", password);
        body.put("sessionIdOfVeriId", sessionIdOfVeriId);
        return GSON.toJson(body);
    }
}
