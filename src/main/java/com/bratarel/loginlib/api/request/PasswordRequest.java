/*
 * Builds the PUT that changes the member's password, with the old and new password as a JSON body
 * rebuilt on every send.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.PasswordResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PUT MEMB/Me/Password {oldPassword, newPassword} under the given session.
 */
public class PasswordRequest extends ApiRequest<PasswordResponse> {

    private final String oldPassword;
    private final String newPassword;

    public PasswordRequest(String sessionId, String oldPassword, String newPassword,
                           ApiCallback<PasswordResponse> callback) {
        super(Request.Method.PUT, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.PASSWORD),
                null, PasswordResponse.class, callback);
        // A header set here wins over the session ApiRequest would add, so the call runs under the
        // given session; when it is null, LoginLibrary's current session is sent instead.
        if (sessionId != null) {
            addHeader("SessionId", sessionId);
        }
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected String getRequestBody() {
        // Insertion order fixes the JSON key order: oldPassword, then newPassword.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("oldPassword", oldPassword);
        body.put("newPassword", newPassword);
        return GSON.toJson(body);
    }
}
