/*
 * Binds the appeal screen's text field, counter, icon label and submit button from the layout.
 * Submit clicks go through a debouncing listener to onClickBtnBottom. unbind clears the four
 * fields, detaches that single listener, and throws if called again.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SettingsAppealActivity_ViewBinding<T extends SettingsAppealActivity> implements Unbinder {
  protected T target;

  /**
   * Held apart from target.btnBottom so the listener can still be removed after that field is
   * nulled.
   */
  private View bottomView;

  @UiThread
  public SettingsAppealActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etLabel = Utils.findRequiredViewAsType(source, R.id.et_label, "field 'etLabel'", EditText.class);
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.tvIconAddLabel = Utils.findRequiredViewAsType(source, R.id.tv_icon_add_lable, "field 'tvIconAddLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    bottomView = view;
    // The debouncing listener ignores clicks until the main thread re-enables it after the
    // previous one, which limits duplicate appeal posts from a fast double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etLabel = null;
    target.tvCharacter = null;
    target.tvIconAddLabel = null;
    target.btnBottom = null;

    bottomView.setOnClickListener(null);
    bottomView = null;

    this.target = null;
  }
}
