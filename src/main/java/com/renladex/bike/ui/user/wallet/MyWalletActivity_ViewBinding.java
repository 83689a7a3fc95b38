/*
 * Binds MyWalletActivity's amount texts, buttons and icons to its fields. The constructor looks
 * each view up in the source view and fails on any that is missing or of the wrong type; unbind
 * sets each field to null again and then drops the target.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binds MyWalletActivity's amount texts, buttons and icons. The click handlers are set by the
 * activity itself. unbind() may be called only once.
 */
public class MyWalletActivity_ViewBinding<T extends MyWalletActivity> implements Unbinder {
  /**
   * The activity being bound; it is null once unbind has run, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  @UiThread
  public MyWalletActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing from the layout
    // or the view is not of the given type; the quoted field name goes into that message.
    target.negative_amount_tip = Utils.findRequiredViewAsType(source, R.id.negative_amount_tip, "field 'negative_amount_tip'", TextView.class);
    target.tvLiandouAmount = Utils.findRequiredViewAsType(source, R.id.liandou_amount, "field 'tvLiandouAmount'", TextView.class);
    target.btnLiandouRecharge = Utils.findRequiredViewAsType(source, R.id.btn_liandou_recharge, "field 'btnLiandouRecharge'", TextView.class);
    target.ivCashForegift = Utils.findRequiredViewAsType(source, R.id.cash_foregift_right_icon, "field 'ivCashForegift'", ImageView.class);
    target.tvCashDeposit = Utils.findRequiredViewAsType(source, R.id.cash_deposit, "field 'tvCashDeposit'", TextView.class);
    target.btnCashForegift = Utils.findRequiredViewAsType(source, R.id.btn_cash_foregift, "field 'btnCashForegift'", TextView.class);
    target.ivCashDeposit = Utils.findRequiredViewAsType(source, R.id.cash_deposit_right_icon, "field 'ivCashDeposit'", ImageView.class);
    target.btnCashDeposit = Utils.findRequiredViewAsType(source, R.id.btn_cash_deposit, "field 'btnCashDeposit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.negative_amount_tip = null;
    target.tvLiandouAmount = null;
    target.btnLiandouRecharge = null;
    target.ivCashForegift = null;
    target.tvCashDeposit = null;
    target.btnCashForegift = null;
    target.ivCashDeposit = null;
    target.btnCashDeposit = null;

    // Dropped last, after every view field is cleared, so this binding no longer holds the
    // activity.
    this.target = null;
  }
}
