package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.VeriCodesResponse;

/**
 * POST MEMB/VeriCodes {signInName, kind, businessKind}: has a verification code sent to the
 * mobile or email.
 */
public class VeriCodesRequest extends ApiRequest<VeriCodesResponse> {

    private final VeriCodes body;

    public VeriCodesRequest(String signInName, VeriCodes body, ApiCallback<VeriCodesResponse> callback) {
        super(Request.Method.POST, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.VERI_CODES),
                null, VeriCodesResponse.class, callback);
        // The body already names the mobile or email (VeriCodes.newInstance).
        this.body = body;
    }

    @Override
    protected String getRequestBody() {
        return GSON.toJson(body);
    }
}
