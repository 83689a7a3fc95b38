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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The host's start of the program (README: "Start the program"): the backend stand-in is up (the runner
 * starts it), then the launcher activity named by the manifest starts, as Android would start it, and each
 * activity it goes on to is started in turn. The phone's part: the user grants the permissions asked for, the
 * network is up and the location providers report the stand-in's city centre. The screen it reaches is written to target/start/: a
 * screenshot (screen.png) and the visible texts (texts.txt). It holds no logic of the app.
 */
@RunWith(BikeTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device.grantPermissions();
        Device.setNetworkConnected(true);
        warmUpNativeGraphics();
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
        write(activity);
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

    private static void write(Activity activity) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
