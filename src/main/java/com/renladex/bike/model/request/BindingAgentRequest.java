/*
 * Request to bind an agent, in one of three forms chosen by constructor: the agent alone, with an
 * invitation code, or with real name, ID card number and mobile; fields a form doesn't set stay
 * null.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 绑定代理商（可带邀请码，或带实名信息）
 */
public class BindingAgentRequest implements RequestModel {
    public String agent;
    public String invitationCode;
    public String realName;
    public String idCardNo;
    public String mobile;

    public BindingAgentRequest(String agent) {
        this.agent = agent;
    }

    public BindingAgentRequest(String agent, String invitationCode) {
        this.agent = agent;
        this.invitationCode = invitationCode;
    }

    public BindingAgentRequest(String agent, String realName, String idCardNo, String mobile) {
        this.agent = agent;
        this.realName = realName;
        this.idCardNo = idCardNo;
        this.mobile = mobile;
    }
}
