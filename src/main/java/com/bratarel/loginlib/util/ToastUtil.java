package com.bratarel.loginlib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.bratarel.loginlib.LoginLibrary;

/**
 * Short toasts on the application context; from another thread they are posted to the main one.
 */
public class ToastUtil {

    public static Context getContext() {
        return LoginLibrary.getInstance().getApplicationContext();
    }

    public static void showToast(@StringRes int resId) {
        showToast(getContext().getText(resId));
    }

    public static void showToast(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show());
        }
    }
}
