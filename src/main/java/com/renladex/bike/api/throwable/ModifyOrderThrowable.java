package com.renladex.bike.api.throwable;

/**
 * The server refused a change of an existing order (PUT /me/orders). It keeps the server's code
 * and message, so the ServiceThrowable handling still applies; MainActivity additionally moves a
 * bike whose finishing was refused into temporary parking.
 */
public class ModifyOrderThrowable extends ServiceThrowable {

    public ModifyOrderThrowable(String message, int code, THROWABLERESON reason) {
        super(message, code, reason);
    }
}
