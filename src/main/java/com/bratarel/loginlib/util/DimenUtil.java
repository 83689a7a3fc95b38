package com.bratarel.loginlib.util;

import android.content.Context;

/**
 * dp to pixels with the screen's density, rounded.
 */
public class DimenUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
