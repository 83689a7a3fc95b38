/*
 * Whether a sign-in name is a mobile number or an email.
 */
package com.bratarel.loginlib.model.enums;

/**
 * 会员登录凭证类型
 */
public enum MemberCredentialKind {
    Mobile, Email
}
