package com.renladex.bike.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.Locale;

/**
 * The host's start of the program (README: "Start the program"): the backend stand-in is up (the runner
 * starts it), then the launcher activity named by the manifest starts, as Android would start it, and each
 * activity it goes on to is started in turn. The phone's part: the user grants the permissions asked for, the
 * network is up and the location providers report the stand-in's city centre. The screen it reaches is written to target/start/: a
 * screenshot (screen.png, where the host has native graphics) and the visible texts (texts.txt). It holds no logic of the app.
 */
@RunWith(StartProgram.Host.class)
public class StartProgram {

    /**
     * The runner, with Robolectric's native graphics where a native runtime for this machine is on the class path
     * (android-all's and nativeruntime-dist-compat's native/OS/ARCH/); elsewhere the default graphics, and no picture.
     */
    public static class Host extends BikeTestRunner {

        public Host(Class<?> testClass) throws InitializationError {
            super(withGraphicsModeFor(testClass));
        }

        private static Class<?> withGraphicsModeFor(Class<?> testClass) {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            String dir = "native/" + (os.contains("mac") ? "mac" : os.contains("win") ? "windows" : "linux") + "/"
                    + System.getProperty("os.arch").replace("amd64", "x86_64").replace("arm64", "aarch64") + "/";
            if (Host.class.getClassLoader().getResource(dir) != null) {
                System.setProperty("robolectric.graphicsMode", GraphicsMode.Mode.NATIVE.name());
            } else {
                System.out.println("StartProgram: no native graphics for this machine (" + dir + "): no screen.png, texts.txt only");
            }
            return testClass;
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device.grantPermissions();
        Device.setNetworkConnected(true);
        boolean nativeGraphics = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
        if (nativeGraphics) {
            warmUpNativeGraphics();
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        long end = System.currentTimeMillis() + 20000;
        for (int tick = 0; System.currentTimeMillis() < end; tick++) {
            if (tick % 10 == 0) {
                Device.reportLocation(Device.LATITUDE, Device.LONGITUDE);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = launch(next);
            } else if (next != null) {
                System.out.println("StartProgram: left to another app: " + next);
            }
        }
        write(activity, nativeGraphics);
    }

    /**
     * Robolectric's native graphics set up their JNI class table on first use, and abort the JVM
     * ("Class not found: java/nio/FloatBuffer") when that first use is on a background thread, as
     * the app's image downloads are. One use here, on the main thread, sets it up first.
     */
    private static void warmUpNativeGraphics() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(bitmap.getByteCount()));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void write(Activity activity, boolean nativeGraphics) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        if (nativeGraphics) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else {
            new File(dir, "screen.png").delete();
        }
        try (PrintWriter texts = new PrintWriter(new File(dir, "texts.txt"), "UTF-8")) {
            texts.println(activity.getClass().getName());
            collectTexts(root, texts);
        }
    }

    private static void collectTexts(View view, PrintWriter texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
