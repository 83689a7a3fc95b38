/*
 * Builds the POST that registers a member; the answer is parsed as a SignInResponse, so the caller
 * handles it like a sign-in. The body is assembled from final fields on each send.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Device;
import com.bratarel.loginlib.model.response.SignInResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST MEMB/Members {signInName, password, sessionIdOfVeriId, device}: registers a member with
 * the token of a checked verification code; answers like a sign-in.
 */
public class RegisterRequest extends ApiRequest<SignInResponse> {

    private final String signInName;
    private final String password;
    private final String sessionIdOfVeriId;
    /**
     * The device is captured once, when the request is built, so a replay after a 401/402 sends
     * the same device data.
     */
    private final Device device = Device.newInstance();

    public RegisterRequest(String signInName, String password, String sessionIdOfVeriId,
                           ApiCallback<SignInResponse> callback) {
        super(Request.Method.POST, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.MEMBERS),
                null, SignInResponse.class, callback);
        this.signInName = signInName;
        this.password = password;
        this.sessionIdOfVeriId = sessionIdOfVeriId;
    }

    @Override
    protected String getRequestBody() {
        // Insertion order fixes the JSON key order; GSON writes the Device object into the body
        // under the key device.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("signInName", signInName);
        body.put("password", password);
        body.put("sessionIdOfVeriId", sessionIdOfVeriId);
        body.put("device", device);
        return GSON.toJson(body);
    }
}
