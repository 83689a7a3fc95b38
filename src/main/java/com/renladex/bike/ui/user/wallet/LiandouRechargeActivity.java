/*
 * Lets the user top up their balance: it shows the minimum amount, a terms link and a pay method
 * picker (PayView), then sends a recharge request for the typed amount. onCreate binds the views,
 * refreshes user info and wires up the amount field and the picker. The bottom button stays
 * enabled only while a pay method is selected and the amount text is non-empty. Two TextWatcher
 * callbacks share state through fields: beforeTextChanged stores editStart and pointKept, and
 * afterTextChanged reads them to keep at most six integer digits and two decimals. A click checks
 * the minimum, calls ApiClient and finishes on success.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.spannable.NoLineCllikcSpan;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.AppMarketJumpUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.renladex.bike.util.StringUtil;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.ToastUtil;

public class LiandouRechargeActivity extends UserInfoBaseActivity implements PayView.OnPayItemSelectChanaged {
    /**
     * Minimum top-up amount from app settings, held in a static field that is set once when the
     * class is initialized; it fills both tip texts and is the lower bound checked in
     * onClickBtnBottom.
     */
    private static double minRechargeValue = AppSettings.getInstance().getAppSettings().minTopUpAmount;

    @BindView(R.id.ll_scroll_content)
    RelativeLayout llScrollContent;

    /**
     * Starts this screen from any Context; no extras are passed.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, LiandouRechargeActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.view_switcher) ViewSwitcher mViewSwitcher;

    /**
     * Background of the below-minimum warning; onClickBtnBottom shows it for three seconds, then
     * sets it INVISIBLE, which keeps its space in the layout.
     */
    @BindView(R.id.recharge_warning_tip_bg) View tvRecharge_warning_tip_bg;
    @BindView(R.id.recharge_warning_tip) TextView tvRecharge_warning_tip;
    @BindView(R.id.payview) PayView payview;
    @BindView(R.id.currency_icon) Button currency_icon;
    @BindView(R.id.btn_bottom) TextView btnBottom;
    @BindView(R.id.recharge_input_limit) TextView rechargeLimitText;
    @BindView(R.id.amount_input) EditText amountInput;
    @BindView(R.id.recharge_instruction) TextView rechargeInstruction;
    @BindView(R.id.ll_Tips) LinearLayout llTips;
    @BindView(R.id.tv_UpdateApp) TextView tvUpdateApp;
    @BindView(R.id.tv_NowUpdate) TextView tvNowUpdate;
    private RequestStatusLayout statusLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_1_1_Add_W1);

        // The content view is a RequestStatusLayout that wraps the real layout resource.
        // ButterKnife.bind comes after both because the binding requires every bound view to be
        // found and throws otherwise.
        statusLayout = new RequestStatusLayout(this);
        setContentView(statusLayout);
        statusLayout.setNormalLayoutRes(R.layout.activity_liandou_recharge);
        ButterKnife.bind(this);
        // Asks for fresh user info; onEvent ignores the update on this screen.
        UserInfoRequester.refreshUserInfo();

        // The agreement text is rendered as HTML, and its link gets a purple click span that opens
        // the Terms article.
        rechargeInstruction.setText(GoBikeHtml.fromHtml(getContext(), StringFormatHelper.getAgreementText(getContext(), getContext().getString(R.string.P2_1_1_W9))));
        SpanableUtil.addHrefClick(rechargeInstruction, getResources().getColor(R.color.purple_4), new NoLineCllikcSpan() {
            @Override public void onClick(View widget) {
                SDKArticleActivity.launchFrom(LiandouRechargeActivity.this.getContext(), getString(R.string.P2_1_1_2_W1),
                        SDKArticleFragment.ArticleCode.Terms);
            }
        });
        // The update tip row appears only when PayView reports an unknown vendor; its tv_NowUpdate
        // is handled in onClickBtnBottom.
        llTips.setVisibility(payview.hasUnknownVendor() ? View.VISIBLE : View.GONE);
        tvUpdateApp.setText(R.string.P2_1_1_W13);

        tvNowUpdate.setText(R.string.P2_1_1_W14);
        // Starts out disabled; the RxTextView subscription in initAmountInput re-checks it at
        // once, because RxTextView emits the current text on subscribe.
        btnBottom.setEnabled(false);
        btnBottom.setText(R.string.P2_1_1_W10);
        //上方数字随币种变化
        tvRecharge_warning_tip.setText(
                StringFormatHelper.getCurrencyNumber(getContext(), getString(R.string.P2_1_1_Add_W3), String.valueOf(minRechargeValue))
        );
        initAmountInput();
        initPayWay();
        requestDepositCards();
    }

    private void initPayWay() {
        // The currency symbol next to the amount field comes from the configured currency's
        // customFormatting.
        currency_icon.setText(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
        // Changing the selected pay method calls onSelectChanaged, which re-checks the bottom
        // button.
        payview.setOnPayItemSelectChanaged(this);
    }

    //------------初始化充值限额------
    private static int MAX_RECHARGE_LENGTH = 6;
    /**
     * Fills the limit hint and puts two listeners on amountInput: an Rx subscription for the
     * button state, and a TextWatcher that holds the text to the ######.## format.
     */
    private void initAmountInput() {
        String range_min = getString(R.string.P2_1_2_3);
        // Every occurrence of the P2_1_2_3 string in the tip is wrapped in a gobikefont colour tag
        // so that GoBikeHtml shows it highlighted; getCurrencyNumber then fills in
        // minRechargeValue.
        String limitTip = getString(R.string.P2_1_1_Add_W3).replace(range_min, "<gobikefont color=\"#f5d241\">" + range_min + "</gobikefont>");
        rechargeLimitText.setText(GoBikeHtml.fromHtml(getContext(),
                StringFormatHelper.getCurrencyNumber(getContext(), limitTip, String.valueOf(minRechargeValue))));

        // Every text change, including the text emitted on subscribe, reruns
        // refreshBottomButtonStatus.
        RxTextView.textChanges(amountInput).map(c -> c.length()).map(i -> i >= 1).subscribe(l -> refreshBottomButtonStatus());
        amountInput.setHint(R.string.P2_1_1_Add_W2);
        amountInput.addTextChangedListener(new TextWatcher() {
            // Records the edit start in `editStart`. pointKept turns false only when the single
            // character removed is the point at index 6 of a longer text. For example, removing
            // the point from "123456.78" would leave 8 integer digits, so afterTextChanged puts
            // the point back.
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //进行删除后如果是非数字#####.##则要处理"."
                if(s.length() > MAX_RECHARGE_LENGTH + 1 && s.charAt(MAX_RECHARGE_LENGTH) == '.' ){
                    if (count == 1 && s.charAt(start) == '.'){
                        //删掉的是第7位的 .
                        pointKept = false;
                    }else {
                        pointKept = true;
                    }
                }else {
                    pointKept = true;
                }

                // Saved for afterTextChanged, which deletes or inserts at this index to undo or
                // repair the edit.
                editStart = start;
                System.out.println(start + count + after);
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each insert or delete here re-enters this watcher. Every branch removes or adds one
            // character at `editStart`, so the text settles within a few passes.
            @Override public void afterTextChanged(Editable s) {
                // A snapshot taken before any change in this pass, so every check below reads the
                // text as it was before the edit.
                String charSequence = s.toString();
                int len = charSequence.length();
                // Empty text needs no checks, and the leading-point check below needs at least one
                // character. Beyond nine characters the typed character is removed: typing a digit
                // at the end of 123456.78 (editStart 9) deletes index 9.
                if (len <= 0) return;
                //#####---> ###### . ## 最多9位
                if (charSequence.length() > MAX_RECHARGE_LENGTH + 3)
                    s.delete(editStart, editStart + 1);
                //删掉了第7位的 .
                else if (!pointKept) {
                    //少了 . 补.
                    s.insert(editStart, ".");
                }else {
                    // A locationPoint of -1 means there is no point; the checks use > 0 and <= 0.
                    // With a point, more than two decimals are trimmed: typing 4 at the end of
                    // 1.23 (editStart 4) gives 1.234, with 3 decimals, so index 4 is deleted
                    // again.
                    int locationPoint = charSequence.indexOf(".");
                    int locationEnd = charSequence.length();

                    //整数部分最大长度设置
                    //第一个. 以上整数 6以上 &&  不是最后一个输入结尾的东西。
                    if (locationPoint> 0 && charSequence.substring(0, locationPoint).length() > MAX_RECHARGE_LENGTH && !charSequence.substring(locationEnd-1,locationEnd).equals(".")
                                    &&editStart < MAX_RECHARGE_LENGTH) {
                        // Example: typing 9 at index 2 of 123456.7 gives 1293456.7, which has
                        // seven integer digits and editStart 2, so index 2 is deleted and the text
                        // goes back to 123456.7. Returning skips the other checks, which run again
                        // on the re-entrant pass.
                        s.delete(editStart, editStart + 1);
                        return;
                    }
                    else if (len == MAX_RECHARGE_LENGTH + 1 && !charSequence.substring(locationEnd-1,locationEnd).equals(".") && locationPoint<=0){
                        // Without a point, a seventh character is dropped: typing 7 after 123456
                        // (editStart 6) deletes index 6. A trailing point is allowed, so 123456.
                        // can start the decimals.
                        s.delete(editStart, editStart + 1);
                    }
                    //  以.开始 补0.
                    if (charSequence.substring(0, 1).equals(".") || charSequence.equals(".") && charSequence.length() ==1) {
                        // Text that starts with a point gets a leading zero, so typing . alone
                        // gives 0.
                        s.insert(0, "0");
                    }
                    //当输入.时。
                    if (locationPoint > 0){
                        // 小数最多2位
                        if (locationEnd - locationPoint  - 1>2)
                                s.delete(editStart , editStart + 1);
                    }
                }
            }
        });
    }
    //------------初始化充值限额------

    int editStart = 0; //beforeTextChanged 的 start 参数
    boolean pointKept = true; //为 false 时表示删掉了第7位的 .
    private void requestDepositCards() {
        // Only switches mViewSwitcher to its second child (index 1); no request is made here.
        mViewSwitcher.setDisplayedChild(1);
    }

    /**
     * Both callbacks re-check the bottom button, so any change or invalidation reported to this
     * observer updates its enabled state.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override public void onChanged() {
            refreshBottomButtonStatus();
        }

        @Override public void onInvalidated() {
            refreshBottomButtonStatus();
        }
    };
    /**
     * The view binding routes clicks on both tv_NowUpdate and btn_bottom here; the view id picks
     * the action.
     */
    @OnClick({R.id.btn_bottom, R.id.tv_NowUpdate}) public void onClickBtnBottom(View view) {
        switch (view.getId()) {
            case R.id.tv_NowUpdate :
                // Opens this app's detail page through the given app market package.
                AppMarketJumpUtil.launchAppDetail(this, "com.renladex.bike.grc", "com.android.vending");
                break;
            case R.id.btn_bottom:
                // Text that can't be parsed falls back to 0. With a minimum of 10, entering 5
                // shows the warning and sends nothing.
                double num = NumericUtil.parseDoubleFromString(amountInput.getText().toString(), 0d);
                //低于最低充值限额
                if (num < minRechargeValue) {
                    tvRecharge_warning_tip_bg.setVisibility(View.VISIBLE);
                    // The warning hides again after 3000 ms; the return skips the request.
                    tvRecharge_warning_tip_bg.getHandler().postDelayed(new Runnable() {
                        @Override public void run() {
                            tvRecharge_warning_tip_bg.setVisibility(View.INVISIBLE);
                        }
                    }, 3000);
                    return;
                }
                showLoadingDialog(getContext());
                // The loading dialog shown above is dismissed in every outcome: after any
                // response, and in the error action after ErrorCodeAction has handled the
                // throwable.
                ApiClient.requestRecharge(this, Deposit.newInstance(Deposit.Kind.Deposit, num, payview.getMethod())).subscribe(response -> {
                    dismisLoading();
                    // Success shows a toast, refreshes user info and closes the screen; a failed
                    // response shows a dialog that can't be cancelled, with one OK button, and
                    // leaves the user here.
                    if (response.success) {
                        ToastUtil.showToast(getContext().getString(R.string.P2_1_1_3_Add_W2));
                        UserInfoRequester.refreshUserInfo();
                        finish();
                    } else {
                        CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(
                                false).setMessage(getContext().getString(R.string.P2_1_1_3_Add_W3)).setOkButton(R.string.P0_2_W11, null).build();
                        CommonDialog.show(getContext(), params);
                    }
                }, new ErrorCodeAction(getContext()) {
                    @Override public void call(Throwable throwable) {
                        super.call(throwable);
                        dismisLoading();
                    }
                });
                break;
        }
    }

    /**
     * The same rule as onSelectChanaged: enabled only with a selected pay method and non-empty
     * amount text. The value of the amount is checked only on click.
     */
    private void refreshBottomButtonStatus() {
        btnBottom.setEnabled(payview.getMethod() != null && !StringUtil.isEmpty(amountInput.getText().toString()));
    }

    /**
     * User info updates don't change anything on this screen.
     */
    @Override public void onEvent(UserInfoUpdatedEvent event) {
        return;
    }

    /**
     * Called by PayView when the selected pay method changes.
     */
    @Override public void onSelectChanaged() {
        btnBottom.setEnabled(payview.getMethod() != null && !StringUtil.isEmpty(amountInput.getText().toString()));
    }
}
