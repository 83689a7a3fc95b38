package com.renladex.bike.event;

/**
 * Posted on SDKEventBus when a web payment page (PayPal, Redsys) closes, with whether the page
 * reported the payment as done.
 */
public class PayPalEvent {

    public final boolean success;

    public PayPalEvent(boolean success) {
        this.success = success;
    }
}
