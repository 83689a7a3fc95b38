package com.renladex.bike;

import com.bratarel.loginlib.event.SDKEventBus;
import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for MainApplication (found by its name): the host has no native library folder
 * for Fresco's loader, so the loader runs in its test mode and
 * Fresco without native code. Everything else is MainApplication's own.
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
        // Fresco's native memory and codecs need its .so files, which the host has not: images go through Java
        // memory, and are decoded into new bitmaps (the host's BitmapFactory does not fill the one Fresco hands in)
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, 0))
                .experiment().setNativeCodeDisabled(true).build());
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
