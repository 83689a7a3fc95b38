package com.renladex.bike.api.throwable;

/**
 * An error the server reported: the envelope's statusCode (for example 461, 4701) and its message.
 * ErrorCodeAction and the screens pick their dialogs by getCode().
 */
public class ServiceThrowable extends Throwable {

    /**
     * Where the error came from.
     */
    public enum THROWABLERESON {
        SERVER
    }

    private final int code;
    private final THROWABLERESON reason;

    public ServiceThrowable(String message, int code, THROWABLERESON reason) {
        super(message);
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public THROWABLERESON getReason() {
        return reason;
    }
}
