/*
 * Fills LiandouRechargeActivity's view fields from the given source view and routes clicks on
 * btn_bottom and tv_NowUpdate to onClickBtnBottom. The constructor does every lookup at once.
 * unbind reverses this: it nulls each field, removes both click listeners and may be called only
 * once.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PayView;

public class LiandouRechargeActivity_ViewBinding<T extends LiandouRechargeActivity> implements Unbinder {
	/**
	 * The activity whose fields are filled; unbind sets it to null.
	 */
	protected T target;

	/**
	 * The two clickable views are kept so that unbind can remove their listeners after the
	 * target's fields are cleared.
	 */
	private View viewBtnBottom;
	private View viewTvNowUpdate;

	@UiThread
	public LiandouRechargeActivity_ViewBinding(T target, View source) {
		this.target = target;

		// Each lookup throws if the id is missing from source; the quoted text names the field in
		// that error.
		target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'mViewSwitcher'", ViewSwitcher.class);
		target.tvRecharge_warning_tip_bg = Utils.findRequiredView(source, R.id.recharge_warning_tip_bg, "field 'tvRecharge_warning_tip_bg'");
		target.tvRecharge_warning_tip = Utils.findRequiredViewAsType(source, R.id.recharge_warning_tip, "field 'tvRecharge_warning_tip'", TextView.class);
		target.llScrollContent = Utils.findRequiredViewAsType(source, R.id.ll_scroll_content, "field 'llScrollContent'", RelativeLayout.class);
		target.payview = Utils.findRequiredViewAsType(source, R.id.payview, "field 'payview'", PayView.class);
		target.currency_icon = Utils.findRequiredViewAsType(source, R.id.currency_icon, "field 'currency_icon'", Button.class);
		// btn_bottom is looked up once, cast for the field (castView checks that it is a TextView)
		// and given a click listener.
		View view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
		target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
		viewBtnBottom = view;
		// DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a
		// quick double tap calls onClickBtnBottom once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				target.onClickBtnBottom(source);
			}
		});
		target.rechargeLimitText = Utils.findRequiredViewAsType(source, R.id.recharge_input_limit, "field 'rechargeLimitText'", TextView.class);
		target.amountInput = Utils.findRequiredViewAsType(source, R.id.amount_input, "field 'amountInput'", EditText.class);
		target.rechargeInstruction = Utils.findRequiredViewAsType(source, R.id.recharge_instruction, "field 'rechargeInstruction'", TextView.class);
		target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_Tips, "field 'llTips'", LinearLayout.class);
		target.tvUpdateApp = Utils.findRequiredViewAsType(source, R.id.tv_UpdateApp, "field 'tvUpdateApp'", TextView.class);
		// The local view variable is reused for tv_NowUpdate, which shares the onClickBtnBottom
		// handler.
		view = Utils.findRequiredView(source, R.id.tv_NowUpdate, "field 'tvNowUpdate' and method 'onClickBtnBottom'");
		target.tvNowUpdate = Utils.castView(view, R.id.tv_NowUpdate, "field 'tvNowUpdate'", TextView.class);
		viewTvNowUpdate = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				target.onClickBtnBottom(source);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second call finds target null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mViewSwitcher = null;
		target.tvRecharge_warning_tip_bg = null;
		target.tvRecharge_warning_tip = null;
		target.llScrollContent = null;
		target.payview = null;
		target.currency_icon = null;
		target.btnBottom = null;
		target.rechargeLimitText = null;
		target.amountInput = null;
		target.rechargeInstruction = null;
		target.llTips = null;
		target.tvUpdateApp = null;
		target.tvNowUpdate = null;

		// Listeners are removed through the saved views, because the target's fields are already
		// null.
		viewBtnBottom.setOnClickListener(null);
		viewBtnBottom = null;
		viewTvNowUpdate.setOnClickListener(null);
		viewTvNowUpdate = null;

		this.target = null;
	}
}
