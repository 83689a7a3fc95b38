package com.renladex.bike.event;

/**
 * The answer of a WeChat share or payment, posted on SDKEventBus.
 */
public class WechatEvent {

    /**
     * The fields of WeChat's response that are read here.
     */
    public static class BaseResp {
        /**
         * 0 when the WeChat action succeeded.
         */
        public int errCode;
    }

    public BaseResp baseResp;

    public WechatEvent(BaseResp baseResp) {
        this.baseResp = baseResp;
    }
}
