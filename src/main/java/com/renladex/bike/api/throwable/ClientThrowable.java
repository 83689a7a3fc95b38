package com.renladex.bike.api.throwable;

/**
 * An error on this side of the wire: the request never got a usable answer (no network, a timeout,
 * a body that could not be read).
 */
public class ClientThrowable extends Throwable {

    public ClientThrowable(String message) {
        super(message);
    }
}
