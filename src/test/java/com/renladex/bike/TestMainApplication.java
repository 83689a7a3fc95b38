package com.renladex.bike;

import com.bratarel.loginlib.event.SDKEventBus;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for MainApplication (found by its name): the host has no native library folder
 * for Fresco's loader, so the loader runs in its test mode. Everything else is MainApplication's own.
 */
public class TestMainApplication extends MainApplication {

    /**
     * The previous test's application. A device runs one application; here each test gets a new one while the
     * sign-in library's bus lives on, so the old one leaves the bus (else it too answers sign-up's BindRequestEvent).
     */
    private static MainApplication previous;

    @Override
    public void onCreate() {
        if (previous != null) {
            SDKEventBus.getDefault().unregister(previous);
        }
        previous = this;
        enableButterKnifeClicks();
        SoLoader.setInTestMode();
        super.onCreate();
    }

    /**
     * ButterKnife lets one click through, then ignores clicks until a message it posts to the main looper runs.
     * A test that ends right after a click leaves that message unrun (the looper is reset) and all clicks of
     * later tests ignored; a fresh process starts with clicks enabled.
     */
    private static void enableButterKnifeClicks() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
