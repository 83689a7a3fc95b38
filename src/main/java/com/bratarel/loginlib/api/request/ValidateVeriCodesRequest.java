/*
 * Builds the GET request that checks a typed verification code. newInstance puts every parameter
 * into the query string of the VeriCodes URL, and the private constructor hands that URL to
 * ApiRequest with no body.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;

/**
 * GET MEMB/VeriCodes?signInName=..&kind=Mobile|Email&businessKind=..&vcc=.. : checks a code;
 * data is the token that registration or password recovery then sends as sessionIdOfVeriId.
 */
public class ValidateVeriCodesRequest extends ApiRequest<ValidateVeriCodesResponse> {

    public static ValidateVeriCodesRequest newInstance(String signInName, boolean isEmail,
                                                       MemberVeriCodeBusinessKind businessKind, String vcc,
                                                       ApiCallback<ValidateVeriCodesResponse> callback) {
        // Example: isEmail false and SignUp give "&kind=Mobile&businessKind=SignUp", since enums
        // are written by name. signInName and vcc pass through encode first.
        String url = SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.VERI_CODES)
                + "?signInName=" + encode(signInName)
                + "&kind=" + (isEmail ? MemberCredentialKind.Email : MemberCredentialKind.Mobile)
                + "&businessKind=" + businessKind
                + "&vcc=" + encode(vcc);
        return new ValidateVeriCodesRequest(url, callback);
    }

    /**
     * Private, so the query string is always assembled by newInstance.
     */
    private ValidateVeriCodesRequest(String url, ApiCallback<ValidateVeriCodesResponse> callback) {
        super(Request.Method.GET, url, null, ValidateVeriCodesResponse.class, callback);
    }
}
