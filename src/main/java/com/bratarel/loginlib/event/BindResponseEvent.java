package com.bratarel.loginlib.event;

/**
 * The app's answer to a BindRequestEvent.
 */
public class BindResponseEvent {
    public boolean success;

    public BindResponseEvent() {
    }
}
