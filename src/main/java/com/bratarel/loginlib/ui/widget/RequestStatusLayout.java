package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A frame that holds a screen's normal layout (setNormalLayoutRes inflates it inside).
 */
public class RequestStatusLayout extends FrameLayout {

    public RequestStatusLayout(Context context) {
        super(context);
    }

    public RequestStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalLayoutRes(@LayoutRes int layoutRes) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
    }
}
