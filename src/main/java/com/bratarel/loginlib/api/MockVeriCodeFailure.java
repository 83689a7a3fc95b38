/*
 * Reports a failed host check to the verification-code listener as a null response, so the caller
 * gets null instead of an exception.
 */
package com.bratarel.loginlib.api;

import com.android.volley.Response;

import rx.functions.Action1;

class MockVeriCodeFailure implements Action1<Throwable> {
    final SDKApiClient owner;
    final Response.Listener listener;

    MockVeriCodeFailure(SDKApiClient owner, Response.Listener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void call(Throwable throwable) {
        listener.onResponse(null);
    }
}
