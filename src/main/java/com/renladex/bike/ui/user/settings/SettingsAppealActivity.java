/*
 * Collects a free-text appeal of up to 140 characters and posts it to the server. A text-change
 * stream keeps a remaining-character counter and the submit button's enabled state in step with
 * the input. The submit handler trims the text and rejects blank input with a hint toast.
 * Otherwise it sends the text and closes the screen shortly after a successful reply.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.Appeal;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;
import rx.functions.Func1;

public class SettingsAppealActivity extends BaseUiActivity {
    /**
     * Shared by the length filter and the counter, so both apply the same limit.
     */
    private static final int MAX_INPUT_LENGTH = 140;
    @BindView(R.id.et_label)
    EditText etLabel;
    @BindView(R.id.tv_character)
    TextView tvCharacter;
    @BindView(R.id.tv_icon_add_lable)
    TextView tvIconAddLabel;
    @BindView(R.id.btn_bottom)
    TextView btnBottom;

    public static void launchFrom(final Context context) {
        final Intent intent = new Intent(context, SettingsAppealActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_3_S1_1);
        setContentView(R.layout.activity_appeal);
        ButterKnife.bind(this);
        tvIconAddLabel.setText(R.string.P2_8_2_W5);

        // The filter stops input at 140 characters, so the remaining count computed below never
        // goes negative.
        etLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
        // textChanges emits the current text on subscribe, so the counter starts at 140/140 with
        // the button disabled. Typing 5 characters then shows 135/140 and enables the button.
        RxTextView.textChanges(etLabel).map(new Func1<CharSequence, Integer>() {
            @Override
            public Integer call(CharSequence charSequence) {
                return charSequence.length();
            }
        }).doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer length) {
                // Uses the untrimmed length, so text made only of spaces enables the button.
                // onClickBtnBottom catches that case.
                btnBottom.setEnabled(length > 0);
            }
        }).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer length) {
                return MAX_INPUT_LENGTH - length;
            }
        }).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer remainLength) {
                tvCharacter.setText(remainLength + "/" + MAX_INPUT_LENGTH);
            }
        });
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View v) {
        // Trimmed before both the emptiness check and the request, so surrounding whitespace is
        // never sent.
        String content = etLabel.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(R.string.hint_appeal);
        } else {
            requestPostAppeal(content);
        }
    }

    private void requestPostAppeal(String content) {
        showLoadingDialog(getContext());
        Appeal appeal = Appeal.newInstance(content);
        ApiClient.requestPostAppeal(getContext().toString(), appeal)
                .subscribe(new Action1<ResponseModel>() {
                    @Override
                    public void call(ResponseModel responseModel) {
                        dismisLoading();
                        ToastUtil.showToast(responseModel.message);
                        // Closing is delayed by 1000 ms after the server's message toast, so the
                        // user sees the reply before the screen goes away.
                        btnBottom.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the screen stays open with the input intact, so the user can
                        // submit again.
                        dismisLoading();
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }
}
