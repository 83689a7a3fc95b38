package com.renladex.bike.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backendstub.BackendServer;

import com.bratarel.loginlib.LoginLibrary;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Screens as the user reaches them: the home screen, then whatever activity a screen starts next. */
public final class Screens {

    /** Screens still open; an earlier test's screens would otherwise go on taking the app's events. */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    private static <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
        OPEN.add(controller);
        return controller.setup();
    }

    /** Ends the screens an earlier test left open, as the end of its process would. */
    private static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            try {
                controller.destroy();
            } catch (IllegalStateException windowOfAnEarlierLooper) {
                // onDestroy has run; only the window's pending draw, dropped with the earlier test's looper, is missing
            }
        }
        OPEN.clear();
    }

    /**
     * The home screen, as WelcomeActivity leaves it, with the phone at the seed city centre; a signed-in
     * member's account (the drawer's balance) is shown before it is handed over.
     */
    public static MainActivity home() {
        return home(Device.LATITUDE, Device.LONGITUDE);
    }

    /** The home screen as above, with the phone at the given place. */
    public static MainActivity home(double latitude, double longitude) {
        closeAll();
        // an earlier test's order and picked bike live on in the BikeManager singleton; a new process has none.
        // Its late answers (an order lookup still on the line) come in first, so none of them follows the reset.
        settle();
        BikeManager.getInstance().refresh(null, null);
        Device.setNetworkConnected(true);
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class)).get();
        Device.reportLocation(latitude, longitude);
        Wait.until("the member's account on the home screen", () -> !LoginLibrary.getInstance().isUserSignedIn()
                || ((TextView) main.findViewById(R.id.my_liandou)).getText().length() > 0);
        return main;
    }

    /**
     * Waits until the app has made no backend call for a second: the screens' loading is done, so a late
     * answer cannot overtake what the test does next.
     */
    public static void settle() {
        int[] calls = {-1};
        long[] lastCall = {0};
        Wait.until("the app's loading", () -> {
            int count = BackendServer.startOnce().requests().size();
            if (count != calls[0]) {
                calls[0] = count;
                lastCall[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - lastCall[0] > 1000;
        });
    }

    /** Starts the activity that {@code from} started last (waiting for it), as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Wait.until("a screen started by " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) open(Robolectric.buildActivity(type, intent)).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
