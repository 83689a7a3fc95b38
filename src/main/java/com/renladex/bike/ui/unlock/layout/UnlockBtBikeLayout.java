/*
 * Builds an unlock screen from a base layout with a navigation bar, placing the unlock content
 * inside its content container and binding the views with ButterKnife. Callers feed progress into
 * the progress bar and start or stop the frame animation on ivAnim. On success,
 * displayUnlockSuccess fills the bar, switches vsState to its second child, vibrates, updates the
 * texts and opens the main screen after 1.2 seconds. displayBottomAd and displayBikeCode show an
 * optional ad image and bike code, and skip or hide them when data is missing.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

public class UnlockBtBikeLayout extends AbsUnlockBikeLayout {
  /**
   * None of these fields may have an initializer: initView binds them during the superclass
   * constructor, and an initializer would then overwrite each bound view.
   */
  @BindView(R.id.anim)
  ImageView ivAnim;
  @BindView(R.id.iv_success)
  ImageView ivSuccess;
  @BindView(R.id.vs_state)
  ViewSwitcher vsState;
  @BindView(R.id.unlock_progress)
  ProgressBar progressBar;
  @BindView(R.id.tv_state)
  TextView tvState;
  @BindView(R.id.tv_bikecode)
  TextView tvBikeCode;
  @BindView(R.id.navigationBar)
  NavigationBar navigationBar;
  @BindView(R.id.tvBikeCodeTitle)
  TextView tvBikeCodeTitle;
  @BindView(R.id.llBikeCode)
  LinearLayout mLLBikeCode;
  @BindView(R.id.sdvAd)
  SimpleDraweeView mSDVAd;
  @BindView(R.id.tvBikeCode)
  TextView mTVBikeCode;

  public UnlockBtBikeLayout(@NonNull Context context) {
    super(context);
  }

  @Override
  protected View initView(Context context, AttributeSet attrs) {
    // Inflating with this as root attaches the layout to this FrameLayout and returns this, so
    // view is the layout itself.
    final View view = LayoutInflater.from(getContext()).inflate(R.layout.llloginsdk_ui_base, this);
    // The unlock content goes into the login SDK's base layout container
    LayoutInflater.from(context).inflate(R.layout.activity_bluetooth_unlock, (ViewGroup) view.findViewById(R.id.llloginsdk_content));
    // Binding must follow both inflations so that ids from both layouts resolve.
    ButterKnife.bind(this, this);
    tvBikeCode.setText(R.string.P1_2_3_2_W3);
    tvBikeCodeTitle.setText(R.string.P1_2_3_2_W4);
    tvState.setText(R.string.P1_2_3_2_W2);
    navigationBar.setTitleText(R.string.P1_2_3_2_W1);
    navigationBar.hideBackView();
    return view;
  }

  @Override
  public void setProgress(int progress) {
    // The value is read against the bar's max, so callers must use the same scale.
    progressBar.setProgress(progress);
  }

  @Override
  public void startBikeAnimation() {
    // isInstance is false for a null drawable, so a missing image is simply skipped.
    if (AnimationDrawable.class.isInstance(ivAnim.getDrawable())) {
      ((AnimationDrawable) ivAnim.getDrawable()).start();
    }
  }

  @Override
  public void stopBikeAnimation() {
    if (AnimationDrawable.class.isInstance(ivAnim.getDrawable())) {
      ((AnimationDrawable) ivAnim.getDrawable()).stop();
    }
  }

  @Override
  public void displayUnlockSuccess(@NonNull GetOrderResponse orderResponse) {
    // The vibration pattern waits 100 ms and then vibrates for 200 ms, three times (900 ms in
    // all), and -1 plays it once.
    startUnlockSuccessAnim();
    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE))
        .vibrate(new long[]{100, 200, 100, 200, 100, 200}, -1);
    navigationBar.setTitleText(R.string.P1_2_3_2_W5);
    tvState.setText(R.string.P1_2_3_2_W6);
    // Posting on ivAnim runs the launch on the UI thread 1200 ms later, after the 900 ms vibration
    // has ended.
    ivAnim.postDelayed(() -> MainActivity.launchFrom(getContext()), 1200L);
  }

  @Override
  public void displayBottomAd(Ads ads) {
    // With no ad data the ad view keeps whatever visibility it already has.
    if (null == ads || null == ads.data) {
      return;
    }

    if (TextUtils.isEmpty(ads.data.imageUrl)) {
      return;
    }
    mSDVAd.setVisibility(VISIBLE);
    ImageLoader.displayImage(mSDVAd, ads.data.imageUrl, true);
  }

  @Override
  public void displayBikeCode(String bikeCode) {
    // A null or empty code hides the whole bike-code row rather than showing a blank value.
    if (TextUtils.isEmpty(bikeCode)) {
      mLLBikeCode.setVisibility(GONE);
      return;
    }
    mLLBikeCode.setVisibility(VISIBLE);
    mTVBikeCode.setText(bikeCode);
  }

  private void startUnlockSuccessAnim() {
    // Using getMax fills the bar whatever its configured range.
    progressBar.setProgress(progressBar.getMax());
    // Index 1 shows vsState's second child.
    vsState.setDisplayedChild(1);
    final Drawable bikeEye = ivSuccess.getDrawable();
    if (bikeEye != null && AnimationDrawable.class.isInstance(bikeEye)) {
      ((AnimationDrawable) bikeEye).start();
    }
  }
}
