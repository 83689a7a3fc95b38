package com.renladex.bike.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * App-wide counters.
 */
public class GlobalStuff {

    /**
     * Request codes 0 to 2 are taken by BaseActivity, so fresh numbers start above them.
     */
    private static final AtomicInteger sFreshInt = new AtomicInteger(100);

    /**
     * A number no earlier call returned (for request codes).
     */
    public static int getFreshInt() {
        return sFreshInt.incrementAndGet();
    }
}
