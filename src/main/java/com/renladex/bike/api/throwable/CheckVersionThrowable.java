package com.renladex.bike.api.throwable;

/**
 * The latest-version check answered nothing. It stops the main screen's refresh chain.
 */
public class CheckVersionThrowable extends Throwable {

    public CheckVersionThrowable(String message) {
        super(message);
    }
}
