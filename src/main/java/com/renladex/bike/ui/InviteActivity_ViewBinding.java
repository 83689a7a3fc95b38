/*
 * Binds InviteActivity's three text views and its copy button under a given root view. Clicks on
 * the button reach onClickCopy through a debouncing listener. The button has no field on the
 * target, so only btnCopyView keeps it for unbind. unbind nulls the fields, removes the listener
 * and throws IllegalStateException if called twice.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> implements Unbinder {
    protected T target;

    private View btnCopyView;


    @UiThread
    public InviteActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mTVInvitationTip = Utils.findRequiredViewAsType(source, R.id.tvInvitationTip, "field 'mTVInvitationTip'", TextView.class);
        target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
        target.tvCopyTip = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tvCopyTip'", TextView.class);
        // The description names only the method because no field receives this view.
        View view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onClickCopy'");
        btnCopyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickCopy();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTVInvitationTip = null;
        target.tvDes=null;
        target.tvCopyTip=null;
        // Removing the listener drops the anonymous listener's reference to the target.
        btnCopyView.setOnClickListener(null);
        btnCopyView = null;

        this.target = null;
    }
}
