/*
 * Connects BottomDialogFragment's annotated fields and click handlers to the views of an inflated
 * layout, and undoes that on unbind. The constructor looks up each view in source, casts it where
 * a field receives it, and attaches debouncing click listeners that forward to the fragment's
 * handlers. Each view that has a handler is also stored in a private field so unbind can detach
 * its listener later. unbind clears every bound field and listener and then the target, so it can
 * succeed only once per binding.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PartScrollView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The type parameter lets one binding serve the fragment and its subclasses; target becomes null
 * after unbind.
 */
public class BottomDialogFragment_ViewBinding<T extends BottomDialogFragment> implements Unbinder {
  protected T target;

  /**
   * These hold every view that got a click listener, including the three that have no field on the
   * fragment, so unbind can remove the listeners.
   */
  private View viewReportFault;
  private View viewCallService;
  private View viewCommonQuestion;
  private View viewFeedback;
  private View viewHowToPark;
  private View viewRideAreaDescription;
  private View viewAboutPortage;
  private View viewGuideTitle;

  @UiThread
  public BottomDialogFragment_ViewBinding(T target, View source) {
    // The anonymous listeners capture the constructor parameter rather than this field; this field
    // is what unbind checks and clears.
    this.target = target;

    // findRequiredViewAsType looks up the id and casts the view, failing with the quoted
    // description if the view is missing or has another type.
    target.mVSGuide = Utils.findRequiredViewAsType(source, R.id.vsGuide, "field 'mVSGuide'", ViewSwitcher.class);
    target.mSDVBTBikeImage1 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage1, "field 'mSDVBTBikeImage1'", SimpleDraweeView.class);
    target.mSDVBTBikeImage2 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage2, "field 'mSDVBTBikeImage2'", SimpleDraweeView.class);
    target.mSDVBTBikeImage3 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage3, "field 'mSDVBTBikeImage3'", SimpleDraweeView.class);
    target.mRGBikeType = Utils.findRequiredViewAsType(source, R.id.rgBikeType, "field 'mRGBikeType'", RadioGroup.class);
    target.mSDVQRBikeImage1 = Utils.findRequiredViewAsType(source, R.id.sdvQRBikeImage1, "field 'mSDVQRBikeImage1'", SimpleDraweeView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.svRoot, "field 'mScrollView'", PartScrollView.class);
    // A view that has both a field and a handler is fetched once as a plain View, cast for the
    // field, and kept for unbind.
    View tvReportFault = Utils.findRequiredView(source, R.id.tvReportFault, "field 'tvReportFault' and method 'onClickReportFault'");
    target.tvReportFault = Utils.castView(tvReportFault, R.id.tvReportFault, "field 'tvReportFault'", TextView.class);
    viewReportFault = tvReportFault;
    // DebouncingOnClickListener suppresses rapid repeat clicks before forwarding to the fragment's
    // handler.
    tvReportFault.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickReportFault();
      }
    });
    View tvFeedback = Utils.findRequiredView(source, R.id.tvFeedback, "field 'tvFeedback' and method 'onClickFeedback'");
    target.tvFeedback = Utils.castView(tvFeedback, R.id.tvFeedback, "field 'tvFeedback'", TextView.class);
    viewFeedback = tvFeedback;
    tvFeedback.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickFeedback();
      }
    });
    View tvCommonQuestion = Utils.findRequiredView(source, R.id.tvCommonQuestion, "field 'tvCommonQuestion' and method 'onClickCommonQuestion'");
    target.tvCommonQuestion = Utils.castView(tvCommonQuestion, R.id.tvCommonQuestion, "field 'tvCommonQuestion'", TextView.class);
    viewCommonQuestion = tvCommonQuestion;
    tvCommonQuestion.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickCommonQuestion();
      }
    });
    View tvCallService = Utils.findRequiredView(source, R.id.tvCallService, "field 'tvCallService' and method 'onClickCallService'");
    target.tvCallService = Utils.castView(tvCallService, R.id.tvCallService, "field 'tvCallService'", TextView.class);
    viewCallService = tvCallService;
    tvCallService.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickCallService();
      }
    });
    View tvHowToPark = Utils.findRequiredView(source, R.id.tvHowToPark, "field 'tvHowToPark' and method 'onClickHowToPark'");
    target.tvHowToPark = Utils.castView(tvHowToPark, R.id.tvHowToPark, "field 'tvHowToPark'", TextView.class);
    viewHowToPark = tvHowToPark;
    tvHowToPark.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickHowToPark();
      }
    });
    // The PAD texts are fields only and get no click handling.
    target.tvPAD1 = Utils.findRequiredViewAsType(source, R.id.tvPAD1, "field 'tvPAD1'", TextView.class);
    target.tvPAD2 = Utils.findRequiredViewAsType(source, R.id.tvPAD2, "field 'tvPAD2'", TextView.class);
    target.tvPAD3 = Utils.findRequiredViewAsType(source, R.id.tvPAD3, "field 'tvPAD3'", TextView.class);
    // This id and the two below have handlers but no fragment field, so only the listener and the
    // stored View are set up.
    viewRideAreaDescription = Utils.findRequiredView(source, R.id.tvRideAreaDescription, "method 'onClickRideAreaDescription'");
    viewRideAreaDescription.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickRideAreaDescription();
      }
    });
    viewAboutPortage = Utils.findRequiredView(source, R.id.tvAboutPortage, "method 'onClickAboutPortage'");
    viewAboutPortage.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickAboutPortage();
      }
    });
    viewGuideTitle = Utils.findRequiredView(source, R.id.ivGuideTitle, "method 'onClickGuideTitle'");
    viewGuideTitle.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickGuideTitle();
      }
    });
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of dereferencing the view fields that
    // were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view references lets the fragment outlive its view hierarchy without
    // keeping it alive.
    target.mVSGuide = null;
    target.mSDVBTBikeImage1 = null;
    target.mSDVBTBikeImage2 = null;
    target.mSDVBTBikeImage3 = null;
    target.mRGBikeType = null;
    target.mSDVQRBikeImage1 = null;
    target.mScrollView = null;
    target.tvReportFault = null;
    target.tvFeedback = null;
    target.tvCommonQuestion = null;
    target.tvCallService = null;
    target.tvHowToPark = null;
    target.tvPAD1 = null;
    target.tvPAD2 = null;
    target.tvPAD3 = null;

    // Detaching the listeners stops the views from reaching the fragment through the captured
    // target.
    viewReportFault.setOnClickListener(null);
    viewReportFault = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewCommonQuestion.setOnClickListener(null);
    viewCommonQuestion = null;
    viewCallService.setOnClickListener(null);
    viewCallService = null;
    viewHowToPark.setOnClickListener(null);
    viewHowToPark = null;
    viewRideAreaDescription.setOnClickListener(null);
    viewRideAreaDescription = null;
    viewAboutPortage.setOnClickListener(null);
    viewAboutPortage = null;
    viewGuideTitle.setOnClickListener(null);
    viewGuideTitle = null;

    // Cleared last, because this is the marker the guard above checks.
    this.target = null;
  }
}
