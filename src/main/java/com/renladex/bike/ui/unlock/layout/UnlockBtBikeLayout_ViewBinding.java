/*
 * Binds eleven views onto the fields of an UnlockBtBikeLayout, the navigation bar among them, and
 * later clears them. Each field is filled by an id lookup under the source view, cast to the
 * field's type. unbind nulls the same eleven fields and then the target, which makes the binding
 * single-use.
 */
package com.renladex.bike.ui.unlock.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.R;

public class UnlockBtBikeLayout_ViewBinding<T extends UnlockBtBikeLayout> implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks a cleared binding.
   */
  protected T target;

  @UiThread
  public UnlockBtBikeLayout_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id, or a view of the wrong type, throws with the quoted field name in the message,
    // so the layout must contain every id used here.
    target.ivAnim = Utils.findRequiredViewAsType(source, R.id.anim, "field 'ivAnim'", ImageView.class);
    target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'ivSuccess'", ImageView.class);
    target.vsState = Utils.findRequiredViewAsType(source, R.id.vs_state, "field 'vsState'", ViewSwitcher.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.unlock_progress, "field 'progressBar'", ProgressBar.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
    // The navigation bar is bound as a required view too, so the layout must include one with this
    // id.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.tvBikeCodeTitle = Utils.findRequiredViewAsType(source, R.id.tvBikeCodeTitle, "field 'tvBikeCodeTitle'", TextView.class);
    target.mLLBikeCode = Utils.findRequiredViewAsType(source, R.id.llBikeCode, "field 'mLLBikeCode'", LinearLayout.class);
    target.mSDVAd = Utils.findRequiredViewAsType(source, R.id.sdvAd, "field 'mSDVAd'", SimpleDraweeView.class);
    // tvBikeCode and tv_bikecode are different ids feeding different fields.
    target.mTVBikeCode = Utils.findRequiredViewAsType(source, R.id.tvBikeCode, "field 'mTVBikeCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, since the first call nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAnim = null;
    target.ivSuccess = null;
    target.vsState = null;
    target.progressBar = null;
    target.tvState = null;
    target.tvBikeCode = null;
    target.navigationBar = null;
    target.tvBikeCodeTitle = null;
    target.mLLBikeCode = null;
    target.mSDVAd = null;
    target.mTVBikeCode = null;

    // Cleared last, after all the view fields.
    this.target = null;
  }
}
