/*
 * Reports after each scroll change whether the view is at its top, its bottom or in between,
 * comparing the scroll offset with the height of its first child. Without a listener nothing is
 * computed; one of the three callbacks runs on every scroll change, so the listener hears the same
 * state repeatedly.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports whether it sits at its top, at its bottom or in between after each
 * scroll.
 */
public class PartScrollView extends ScrollView {
    private IScrollToTopBottomListener mListener;

    public interface IScrollToTopBottomListener {
        void onScrollToTop();

        void onScrollToBottom();

        void onScrollToCenter();
    }

    public PartScrollView(Context context) {
        super(context);
    }

    public PartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollWhereListener(IScrollToTopBottomListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener the position is not computed at all.
        if (mListener == null) {
            return;
        }
        // A ScrollView's first child is its content; without one the bottom test cannot be made.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // Top is tested first, so content shorter than the view reports top rather than bottom.
        if (t <= 0) {
            mListener.onScrollToTop();
        } else if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
            mListener.onScrollToBottom();
        } else {
            mListener.onScrollToCenter();
        }
    }
}
