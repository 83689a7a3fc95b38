package com.renladex.bike.api.throwable;

/**
 * The app settings request answered nothing. It stops the main screen's refresh chain.
 */
public class GetAppSettingsThrowable extends Throwable {

    public GetAppSettingsThrowable(String message) {
        super(message);
    }
}
