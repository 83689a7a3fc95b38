package com.renladex.bike.ui.home;

import android.view.View;

/**
 * Click listener whose click can be stopped before it runs: when an interceptor is set and returns
 * true, onRealClick is skipped.
 */
public abstract class InterceptOnClickListener implements View.OnClickListener {
    private Interceptor mInterceptor;

    public interface Interceptor {
        /**
         * @return true to block the click
         */
        boolean intercept(View view);
    }

    public void setInterceptor(Interceptor interceptor) {
        this.mInterceptor = interceptor;
    }

    @Override
    public void onClick(View view) {
        if (mInterceptor != null && mInterceptor.intercept(view)) {
            return;
        }
        onRealClick(view);
    }

    public abstract void onRealClick(View view);
}
