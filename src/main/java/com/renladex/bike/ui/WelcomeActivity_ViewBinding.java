/*
 * Connects WelcomeActivity's view fields to the views of its layout, and later releases them. The
 * constructor searches the given source view by id, so it must run after the layout is in place.
 * unbind clears every field the constructor set and works only once per binding.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.R;

public class WelcomeActivity_ViewBinding<T extends WelcomeActivity> implements Unbinder {
    protected T target;

    @UiThread
    public WelcomeActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing or the view has
        // another type, so a layout mismatch shows up as soon as the screen is bound.
        target.mFLFlash = Utils.findRequiredViewAsType(source, R.id.flFlash, "field 'mFLFlash'", FrameLayout.class);
        target.mIVDefaultAd = Utils.findRequiredViewAsType(source, R.id.ivDefaultAd, "field 'mIVDefaultAd'", ImageView.class);
        target.mFLAutoFlash = Utils.findRequiredViewAsType(source, R.id.flAutoFlash, "field 'mFLAutoFlash'", FrameLayout.class);
        target.mCBAutoFlash = Utils.findRequiredViewAsType(source, R.id.cbAutoFlash, "field 'mCBAutoFlash'", ViewGroup.class);
        target.mSDVFlash = Utils.findRequiredViewAsType(source, R.id.sdvFlash, "field 'mSDVFlash'", SimpleDraweeView.class);
        target.mTVSkipFlash = Utils.findRequiredViewAsType(source, R.id.tvSkipFlash, "field 'mTVSkipFlash'", TextView.class);
        target.mTVSkipAutoFlash = Utils.findRequiredViewAsType(source, R.id.tvSkipAutoFlash, "field 'mTVSkipAutoFlash'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing, because target is set to null
        // at the end of the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mFLFlash = null;
        target.mIVDefaultAd = null;
        target.mFLAutoFlash = null;
        target.mCBAutoFlash = null;
        target.mSDVFlash = null;
        target.mTVSkipFlash = null;
        target.mTVSkipAutoFlash = null;

        this.target = null;
    }
}
