/*
 * Binds ShareDialog's two share views to its click handlers, passing the clicked view through, and
 * keeps the views so unbind can detach the debouncing listeners.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class ShareDialog_ViewBinding<T extends ShareDialog> implements Unbinder {
  protected T target;

  private View weChatView;
  private View weChatMomentsView;

  @UiThread
  public ShareDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Fails with the quoted description if the layout lacks this id; the View is stored so unbind
    // can clear its listener.
    View weChatView = Utils.findRequiredView(source, R.id.wechat, "method 'onClickweChatSession'");
    this.weChatView = weChatView;
    weChatView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickweChatSession(v);
      }
    });
    View weChatMomentsView = Utils.findRequiredView(source, R.id.wechatmoments, "method 'onClickweChatTimeLine'");
    this.weChatMomentsView = weChatMomentsView;
    weChatMomentsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickweChatTimeLine(v);
      }
    });
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is only cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    weChatView.setOnClickListener(null);
    weChatView = null;
    weChatMomentsView.setOnClickListener(null);
    weChatMomentsView = null;

    this.target = null;
  }
}
