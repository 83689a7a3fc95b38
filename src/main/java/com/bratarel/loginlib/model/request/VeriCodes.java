/*
 * Request body that asks for a verification code to be sent. newInstance fills all three fields,
 * and the body is serialized by Gson field by field.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;

/**
 * 申请发送验证码的请求体
 */
public class VeriCodes implements RequestModel {
    public MemberCredentialKind kind;
    public MemberVeriCodeBusinessKind businessKind;
    public String signInName;

    /**
     * VeriCodeFragment passes the same signInName here and again as a separate argument to
     * requestPostVeriCodes.
     */
    public static VeriCodes newInstance(String signInName, MemberCredentialKind kind, MemberVeriCodeBusinessKind businessKind) {
        VeriCodes veriCodes = new VeriCodes();
        veriCodes.signInName = signInName;
        veriCodes.kind = kind;
        veriCodes.businessKind = businessKind;
        return veriCodes;
    }
}
