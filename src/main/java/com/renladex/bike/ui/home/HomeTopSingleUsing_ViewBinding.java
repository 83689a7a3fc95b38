/*
 * Binds the views of a HomeTopSingleUsing to its fields and sends clicks on the appeal text to its
 * tvAppealClick method. The constructor fills every field from the source view. unbind then nulls
 * those fields and detaches the click listener. The two must run in that order, and unbind only
 * once.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopSingleUsing_ViewBinding<T extends HomeTopSingleUsing> implements Unbinder {
  protected T target;

  /**
   * The appeal view is kept here as well as in the target. This lets unbind detach its listener
   * after the target's field has been cleared.
   */
  private View tvAppealView;

  @UiThread
  public HomeTopSingleUsing_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup finds the id under source and casts it to the given class. ButterKnife throws an
    // IllegalStateException naming the quoted field when a view is missing, so the layout must
    // hold every id used below.
    target.tvBikeFailureCheck = Utils.findRequiredViewAsType(source, R.id.tvBikeFailureCheck, "field 'tvBikeFailureCheck'", TextView.class);
    target.mTVLockRightNow = Utils.findRequiredViewAsType(source, R.id.tvLockRightNow, "field 'mTVLockRightNow'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tvTip'", TextView.class);
    target.tvCheckCountDownTip = Utils.findRequiredViewAsType(source, R.id.tvCheckCountDownTip, "field 'tvCheckCountDownTip'", TextView.class);
    target.mTVCheckCountDown = Utils.findRequiredViewAsType(source, R.id.tvCheckCountDown, "field 'mTVCheckCountDown'", TextView.class);
    target.mPBCountDown = Utils.findRequiredViewAsType(source, R.id.pbCountDown, "field 'mPBCountDown'", ProgressBar.class);
    // The appeal view is looked up once as a plain View. That one lookup serves both the field
    // cast and the click binding.
    view = Utils.findRequiredView(source, R.id.tv_appeal, "field 'tvAppeal' and method 'tvAppealClick'");
    target.tvAppeal = Utils.castView(view, R.id.tv_appeal, "field 'tvAppeal'", TextView.class);
    tvAppealView = view;
    // DebouncingOnClickListener drops a second click that comes before the first one's frame has
    // passed, so a quick double tap calls tvAppealClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvAppealClick();
      }
    });
    target.mRLLimit = Utils.findRequiredViewAsType(source, R.id.rlLimit, "field 'mRLLimit'", RelativeLayout.class);
    target.mRLNoLimit = Utils.findRequiredViewAsType(source, R.id.rlNoLimit, "field 'mRLNoLimit'", RelativeLayout.class);
    target.mVSContent = Utils.findRequiredViewAsType(source, R.id.vsContent, "field 'mVSContent'", RelativeLayout.class);
    target.drivemessageView = Utils.findRequiredViewAsType(source, R.id.bike_info, "field 'drivemessageView'", TopViewDriveMessageView.class);
    target.mSPBig = Utils.findRequiredView(source, R.id.spBig, "field 'mSPBig'");
    target.mSPSmall = Utils.findRequiredView(source, R.id.spSmall, "field 'mSPSmall'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The null check on target makes a second unbind throw instead of touching views that are
    // already cleared.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBikeFailureCheck = null;
    target.mTVLockRightNow = null;
    target.tvTip = null;
    target.tvCheckCountDownTip = null;
    target.mTVCheckCountDown = null;
    target.mPBCountDown = null;
    target.tvAppeal = null;
    target.mRLLimit = null;
    target.mRLNoLimit = null;
    target.mVSContent = null;
    target.drivemessageView = null;
    target.mSPBig = null;
    target.mSPSmall = null;

    // The listener is removed because the view may outlive this binding.
    tvAppealView.setOnClickListener(null);
    tvAppealView = null;

    this.target = null;
  }
}
