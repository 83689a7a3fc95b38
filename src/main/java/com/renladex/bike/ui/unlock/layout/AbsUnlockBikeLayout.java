/*
 * Base FrameLayout for the unlock screen. Both constructors call the subclass's initView and keep
 * the view it returns as contentView. Callers then drive the screen through the abstract progress,
 * animation, success, ad and bike-code methods. Because initView runs inside this constructor,
 * subclass field initializers have not yet run at that point.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.model.response.Ads;

public abstract class AbsUnlockBikeLayout extends FrameLayout {
  private View contentView;

  public AbsUnlockBikeLayout(@NonNull Context context) {
    super(context);
    contentView = initView(context, null);
  }

  public AbsUnlockBikeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    contentView = initView(context, attrs);
  }

  protected abstract View initView(Context context, @Nullable AttributeSet attrs);

  public abstract void setProgress(int progress);

  public abstract void startBikeAnimation();

  public abstract void stopBikeAnimation();

  public abstract void displayUnlockSuccess(@NonNull GetOrderResponse orderResponse);

  public abstract void displayBottomAd(Ads ads);

  public abstract void displayBikeCode(String bikeCode);

  public View getContentView() {
    return contentView;
  }
}
