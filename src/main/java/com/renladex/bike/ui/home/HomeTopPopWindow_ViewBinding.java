/*
 * ButterKnife binding for HomeTopPopWindow. It finds the close view and the view switcher in
 * source and stores them in the target's fields. It wires a debounced click on the close view to
 * close(). unbind clears both fields and the listener; calling it a second time throws
 * IllegalStateException.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopPopWindow_ViewBinding<T extends HomeTopPopWindow> implements Unbinder {
  protected T target;

  private View tvCloseView;

  @UiThread
  public HomeTopPopWindow_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.tv_colse, "field 'tvClose' and method 'close'");
    target.tvClose = view;
    tvCloseView = view;
    // DebouncingOnClickListener ignores a repeat tap that arrives before the previous click has
    // been posted through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'mViewSwitcher'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvClose = null;
    target.mViewSwitcher = null;

    tvCloseView.setOnClickListener(null);
    tvCloseView = null;

    this.target = null;
  }
}
