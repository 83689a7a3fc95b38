// Stand-in for sharing through the WeChat OpenSDK (sendReq of a web page message): WeChat is not
// on this device, so no message is sent and WeChat's answer is that of a cancelled share.
package com.renladex.bike.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renladex.bike.event.WechatEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;

public class WXShare {

    /**
     * WeChat's errCode for a share the user cancelled.
     */
    public static final int ERR_USER_CANCEL = -2;

    /**
     * Shares a web page (url, title, description and a PNG thumbnail) to a chat, or to the
     * moments timeline. WeChat's answer arrives later as a WechatEvent on SDKEventBus.
     */
    public static void shareWebPage(Activity activity, String url, String title, String description, byte[] thumb,
                                    boolean timeline) {
        DebugLog.i("WeChat share stand-in: not sent (" + (timeline ? "timeline" : "session") + "): " + url);
        final WechatEvent.BaseResp resp = new WechatEvent.BaseResp();
        resp.errCode = ERR_USER_CANCEL;
        new Handler(Looper.getMainLooper()).post(() -> SDKEventBus.getDefault().post(new WechatEvent(resp)));
    }
}
