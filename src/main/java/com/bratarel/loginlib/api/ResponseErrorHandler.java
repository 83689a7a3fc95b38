package com.bratarel.loginlib.api;

import android.text.TextUtils;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

/**
 * Toasts for failed calls: the server's message for an API status, a fixed text when the server
 * could not be reached.
 */
public class ResponseErrorHandler {

    /**
     * The request got no usable answer (no connection, timeout, unreadable body).
     */
    public static void showNetworkFailureToast(int statusCode, Throwable throwable) {
        DebugLog.w("network failure " + statusCode + ": " + throwable);
        ToastUtil.showToast(R.string.llloginsdk_network_failure);
    }

    /**
     * The server answered with a status other than success; its message is shown when it sent
     * one, else a text naming the status.
     */
    public static void showApiStatusToast(int statusCode, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(message);
        } else {
            ToastUtil.showToast(ToastUtil.getContext().getString(R.string.llloginsdk_api_status_failure,
                    statusCode));
        }
    }
}
