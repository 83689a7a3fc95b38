/*
 * Connects SettingsActivity's menu fields to its layout. Clicks on the personal info, feedback,
 * clear cache and about rows are forwarded to their handlers through debouncing listeners. unbind
 * clears those fields and detaches the four listeners, and a second call throws.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  protected T target;

  /**
   * Each clickable view is held here as well as on the target, so unbind can detach its listener
   * after the target's fields are nulled.
   */
  private View personalInfoView;

  private View feedbackView;

  private View clearCacheView;

  private View aboutView;

  @UiThread
  public SettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id throws at bind time with this description as the message.
    view = Utils.findRequiredView(source, R.id.personal_info, "field 'tvPersonalInfo' and method 'onClickPersonalInfo'");
    target.tvPersonalInfo = Utils.castView(view, R.id.personal_info, "field 'tvPersonalInfo'", TextView.class);
    personalInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPersonalInfo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "field 'tvFeedback' and method 'onClickFeedback'");
    target.tvFeedback = Utils.castView(view, R.id.feedback, "field 'tvFeedback'", TextView.class);
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFeedback(p0);
      }
    });
    // btnLogout is bound without a listener, because SettingsActivity installs its own
    // confirm-dialog listener after binding. unbind nulls the field but does not detach that
    // listener.
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btnLogout'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clear_cache, "field 'tvClearCache' and method 'onClickClearCache'");
    target.tvClearCache = Utils.castView(view, R.id.clear_cache, "field 'tvClearCache'", TextView.class);
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClearCache(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "field 'tvAbout' and method 'onClickAbout'");
    target.tvAbout = Utils.castView(view, R.id.about, "field 'tvAbout'", TextView.class);
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbout(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind, since target becomes null only at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPersonalInfo = null;
    target.tvFeedback = null;
    target.btnLogout = null;
    target.tvClearCache = null;
    target.tvAbout = null;

    // Only the four views that got listeners in the constructor are detached. The appeal row's
    // listener, set in onCreate, lies outside this binding.
    personalInfoView.setOnClickListener(null);
    personalInfoView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;

    this.target = null;
  }
}
