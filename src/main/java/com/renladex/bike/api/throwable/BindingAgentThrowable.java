package com.renladex.bike.api.throwable;

/**
 * Binding this device to the app's agent failed for a signed-in user. It stops the main
 * screen's refresh chain before the app settings are requested.
 */
public class BindingAgentThrowable extends Throwable {

    public BindingAgentThrowable(String message) {
        super(message);
    }
}
