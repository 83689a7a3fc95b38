package com.renladex.bike;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for MainApplication (found by its name): the host has no native library folder
 * for Fresco's loader, so the loader runs in its test mode. Everything else is MainApplication's own.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
