/*
 * Binds eight views of an UnlockQrBikeLayout by id, casts each to its field's type, and resolves
 * one string resource into a field. unbind nulls the eight view fields and then the target, so a
 * second unbind throws.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class UnlockQrBikeLayout_ViewBinding<T extends UnlockQrBikeLayout> implements Unbinder {
  protected T target;

  @UiThread
  public UnlockQrBikeLayout_ViewBinding(T target, View source) {
    this.target = target;

    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'ivProgress'", ImageView.class);
    target.ivProgressBike = Utils.findRequiredViewAsType(source, R.id.iv_progress_bike, "field 'ivProgressBike'", ImageView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    // The title is looked up by an id whose name differs in style from the other ids; it must
    // still exist under source, or binding fails.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.llloginsdk_nav_title, "field 'tvTitle'", TextView.class);
    target.unlockStatus = Utils.findRequiredViewAsType(source, R.id.unlock_status, "field 'unlockStatus'", TextView.class);
    target.unlockSuccessCount = Utils.findRequiredViewAsType(source, R.id.unlock_success_count_today, "field 'unlockSuccessCount'", TextView.class);
    target.unlockIntroTitle = Utils.findRequiredViewAsType(source, R.id.unlock_intro_title, "field 'unlockIntroTitle'", TextView.class);
    target.unlockIntroBody = Utils.findRequiredViewAsType(source, R.id.unlock_intro_body, "field 'unlockIntroBody'", TextView.class);

    // The string is read through the source view's context, once, at bind time.
    Context context = source.getContext();
    Resources res = context.getResources();
    // reunlock is a String, not a view, and unbind leaves it set.
    target.reunlock = res.getString(R.string.shake_bike_to_re_unlock);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivProgress = null;
    target.ivProgressBike = null;
    target.viewSwitcher = null;
    target.tvTitle = null;
    target.unlockStatus = null;
    target.unlockSuccessCount = null;
    target.unlockIntroTitle = null;
    target.unlockIntroBody = null;

    this.target = null;
  }
}
