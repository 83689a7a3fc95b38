package com.renladex.bike.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds, while the network threads answer. The looper's clock
 * moves on with the real one, so delayed work (count-downs, timers) comes due as on a device. It waits up
 * to a minute, room for a busy machine, and returns as soon as the condition holds. An exception that
 * reaches the main thread's handler ends the test, as it would end the app on a phone.
 */
public final class Wait {

    static {
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError("the app crashed", e);
        });
    }

    private Wait() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        long last = System.currentTimeMillis();
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
                // As much time as really passed, which on a busy machine is more than the sleep.
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
