package com.bratarel.loginlib.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtil {

    /**
     * Makes every direct child of the group GONE.
     */
    public static void hideAllChildrenViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
