package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Device;
import com.bratarel.loginlib.model.response.SignInResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST MEMB/Members/SignedIn. Three forms, told apart by the body:
 * sign in {name, password, device}; anonymous session {device}; renew {sessionId, device}.
 * It carries no SessionId header and never enters the 401/402 retry itself.
 */
public class SignInRequest extends ApiRequest<SignInResponse> {

    /**
     * The path; SDKApiClient recognises queued sign-in requests by it.
     */
    public static final String URL = SDKApiClient.ApiConstants.SIGNED_IN;

    private final Map<String, Object> body = new LinkedHashMap<>();

    /**
     * Sign in with a name (mobile or email) and a password.
     */
    public SignInRequest(String signInName, String password, ApiCallback<SignInResponse> callback) {
        this(callback);
        body.put("name", signInName);
        body.put("password", password);
    }

    /**
     * Anonymous sign-in: a session without a member.
     */
    public SignInRequest(ApiCallback<SignInResponse> callback) {
        super(Request.Method.POST, SDKApiClient.getAbsoluteUrl(URL), null, SignInResponse.class, callback);
        body.put("device", Device.newInstance());
    }

    /**
     * Renew: exchanges the given (expired) session id for a new one.
     */
    public SignInRequest(String sessionId, ApiCallback<SignInResponse> callback) {
        this(callback);
        body.put("sessionId", sessionId);
    }

    @Override
    protected boolean withSessionId() {
        return false;
    }

    @Override
    protected String getRequestBody() {
        return GSON.toJson(body);
    }
}
