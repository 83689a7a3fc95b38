/*
 * Builds an unlock screen that inflates activity_unlock_bike directly into this layout, binds its
 * views and a string, and fills the intro title with an HTML-formatted string carrying the
 * orderCancelMaxCount app setting. Progress is shown through the image level of ivProgress, and
 * the bike animation runs on ivProgressBike. On success, displayUnlockSuccess shows viewSwitcher's
 * second child, updates the title and status, shows the response message when present and opens
 * the main screen after one second. The ad and bike-code hooks do nothing here.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;

public class UnlockQrBikeLayout extends AbsUnlockBikeLayout {
  /**
   * These fields must stay without initializers, since binding happens inside the superclass
   * constructor and an initializer would overwrite the bound value.
   */
  @BindView(R.id.iv_progress)
  ImageView ivProgress;
  @BindView(R.id.iv_progress_bike)
  ImageView ivProgressBike;
  @BindString(R.string.shake_bike_to_re_unlock)
  String reunlock;
  @BindView(R.id.view_switcher)
  ViewSwitcher viewSwitcher;
  @BindView(R.id.llloginsdk_nav_title)
  TextView tvTitle;
  @BindView(R.id.unlock_status)
  TextView unlockStatus;
  @BindView(R.id.unlock_success_count_today)
  TextView unlockSuccessCount;
  @BindView(R.id.unlock_intro_title)
  TextView unlockIntroTitle;
  @BindView(R.id.unlock_intro_body)
  TextView unlockIntroBody;

  public UnlockQrBikeLayout(@NonNull Context context) {
    super(context);
  }

  @Override
  protected View initView(Context context, AttributeSet attrs) {
    final View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_unlock_bike, this);
    // Binding comes after the inflate so that every id is present.
    ButterKnife.bind(this, this);
    tvTitle.setText(R.string.P1_2_3_2_W1);
    unlockStatus.setText(R.string.P1_2_3_2_W2);
    final int orderCancelMaxCount = AppSettings.getInstance().getAppSettings().orderCancelMaxCount;
    // The setting is passed as the single format argument in string form, so a count of 3 is
    // substituted as "3".
    unlockIntroTitle.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_2_2_S1_3, new Object[]{String.valueOf(orderCancelMaxCount)}));
    return view;
  }

  @Override
  public void setProgress(int progress) {
    // Progress goes unscaled into the drawable level, which Android limits to 0–10000, so callers
    // must send values on the scale the layout's drawable expects.
    ivProgress.setImageLevel(progress);
  }

  @Override
  public void startBikeAnimation() {
    // A null or non-animation drawable fails isInstance and is left alone.
    if (AnimationDrawable.class.isInstance(ivProgressBike.getDrawable())) {
      ((AnimationDrawable) ivProgressBike.getDrawable()).start();
    }
  }

  @Override
  public void stopBikeAnimation() {
    if (AnimationDrawable.class.isInstance(ivProgressBike.getDrawable())) {
      ((AnimationDrawable) ivProgressBike.getDrawable()).stop();
    }
  }

  @Override
  public void displayUnlockSuccess(@NonNull GetOrderResponse orderResponse) {
    viewSwitcher.setDisplayedChild(1);
    tvTitle.setText(R.string.P1_2_3_2_W5);
    // The title and the status both get the same success string.
    unlockStatus.setText(R.string.P1_2_3_2_W5);
    // A null or empty message leaves the count text as it was.
    if (!TextUtils.isEmpty(orderResponse.message)) {
      unlockSuccessCount.setText(orderResponse.message);
    }
    // Posting on viewSwitcher runs the launch on the UI thread after 1000 ms.
    viewSwitcher.postDelayed(new Runnable() {
      @Override
      public void run() {
        MainActivity.launchFrom(getContext());
      }
    }, 1000);
  }

  @Override
  public void displayBottomAd(Ads ads) {

  }

  @Override
  public void displayBikeCode(String bikeCode) {

  }
}
