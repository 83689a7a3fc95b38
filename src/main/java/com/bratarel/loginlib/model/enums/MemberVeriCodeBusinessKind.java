/*
 * What a verification code is for, chosen per flow.
 */
package com.bratarel.loginlib.model.enums;

/**
 * 验证码用途：注册或找回密码
 */
public enum MemberVeriCodeBusinessKind {
    SignUp, PasswordRecovery
}
