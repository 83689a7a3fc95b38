package com.bratarel.loginlib.api.callback.error;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.util.DebugLog;

/**
 * Error listener for plain Volley requests: logs the error and shows the network-failure toast,
 * then hands the error to the wrapped listener, if one is given.
 */
public class DefaultErrorListener implements Response.ErrorListener {

    private final Response.ErrorListener next;

    public static DefaultErrorListener newInstance(Response.ErrorListener next) {
        return new DefaultErrorListener(next);
    }

    private DefaultErrorListener(Response.ErrorListener next) {
        this.next = next;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int statusCode = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
        DebugLog.w("request failed: " + statusCode + " " + error);
        ResponseErrorHandler.showNetworkFailureToast(statusCode, error);
        if (next != null) {
            next.onErrorResponse(error);
        }
    }
}
