/*
 * Binds a ReportFailureActivity's views and resources to its fields. The constructor looks up each
 * required view under source, casts it and stores it on the target. For the scan, rescan,
 * bottom-button and phone views it also attaches debounced click listeners that forward to the
 * target's handler methods. Last, it resolves a color and a pixel size into the target. unbind
 * undoes all of this: it nulls the target's view fields, detaches the four listeners and drops its
 * own references, so it works once per constructor call and throws IllegalStateException on any
 * later call.
 */
package com.renladex.bike.ui.report;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

public class ReportFailureActivity_ViewBinding<T extends ReportFailureActivity> implements Unbinder {
  /**
   * Held only so unbind can reach the target's fields; nulling it at the end of unbind is how a
   * repeated call is detected.
   */
  protected T target;

  /**
   * The four clickable views are kept here so that unbind can remove their listeners even after it
   * has cleared the target's fields.
   */
  private View tvScanView;

  private View tvRescanView;

  private View btnBottomView;

  private View ivPhoneView;

  @UiThread
  public ReportFailureActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // ButterKnife throws if the id is absent or the view is not of the given class, and the quoted
    // description names the field in that error.
    target.scanViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'scanViewSwitcher'", ViewSwitcher.class);
    View view;
    // A single lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.tv_scan, "field 'tvScan' and method 'onClickScan'");
    target.tvScan = Utils.castView(view, R.id.tv_scan, "field 'tvScan'", TextView.class);
    tvScanView = view;
    // A DebouncingOnClickListener ignores rapid repeat taps, so a quick double tap reaches
    // onClickScan once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickScan();
      }
    });
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvCodeLabel = Utils.findRequiredViewAsType(source, R.id.tv_codeTag, "field 'tvCodeLabel'", TextView.class);
    // The rescan view routes to the same onClickScan handler as tvScan, so both entry points share
    // one scan flow.
    view = Utils.findRequiredView(source, R.id.tv_re_scancode, "field 'tvRescan' and method 'onClickScan'");
    target.tvRescan = Utils.castView(view, R.id.tv_re_scancode, "field 'tvRescan'", TextView.class);
    tvRescanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickScan();
      }
    });
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scroll_content, "field 'scrollContent'", RelativeLayout.class);
    target.etLabel = Utils.findRequiredViewAsType(source, R.id.et_label, "field 'etLabel'", EditText.class);
    target.tvCameraTip = Utils.findRequiredViewAsType(source, R.id.tvCameraTip, "field 'tvCameraTip'", TextView.class);
    target.tvTakePhotoTitle = Utils.findRequiredViewAsType(source, R.id.tvTakePhotoTitle, "field 'tvTakePhotoTitle'", TextView.class);
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.tvCustomerService = Utils.findRequiredViewAsType(source, R.id.customer_service, "field 'tvCustomerService'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    btnBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the other handlers, this one receives the clicked view.
        target.onClickBtnBottom(v);
      }
    });
    target.tvExtraInfo = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tvExtraInfo'", TextView.class);
    target.mGVFailure = Utils.findRequiredViewAsType(source, R.id.gvFailure, "field 'mGVFailure'", ExpandableHeightGridView.class);
    target.mIVBike = Utils.findRequiredViewAsType(source, R.id.ivBike, "field 'mIVBike'", ImageView.class);
    target.mTCLTags = Utils.findRequiredViewAsType(source, R.id.tclTags, "field 'mTCLTags'", TagContainerLayout.class);
    target.mTVSelectFailureType = Utils.findRequiredViewAsType(source, R.id.tvSelectFailureType, "field 'mTVSelectFailureType'", TextView.class);
    target.mTVAddLabel = Utils.findRequiredViewAsType(source, R.id.tv_icon_add_lable, "field 'mTVAddLabel'", TextView.class);
    // The phone icon gets no field on the target, only a listener, which is why unbind nulls no
    // target field for it.
    view = Utils.findRequiredView(source, R.id.ivPhone, "method 'onClickPhone'");
    ivPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPhone();
      }
    });

    // Resources come from the source view's context, so they follow its theme and configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    // ContextCompat resolves the color on every API level the support library covers.
    target.spanColor = ContextCompat.getColor(context, R.color.yellow_1);
    // getDimensionPixelSize converts the dimension to whole pixels and rounds it, never yielding
    // zero for a non-zero size.
    target.spanSize = res.getDimensionPixelSize(R.dimen.report_bike_failure_span_text_size);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing this.target at the end of unbind makes a second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scanViewSwitcher = null;
    target.tvScan = null;
    target.tvCode = null;
    target.tvCodeLabel = null;
    target.tvRescan = null;
    target.scrollContent = null;
    target.etLabel = null;
    target.tvCameraTip = null;
    target.tvTakePhotoTitle = null;
    target.tvCharacter = null;
    target.tvCustomerService = null;
    target.btnBottom = null;
    target.tvExtraInfo = null;
    target.mGVFailure = null;
    target.mIVBike = null;
    target.mTCLTags = null;
    target.mTVSelectFailureType = null;
    target.mTVAddLabel = null;

    // Removing the listeners releases the anonymous classes, each of which holds the target.
    tvScanView.setOnClickListener(null);
    tvScanView = null;
    tvRescanView.setOnClickListener(null);
    tvRescanView = null;
    btnBottomView.setOnClickListener(null);
    btnBottomView = null;
    ivPhoneView.setOnClickListener(null);
    ivPhoneView = null;

    // Cleared last so the guard above rejects any later call.
    this.target = null;
  }
}
