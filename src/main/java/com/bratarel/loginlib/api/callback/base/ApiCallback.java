package com.bratarel.loginlib.api.callback.base;

import java.util.Map;

/**
 * Result of one ApiRequest, delivered on the main thread. Exactly one method is called per
 * answer: onSuccess for a parsed body that reports success (statusCode 200), onApiStatusCode for
 * a parsed body with any other statusCode, onFailure when no usable answer came (no connection,
 * timeout, a body that is not the expected JSON). headers are the response headers, null when
 * there was no response.
 */
public interface ApiCallback<T> {

    void onSuccess(Map<String, String> headers, T response);

    /**
     * @param message the server's message for the user; may be null
     */
    void onApiStatusCode(int statusCode, Map<String, String> headers, String message);

    /**
     * @param statusCode   HTTP status, 0 when there was no response
     * @param responseBody the raw body, null when there was none
     */
    void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseBody);
}
