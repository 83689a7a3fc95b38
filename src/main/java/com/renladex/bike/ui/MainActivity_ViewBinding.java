/*
 * Wires a MainActivity to its layout: the constructor looks up each required view by id in the
 * given root, stores it in the activity's fields, and attaches click handlers that forward to
 * activity methods. The seven private View fields remember the clickable views so that unbind can
 * later detach their listeners. The constructor must run before any bound field is used, and
 * unbind may run once only. It clears every field, listener and the target reference, so a second
 * call throws.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind checks it to detect a repeated call.
   */
  protected T target;

  /**
   * Each of these holds a view that has a click listener, kept only so unbind can clear that
   * listener.
   */
  private View mapRefreshView;

  private View recommendedStationView;

  private View rideAreaView;

  private View myLocationView;

  private View customerServiceView;

  private View moreServiceView;

  private View messageView;

  /**
   * Precondition: every id looked up below must exist in source with a compatible type. Otherwise
   * Utils throws IllegalStateException, whose message includes the quoted description.
   */
  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view so a single lookup serves both the field assignment and the
    // listener.
    View view;
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.leftDrawer = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout_drawer, "field 'leftDrawer'", ViewGroup.class);
    target.mTopUseBikeView = Utils.findRequiredViewAsType(source, R.id.home_top, "field 'mTopUseBikeView'", HomeTopPopWindow.class);
    target.viewSwitcherBtnMapTop = Utils.findRequiredViewAsType(source, R.id.view_switcher_btn_map_top, "field 'viewSwitcherBtnMapTop'", ViewSwitcher.class);
    target.btnMapTopHangTag = Utils.findRequiredViewAsType(source, R.id.btn_map_top_hang_tag, "field 'btnMapTopHangTag'", ImageView.class);
    target.btnQrLockHangTag = Utils.findRequiredViewAsType(source, R.id.hang_tag_qr_lock, "field 'btnQrLockHangTag'", ImageView.class);
    target.rlBtnMapTop = Utils.findRequiredViewAsType(source, R.id.rl_btn_map_top, "field 'rlBtnMapTop'", RelativeLayout.class);
    target.btnMapTop = Utils.findRequiredViewAsType(source, R.id.btn_map_top, "field 'btnMapTop'", TextView.class);
    target.btnMapMainContainer = Utils.findRequiredViewAsType(source, R.id.main_button_container, "field 'btnMapMainContainer'", ViewGroup.class);
    target.mapArea = Utils.findRequiredViewAsType(source, R.id.map_area, "field 'mapArea'", ViewGroup.class);
    // The description names both the field and the method, so a missing view reports both bindings
    // that depend on it.
    view = Utils.findRequiredView(source, R.id.map_refresh_container, "field 'mapRefreshContainer' and method 'onClickMapRefresh'");
    // castView checks the already-found view against ImageView/ViewGroup and fails with the field
    // description if the type differs.
    target.mapRefreshContainer = Utils.castView(view, R.id.map_refresh_container, "field 'mapRefreshContainer'", ViewGroup.class);
    mapRefreshView = view;
    // DebouncingOnClickListener drops a click that arrives before clicks are re-enabled on the
    // main thread, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Uses the captured constructor parameter rather than this.target, so the listener keeps
        // the activity reachable until unbind detaches it.
        target.onClickMapRefresh();
      }
    });
    target.ivMapRefresh = Utils.findRequiredViewAsType(source, R.id.iv_map_refresh, "field 'ivMapRefresh'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_map_recommended_bike_station, "field 'ivMapRecommendedBikeStation' and method 'onClickMapRecommendedStation'");
    target.ivMapRecommendedBikeStation = Utils.castView(view, R.id.iv_map_recommended_bike_station, "field 'ivMapRecommendedBikeStation'", ImageView.class);
    recommendedStationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapRecommendedStation();
      }
    });
    target.cbMapMenu = Utils.findRequiredViewAsType(source, R.id.check_box_map_menu, "field 'cbMapMenu'", CheckBox.class);
    target.stepView = Utils.findRequiredViewAsType(source, R.id.stepview, "field 'stepView'", DrawerStepView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.personalTopAdsView = Utils.findRequiredViewAsType(source, R.id.ads_personal_top, "field 'personalTopAdsView'", ViewGroup.class);
    target.personalBottomAdsView = Utils.findRequiredViewAsType(source, R.id.ads_personal_bottom, "field 'personalBottomAdsView'", ViewGroup.class);
    target.homeMarqueeAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_marquee, "field 'homeMarqueeAdsView'", ViewGroup.class);
    target.homeTopAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_top, "field 'homeTopAdsView'", ViewGroup.class);
    target.homeMiddleAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_middle, "field 'homeMiddleAdsView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_ride_area, "field 'mIVRideArea' and method 'onClickMapRideArea'");
    target.mIVRideArea = Utils.castView(view, R.id.btn_ride_area, "field 'mIVRideArea'", ImageView.class);
    rideAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapRideArea();
      }
    });
    // The radio group and its two buttons are bound as plain fields; any check-change handling is
    // left to the activity.
    target.mRGTopCheck = Utils.findRequiredViewAsType(source, R.id.rgCheck, "field 'mRGTopCheck'", RadioGroup.class);
    target.mRBBike = Utils.findRequiredViewAsType(source, R.id.rbCheckBike, "field 'mRBBike'", RadioButton.class);
    target.mRBStation = Utils.findRequiredViewAsType(source, R.id.rbCheckStation, "field 'mRBStation'", RadioButton.class);
    // This view and the three after it get only a listener, no activity field, so the retained
    // View field is the only way unbind can reach them.
    view = Utils.findRequiredView(source, R.id.btn_map_my_location, "method 'onClickMapMyLocation'");
    myLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapMyLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_map_customer_service, "method 'onClickMapCustomerService'");
    customerServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapCustomerService();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more_service, "method 'onClickMapMoreService'");
    moreServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapMoreService();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_message, "method 'onClickMessage'");
    messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind, which would otherwise null fields again and hit null
    // retained views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping these references means the activity no longer holds views that may belong to a
    // discarded layout.
    target.navigationBar = null;
    target.mDrawerLayout = null;
    target.leftDrawer = null;
    target.mTopUseBikeView = null;
    target.viewSwitcherBtnMapTop = null;
    target.btnMapTopHangTag = null;
    target.btnQrLockHangTag = null;
    target.rlBtnMapTop = null;
    target.btnMapTop = null;
    target.btnMapMainContainer = null;
    target.mapArea = null;
    target.mapRefreshContainer = null;
    target.ivMapRefresh = null;
    target.ivMapRecommendedBikeStation = null;
    target.cbMapMenu = null;
    target.stepView = null;
    target.avatar = null;
    target.personalTopAdsView = null;
    target.personalBottomAdsView = null;
    target.homeMarqueeAdsView = null;
    target.homeTopAdsView = null;
    target.homeMiddleAdsView = null;
    target.mIVRideArea = null;
    target.mRGTopCheck = null;
    target.mRBBike = null;
    target.mRBStation = null;

    // Removing each listener breaks the view-to-activity reference created by the anonymous
    // listeners above; nulling the field alone would leave the listener attached.
    mapRefreshView.setOnClickListener(null);
    mapRefreshView = null;
    recommendedStationView.setOnClickListener(null);
    recommendedStationView = null;
    rideAreaView.setOnClickListener(null);
    rideAreaView = null;
    myLocationView.setOnClickListener(null);
    myLocationView = null;
    customerServiceView.setOnClickListener(null);
    customerServiceView = null;
    moreServiceView.setOnClickListener(null);
    moreServiceView = null;
    messageView.setOnClickListener(null);
    messageView = null;

    // Cleared last, so the guard above makes any later unbind call fail immediately.
    this.target = null;
  }
}
