/*
 * Connects PersonalInfoActivity's view fields and click handlers to its layout. The constructor
 * looks up each view by id in the source view, casts it and stores it on the target. For the four
 * clickable views it also installs a debouncing listener that forwards to the matching target
 * method. unbind reverses this by nulling the target's fields and detaching the listeners, and it
 * can succeed only once per instance.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PersonalInfoActivity_ViewBinding<T extends PersonalInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the target's fields so that unbind can still remove the avatar listener after
   * those fields are nulled.
   */
  private View avatarView;

  private View nickNameView;

  private View changePwdView;

  private View perfectInfoView;

  @UiThread
  public PersonalInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the quoted field and method, if the
    // layout lacks this id. A layout change therefore fails at bind time instead of leaving a null
    // field.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onClickAvatar'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    avatarView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it after the
    // previous click, so a fast double tap calls onClickAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAvatar(p0);
      }
    });
    target.tvAvatar = Utils.findRequiredViewAsType(source, R.id.tvAvatar, "field 'tvAvatar'", TextView.class);
    // The label field comes from id tvNickName, while the clickable tvNickName field comes from
    // nick_name. Renaming either id must keep this pairing.
    target.tvNickNameLabel = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickNameLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.nick_name, "field 'tvNickName' and method 'onClickNickname'");
    target.tvNickName = Utils.castView(view, R.id.nick_name, "field 'tvNickName'", TextView.class);
    nickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNickname(p0);
      }
    });
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.change_password, "field 'tvChangePwd' and method 'onClickChangePassword'");
    target.tvChangePwd = Utils.castView(view, R.id.change_password, "field 'tvChangePwd'", TextView.class);
    changePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangePassword(p0);
      }
    });
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'tvMobile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_perfect_info, "field 'txtPerfectInfo' and method 'onClickPerfectInfo'");
    target.txtPerfectInfo = Utils.castView(view, R.id.txt_perfect_info, "field 'txtPerfectInfo'", TextView.class);
    perfectInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPerfectInfo(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind on the same instance fails here, because the first call sets target to null
    // at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.tvAvatar = null;
    target.tvNickNameLabel = null;
    target.tvNickName = null;
    target.tvUserName = null;
    target.tvChangePwd = null;
    target.tvMobile = null;
    target.txtPerfectInfo = null;

    // Removing the listeners drops the views' references to the listener objects, which capture
    // the activity.
    avatarView.setOnClickListener(null);
    avatarView = null;
    nickNameView.setOnClickListener(null);
    nickNameView = null;
    changePwdView.setOnClickListener(null);
    changePwdView = null;
    perfectInfoView.setOnClickListener(null);
    perfectInfoView = null;

    this.target = null;
  }
}
