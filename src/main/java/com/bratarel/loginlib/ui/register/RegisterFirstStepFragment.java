/*
 * Runs the first step of sign-up or password recovery: it takes a mobile number or email, asks the
 * server whether credentials exist for it, and moves on to the verification-code fragment.
 * setupInputRestrictions picks the input type and a validity stream by mode and by the library's
 * credential kind. Each stream writes validMobile and calls setNextButtonStatus, which also needs
 * the agreement flag saved by the dialog from onCreate. onClickNext checks the input once more and
 * calls requestMemberCredentials, whose answer leads to VeriCodeFragment, a dialog offering
 * LoginEntryActivity, or a toast.
 */
package com.bratarel.loginlib.ui.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.spannable.NoLineCllikcSpan;
import com.renladex.bike.ui.dialog.UserAgreementDialog;
import com.renladex.bike.util.AgreementSPUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.ui.VeriCodeFragment;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

public class RegisterFirstStepFragment extends BaseUiFragment implements View.OnClickListener {
    public static final String TAG = "RegisterFirstStepFragment";
    /**
     * Used both as the exact length a number must reach to count as valid and, in sign-up with the
     * mobile kind, as the cap of the length filter.
     */
    public static final int MAX_PHONE_LENGTH = 11;

    /**
     * CONSTRUCT
     */
    public static RegisterFirstStepFragment newInstance(String mobile, boolean isSignUp) {
        RegisterFirstStepFragment f = new RegisterFirstStepFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        // True for sign-up and false for password recovery; read back into isSignUp in
        // onCreateView.
        args.putBoolean("registerorForgetPwd", isSignUp);
        f.setArguments(args);
        return f;
    }

    private TextView nextStepBtn;
    private EditText mobileField;
    private CheckBox checkBox;

    /**
     * Written only by the streams in setupInputRestrictions. In sign-up with neither the mobile
     * nor the email credential kind, no stream exists, so it stays false and the next button stays
     * disabled.
     */
    private boolean validMobile;
    private boolean acceptAgreement;
    private boolean isSignUp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown on every onCreate. The next button depends on the flag saved here (see
        // setNextButtonStatus), not on the checkbox, and is refreshed once it is saved.
        new UserAgreementDialog(getContext()).isCloseVisibility(true).setButtonListener(new UserAgreementDialog.ConfirmButtonListener() {
            @Override
            public void onConfirmButtonListener() {
                // Only this listener writes the flag in this class, and only as true.
                AgreementSPUtil.saveData(getContext(), AgreementSPUtil.AGREE_OR_DISAGREE_KEY, true);
                setNextButtonStatus();
            }
        }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(
                R.layout.llloginsdk_fragment_register_first, containerView);

        mobileField = (EditText) content.findViewById(R.id.mobileField);
        mobileField.setHint(R.string.P0_W2);

        // The arguments come from newInstance; a given mobile is pre-filled with the cursor placed
        // after its last character.
        String mobile = getArguments().getString("mobile");
        if (StringUtils.isNotEmpty(mobile)) {
            mobileField.setText(mobile);
            mobileField.setSelection(mobile.length());
        }

        isSignUp = getArguments().getBoolean("registerorForgetPwd");

        checkBox = (CheckBox) content.findViewById(R.id.checkBox);
        checkBox.setText(R.string.P0_4_W3);

        nextStepBtn = (TextView) content.findViewById(R.id.nextClick);
        nextStepBtn.setText(R.string.P0_4_W4);
        nextStepBtn.setOnClickListener(this);

        // main text
        final TextView mainTextView = (TextView) view.findViewById(R.id.reset_password_first_step_intro);

        // Both modes hide licenseLayout; only the title differs.
        if (isSignUp) {
            navigationBar.setTitleText(R.string.P0_4_W1);
            containerView.findViewById(R.id.licenseLayout).setVisibility(View.GONE);
        } else {
            navigationBar.setTitleText(R.string.P0_5_W1);
            containerView.findViewById(R.id.licenseLayout).setVisibility(View.GONE);
        }

        // checkedChanges emits the current state on subscription, so setNextButtonStatus runs here
        // at once; nextStepBtn must be assigned before this point.
        RxCompoundButton.checkedChanges(checkBox)
                .subscribe((accepted) -> {
                    acceptAgreement = accepted;
                    setNextButtonStatus();
                });

        // main text 该内容只是在重置密码页面才会显示
        boolean resetPasswordFirstStepIntroVisible = getResources().getBoolean(R.bool.reset_password_first_step_intro_visible);
        // The intro shows only in recovery, and only when the
        // reset_password_first_step_intro_visible resource is true.
        view.findViewById(R.id.reset_password_first_step_intro).setVisibility(
                isSignUp || !resetPasswordFirstStepIntroVisible ? View.GONE : View.VISIBLE);
        mainTextView.setText(R.string.P0_5_W4);

        // Runs after the checkbox subscription; its streams also emit at once, so validMobile and
        // the button already reflect a pre-filled mobile.
        setupInputRestrictions();


        // link text
        SpannableStringBuilder spb = new SpannableStringBuilder();
        // The checkbox label is wrapped into agreement HTML by StringFormatHelper, parsed and set
        // back as spanned text. addHrefClick is then given a purple colour and a span that opens
        // the Terms article.
        String label = checkBox.getText().toString();
        spb.append(Html.fromHtml(StringFormatHelper.getAgreementText(getContext(), label)));
        checkBox.setText(spb);

        SpanableUtil.addHrefClick(checkBox, getResources().getColor(R.color.purple_4), new NoLineCllikcSpan() {
            @Override
            public void onClick(View widget) {
                goArticleActivity(getString(R.string.P0_4_3_W1), SDKArticleFragment.ArticleCode.Terms);
            }
        });

        return view;
    }

    private void setupInputRestrictions() {
        // Recovery accepts a number or an email: input is valid when it has exactly 11 characters
        // and passes isMobileNO, or when checkEmailUserName accepts it. With no length filter
        // here, a 12-digit entry is valid only if checkEmailUserName accepts it.
        if (!isSignUp) {
            // 找回密码: 电话号码或电子邮箱均可
            mobileField.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            RxTextView.textChanges(mobileField)
                    .map((CharSequence sequence) -> {
                        return (sequence.length() == MAX_PHONE_LENGTH && StringUtils.isMobileNO(sequence.toString())) ||
                                StringUtils.checkEmailUserName(sequence.toString());
                    })
                    .subscribe((valid) -> {
                        validMobile = valid;
                        setNextButtonStatus();
                    });
            mobileField.setHint(getResources().getString(R.string.P0_4_W2));
        } else if (LoginLibrary.getInstance().isMemberCredentialKindMobile()) {
            // 电话号码, 只允许数字输入, 并且限制长度在11位以内
            InputFilter.LengthFilter phoneNoFilter = new InputFilter.LengthFilter(MAX_PHONE_LENGTH);
            mobileField.setFilters(new InputFilter[]{phoneNoFilter});
            mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
            RxTextView.textChanges(mobileField)
                    .map((CharSequence sequence) -> {
                        return Pair.create(sequence.length() == MAX_PHONE_LENGTH, StringUtils.isMobileNO(sequence.toString()));
                    })
                    .doOnNext((pair) -> showToastIfInvalidMobile(pair))
                    .map((pair) -> pair.first && pair.second)
                    .subscribe((valid) -> {
                        validMobile = valid;
                        setNextButtonStatus();
                    });
        } else if (LoginLibrary.getInstance().isMemberCredentialKindEmail()) {
            // 电子邮箱
            mobileField.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Email mode relies on checkEmailUserName alone, with no length cap.
            RxTextView.textChanges(mobileField)
                    .map((CharSequence sequence) -> {
                        return StringUtils.checkEmailUserName(sequence.toString());
                    })
                    .subscribe((valid) -> {
                        validMobile = valid;
                        setNextButtonStatus();
                    });
            mobileField.setHint(getResources().getString(R.string.P0_4_W2));
        }
    }

    /**
     * Prefs are read on every text or checkbox change and when the agreement dialog is confirmed.
     */
    private void setNextButtonStatus() {
        // With no stored flag the default false applies, so a valid 11-digit number still leaves
        // the button disabled until the dialog is confirmed.
        boolean agreed = (boolean) AgreementSPUtil.getData(getContext(), AgreementSPUtil.AGREE_OR_DISAGREE_KEY, false);
        nextStepBtn.setEnabled(agreed && validMobile);
    }

    private void showToastIfInvalidMobile(Pair<Boolean, Boolean> pair) {
        // Fires only when the length is complete and isMobileNO rejects the number; a shorter
        // entry stays silent.
        if (pair.first && !pair.second) {
            ToastUtil.showToast(R.string.P0_4_W5);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextClick:
                onClickNext();
                break;
            default:
                break;
        }
    }

    private void onClickNext() {
        String mobile = mobileField.getText().toString();
        // With the mobile credential kind, a number is checked again here. Otherwise (or for an
        // email, which recovery accepts) the input is sent as typed.
        if (!LoginLibrary.getInstance().isMemberCredentialKindMobile() || StringUtils.checkEmailUserName(mobile)) {
            //电子邮箱不需要校验
        } else if (!StringUtils.isMobileNO(mobile)) {
            // A number that isMobileNO rejects shows the P0_W10 toast and sends no request.
            ToastUtil.showToast(R.string.P0_W10);
            return;
        }
        requestMemberCredentials(mobile);
    }

    private void requestMemberCredentials(String mobile) {
        showLoadingDialog(getActivity());
        // Every callback dismisses the loading dialog first. A success that arrives after the page
        // has detached is dropped. When data is true, sign-up stops with a dialog whose confirm
        // opens LoginEntryActivity with the mobile, while recovery proceeds. When data is false,
        // sign-up proceeds and recovery shows a toast.
        SDKApiClient.getInstance().requestMemberCredentials(mobile, new ApiCallback<MemberCredentialsResponse>() {
            @Override
            public void onSuccess(Map<String, String> header, MemberCredentialsResponse response) {
                dismisLoading();
                if (getActivity() == null) {
                    return;
                }
                if (response.data) {
                    if (isSignUp) {
                        DialogUtil.showDialogOkCancel(
                                getContext(),
                                getString(R.string.P0_4_W6),
                                getString(R.string.P0_4_W7),
                                getString(R.string.P0_4_W8),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog can outlive the page, so the confirm click is
                                        // ignored once the fragment has no activity.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        Bundle bundle = new Bundle();
                                        // The mobile passed to LoginEntryActivity is the one this
                                        // request was made with, captured by the callback.
                                        bundle.putString("mobile", mobile);
                                        LoginEntryActivity.launchFrom(getActivity(), bundle);
                                    }
                                }
                        );
                    } else {
                        goNextStep(mobile);
                    }
                } else {
                    if (!isSignUp) {
                        // An email and a number get the same P0_5_W6 toast, and no step follows.
                        if (StringUtils.checkEmailUserName(mobile)) {
                            ToastUtil.showToast(getString(R.string.P0_5_W6));
                        } else {
                            ToastUtil.showToast(getString(R.string.P0_5_W6));
                        }

                    } else {
                        goNextStep(mobile);
                    }
                }
            }

            @Override
            public void onFailure(int code, Map<String, String> header, Throwable throwable,
                                  String response) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(code, throwable);
            }

            @Override
            public void onApiStatusCode(int code, Map<String, String> header, String desc) {
                dismisLoading();
                // Status codes go to ResponseErrorHandler with the server's description, unlike
                // the network-failure path above.
                ResponseErrorHandler.showApiStatusToast(code, desc);
            }


        });
    }

    private void goNextStep(String mobile) {
        // isSignUp picks the business kind that the verification-code fragment is created with.
        pushFragmentToStack(VeriCodeFragment.newInstance(mobile, isSignUp ? MemberVeriCodeBusinessKind.SignUp
                : MemberVeriCodeBusinessKind.PasswordRecovery), VeriCodeFragment.TAG, null);
    }

    private void goArticleActivity(String title, SDKArticleFragment.ArticleCode articleCode) {
        // Opened from the agreement link with the P0_4_3_W1 title and the Terms article code.
        SDKArticleActivity.launchFrom(getActivity(), title, articleCode);
    }
}
