/*
 * Shows a bottom-sheet dialog with service shortcuts and a riding guide whose two pages are
 * switched by a radio group. onCreateView inflates the layout, has ButterKnife bind the annotated
 * views and click handlers, and then initView sets the texts, the dismiss targets, the scroll and
 * radio listeners, and loads three animated assets once. onStart then stretches the dialog window
 * to full width on a transparent background. The clickToScroll flag is shared by the scroll
 * listener and the guide-title click, so the title jumps the scroll view down only while it rests
 * at the top.
 */
package com.renladex.bike.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.FAQActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.ui.weight.PartScrollView;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;

public class BottomDialogFragment extends DialogFragment {
  private static final String TAG = "BottomDialogFragment";

  @BindView(R.id.svRoot) PartScrollView mScrollView;
  @BindView(R.id.vsGuide) ViewSwitcher mVSGuide;
  @BindView(R.id.sdvBTBikeImage1) SimpleDraweeView mSDVBTBikeImage1;
  @BindView(R.id.sdvBTBikeImage2) SimpleDraweeView mSDVBTBikeImage2;
  @BindView(R.id.sdvBTBikeImage3) SimpleDraweeView mSDVBTBikeImage3;

  @BindView(R.id.rgBikeType) RadioGroup mRGBikeType;
  @BindView(R.id.sdvQRBikeImage1) SimpleDraweeView mSDVQRBikeImage1;

  @BindView(R.id.tvReportFault) TextView tvReportFault;
  @BindView(R.id.tvCallService) TextView tvCallService;
  @BindView(R.id.tvCommonQuestion) TextView tvCommonQuestion;
  @BindView(R.id.tvFeedback) TextView tvFeedback;
  @BindView(R.id.tvHowToPark) TextView tvHowToPark;

  @BindView(R.id.tvPAD1) TextView tvPAD1;
  @BindView(R.id.tvPAD2) TextView tvPAD2;
  @BindView(R.id.tvPAD3) TextView tvPAD3;

  /**
   * Set once setBtBikePictures has attached the gif controllers, so any later call on this
   * instance does nothing.
   */
  private boolean hasSetBtBikePictures = false;
  /**
   * True at start and whenever the scroll view reports its top; reaching the bottom or middle
   * clears it, and so does a title-triggered scroll, so the guide-title click acts only from the
   * top.
   */
  private boolean clickToScroll = true;

  public static BottomDialogFragment instance() {
    return new BottomDialogFragment();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle has to run here, before the dialog is created, for the theme to take effect.
    setStyle(STYLE_NORMAL, R.style.LLLoginSDK_dialog);
  }

  @Override public void onStart() {
    super.onStart();

    // Without a dialog, or a dialog without a window yet, there is nothing to size, so the method
    // stops quietly.
    if (getDialog() == null) {
      return;
    }
    final Window window = getDialog().getWindow();
    if (window == null) {
      return;
    }
    // Replacing the themed window background means only the inflated layout's own backgrounds are
    // drawn.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    // Full screen width and content height; the changed attributes only take effect once they are
    // written back with setAttributes.
    final WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
    lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    // Binding has to come before initView, which dereferences the bound fields.
    ButterKnife.bind(this, view);

    initView(view);

    return view;
  }

  private void initView(View view) {
    tvReportFault.setText(R.string.P1_0_W12);
    tvCallService.setText(R.string.P1_0_W13);
    tvCommonQuestion.setText(R.string.P1_0_W14);
    tvFeedback.setText(R.string.P1_0_W15);
    tvHowToPark.setText(R.string.P1_0_W16);

    ((TextView) view.findViewById(R.id.ivGuideTitle)).setText(R.string.P1_0_W17);
    ((TextView) view.findViewById(R.id.ivBTBikeTitle1)).setText(R.string.P1_0_W21);
    ((TextView) view.findViewById(R.id.ivBTBikeTitle2)).setText(R.string.P1_0_W23);
    ((TextView) view.findViewById(R.id.ivBTBikeTitle3)).setText(R.string.P1_0_W25);

    tvPAD1.setText(R.string.P1_0_W22);
    tvPAD2.setText(R.string.P1_0_W24);
    tvPAD3.setText(R.string.P1_0_W26);

    // Tapping the space above the sheet, the close icon or the empty area below each closes the
    // dialog.
    view.findViewById(R.id.topSpace).setOnClickListener(v -> dismiss());
    view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
    view.findViewById(R.id.rlBottomEmpty).setOnClickListener(v -> dismiss());

    // Tracks where the scroll view rests; only the top state re-enables the guide-title jump.
    mScrollView.setOnScrollWhereListener(new PartScrollView.IScrollToTopBottomListener() {
      @Override public void onScrollToTop() {
        clickToScroll = true;
        DebugLog.i("onScrollToTop");
      }

      @Override public void onScrollToBottom() {
        clickToScroll = false;
        DebugLog.i("onScrollToBottom");
      }

      @Override public void onScrollToCenter() {
        clickToScroll = false;
        DebugLog.i("onScrollToCenter");
      }
    });
    // Page 0 of the switcher is the BT bike guide and page 1 the QR bike guide; any other checked
    // id leaves the page as it is.
    mRGBikeType.setOnCheckedChangeListener((group, checkedId) -> {
      switch (checkedId) {
        case R.id.rbBTBike:
          mVSGuide.setDisplayedChild(0);
          break;
        case R.id.rbQRBike:
          mVSGuide.setDisplayedChild(1);
          break;
      }
    });
    // Starts on the BT page; the listener set just above only sees later check changes.
    mVSGuide.setDisplayedChild(0);

    setBtBikePictures();
  }

  /**
   * Loads three gif assets into the BT guide images with autoplay on, building a separate
   * controller from each asset URI.
   */
  private void setBtBikePictures() {
    if (hasSetBtBikePictures) {
      return;
    }
    hasSetBtBikePictures = true;

    Uri uri = Uri.parse("asset:///home_bottom_bt_bike_guide1.gif");
    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .setAutoPlayAnimations(true)
        .build();
    mSDVBTBikeImage1.setController(controller);

    uri = Uri.parse("asset:///home_bottom_bt_bike_guide2.gif");
    controller = Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .setAutoPlayAnimations(true)
        .build();
    mSDVBTBikeImage2.setController(controller);

    uri = Uri.parse("asset:///home_bottom_bt_bike_guide3.gif");
    controller = Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .setAutoPlayAnimations(true)
        .build();
    mSDVBTBikeImage3.setController(controller);
  }

  /**
   * A user who is not signed in is sent to sign-in and nothing else happens. With a current order
   * whose status is Confirmed, the current bike's code and show_can_billing=true go to
   * ReportFailureActivity; with no order or any other status, a null code and false are sent.
   */
  @OnClick(R.id.tvReportFault) void onClickReportFault() {
    if (!LoginLibrary.getInstance().isUserSignedIn()) {
      LoginLibrary.getInstance().goSignIn();
      return;
    }

    String bike_code = null;
    boolean show_can_billing = false;
    if (BikeManager.getInstance().getCurOrder() != null
        && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
      // Assumes BikeManager has a current bike whenever a confirmed order exists.
      bike_code = BikeManager.getInstance().getCurBike().code;
      show_can_billing = true;
    }

    Intent intent = new Intent(getContext(), ReportFailureActivity.class);
    intent.putExtra("bike_code", bike_code);
    intent.putExtra("show_can_billing", show_can_billing);
    startActivity(intent);
  }

  @OnClick(R.id.tvCallService) void onClickCallService() {
    // Falls back to an empty string when the settings object is null or its tel is empty, so the
    // placeholder below is then replaced by nothing; a tel of "12345" would appear in the prompt
    // as 12345.
    String telStr = AppSettings.getInstance().getAppSettings() != null
        && !TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().tel) ? AppSettings.getInstance().getAppSettings().tel : "";
    // The {0} placeholder in string P1_0_W18 is replaced first, and the result is then parsed as
    // HTML into styled text for the dialog body.
    Spanned content = GoBikeHtml.fromHtml(getContext(), getContext().getString(R.string.P1_0_W18).replace("{0}", telStr));
    DialogUtil.showDialogOkCancel(getContext(), content,
        getString(R.string.P1_0_W19), getString(R.string.P1_0_W20),
        view -> {
          // The call goes through Util.callServiceTel, which is given only the context, not
          // telStr.
          Util.callServiceTel(getContext());
        });
  }

  @OnClick(R.id.tvCommonQuestion) void onClickCommonQuestion() {
    FAQActivity.launchFrom(getContext());
  }

  @OnClick(R.id.tvFeedback) void onClickFeedback() {
    SettingsFeedbackActivity.launchFrom(getContext());
  }

  @OnClick(R.id.tvHowToPark) void onClickHowToPark() {
    // The three page handlers each open WebViewActivity with a fixed ApiClient URL, the same two
    // flags and a title string taken from resources.
    String url = ApiClient.HOW_TO_PARK_URL;
    WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.P1_15_3_W1)));
  }

  @OnClick(R.id.tvRideAreaDescription) void onClickRideAreaDescription() {
    String url = ApiClient.RIDE_AREA_DESCRIPTION_URL;
    WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.home_bottom_service_ride_area_description)));
  }

  @OnClick(R.id.tvAboutPortage) void onClickAboutPortage() {
    String url = ApiClient.ABOUT_PORTAGE_URL;
    WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.home_bottom_service_about_portage)));
  }

  /**
   * Wired up by the binding class; it scrolls the sheet down to the guide section.
   */
  @OnClick(R.id.ivGuideTitle) void onClickGuideTitle() {
    scrollToSpecialPosition();
  }

  /**
   * Scrolls to 505dp converted to pixels, for example 1010px at a density of 2.0. It then clears
   * clickToScroll, so a second tap does nothing until the scroll listener reports the top again.
   */
  private void scrollToSpecialPosition() {
    if (!clickToScroll) {
      return;
    }
    int height = DimenUtil.dpToPx(getContext(), 505.0F);
    mScrollView.scrollTo(0, height);
    clickToScroll = false;
  }
}
