/*
 * Shows a full-width dialog anchored to the bottom, with two share targets whose click handling is
 * supplied by the caller. The static show sets both listeners on a new instance and displays it;
 * ButterKnife binds the two target views in onCreateView, and onStart positions the window. Each
 * click dismisses the dialog and, if a listener is set, passes the clicked view to it.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;

public class ShareDialog extends DialogFragment {

  /**
   * Either listener may be null, in which case that click only dismisses. They are plain fields,
   * so an instance the framework recreates through the empty constructor starts without them.
   */
  private View.OnClickListener weChatSessionClickLister;
  private View.OnClickListener weChatTimeLineClickListener;

  public static ShareDialog show(FragmentManager fragmentManager, View.OnClickListener weChatSessionClickLister, View.OnClickListener weChatTimeLineClickListener) {
    ShareDialog shareDialog = new ShareDialog();
    shareDialog.setWeChatTimeLineClickListener(weChatTimeLineClickListener);
    shareDialog.setWeChatSessionClickLister(weChatSessionClickLister);

    // Shown with a null tag, so the fragment cannot be looked up by name afterwards.
    shareDialog.show(fragmentManager, null);
    return shareDialog;
  }

  public ShareDialog() {
    // Required empty public constructor
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.DialogShare);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.view_invite, container, false);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override public void onStart() {
    super.onStart();
    setDialogSizeAndPosition();
  }

  @Override public void onResume() {
    super.onResume();
  }

  private void setDialogSizeAndPosition() {
    // If the dialog has no window, it dismisses itself instead of showing unsized.
    final Window window = getDialog().getWindow();
    if (window == null) {
      dismiss();
      return;
    }

    final WindowManager.LayoutParams lp = window.getAttributes();
    // Pins the window to the bottom edge, centred horizontally and stretched across the full
    // width.
    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);
  }

  public void setWeChatSessionClickLister(View.OnClickListener weChatSessionClickLister) {
    this.weChatSessionClickLister = weChatSessionClickLister;
  }

  public void setWeChatTimeLineClickListener(View.OnClickListener weChatTimeLineClickListener) {
    this.weChatTimeLineClickListener = weChatTimeLineClickListener;
  }

  @OnClick(R.id.wechat)
  public void onClickweChatSession(View view) {
    // The session click dismisses before calling its listener, while the timeline click below
    // calls its listener first and dismisses afterwards.
    dismiss();
    if (weChatSessionClickLister != null) {
      weChatSessionClickLister.onClick(view);
    }
  }

  @OnClick(R.id.wechatmoments)
  public void onClickweChatTimeLine(View view) {
    if (weChatTimeLineClickListener != null) {
      weChatTimeLineClickListener.onClick(view);
    }
    dismiss();
  }

}
