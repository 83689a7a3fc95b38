package com.bratarel.loginlib.api.callback.base;

import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.ui.BaseActivity;

import java.util.Map;

/**
 * The callback of a call made behind a screen's loading overlay: an error dismisses the overlay, then
 * shows the app's usual toast.
 */
public abstract class LoadingApiCallback<T> implements ApiCallback<T> {
    private final BaseActivity screen;

    public LoadingApiCallback(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
        screen.dismisLoading();
        ResponseErrorHandler.showApiStatusToast(statusCode, message);
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseBody) {
        screen.dismisLoading();
        ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
    }
}
