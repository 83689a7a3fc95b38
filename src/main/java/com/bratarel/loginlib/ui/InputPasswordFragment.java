/*
 * Collects a new password for a sign-up or password recovery that began with the mobile and
 * verification code in the arguments. For a sign-up with identity registration on in the app
 * settings, it also collects a name, an ID card number and a mobile with its area code.
 * onCreateView wires text watchers and the streams that enable the finish button, and registers
 * the fragment on the SDK event bus. onClick validates, onClickFinish sends the request that
 * matches the business kind, and goFinalStep goes to sign-in after a recovery or, after a sign-up,
 * posts a renew event and a bind request. onEventMainThread receives the bind result.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.BindRequestEvent;
import com.bratarel.loginlib.event.BindResponseEvent;
import com.bratarel.loginlib.event.RenewEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.ui.widget.ClearEditText;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;
import java.util.regex.Pattern;

import rx.Observable;

public class InputPasswordFragment extends BaseUiFragment implements
        View.OnClickListener {
    public static final String TAG = "InputPasswordFragment";

    /**
     * CONSTRUCT
     */
    public static InputPasswordFragment newInstance(final String mobile, MemberVeriCodeBusinessKind businessKind, String veriCode) {
        // Arguments are read back in onCreate under these same keys, and the business kind travels
        // as a Serializable.
        InputPasswordFragment f = new InputPasswordFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putSerializable("businessKind", businessKind);
        args.putString("veriCode", veriCode);
        f.setArguments(args);
        return f;
    }

    private TextView finishClickView;
    private PasswordEditText passwordLayout;

    private ClearEditText inputUserName;
    private ClearEditText inputIdCard;
    private ClearEditText inputMobile;
    private EditText etPhoneNo;

    /**
     * Both come from the arguments and are sent unchanged by both requests; the mobile bound in
     * goFinalStep is built from the on-screen fields instead.
     */
    private String mobile;
    private String veriCode;

    /**
     * Written only by a successful sign-up in requestPostMembers, before goFinalStep runs; it is
     * then passed on in the renew and signed-in events.
     */
    private SignInResponse signInResponse;
    /**
     * If this is null or neither kind, the title stays unset, the button keeps the P0_4_2_W4 text
     * and onClickFinish sends nothing.
     */
    private MemberVeriCodeBusinessKind businessKind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Without arguments, mobile, businessKind and veriCode all stay null.
        if (b != null) {
            mobile = b.getString("mobile");
            businessKind = (MemberVeriCodeBusinessKind) b.getSerializable("businessKind");
            veriCode = b.getString("veriCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With a non-null root, inflate attaches the layout and returns that root, so content is
        // containerView and the lookups below search the whole container.
        View content = inflater.inflate(
                R.layout.llloginsdk_fragment_register_third, containerView);

        passwordLayout = (PasswordEditText) content
                .findViewById(R.id.passwordLayout);
        etPhoneNo = (EditText) content.findViewById(R.id.phone_no);
        // The prefix field starts as "+" followed by the configured area code, so an area code of
        // 44 shows "+44". The watcher below keeps the "+" in place.
        etPhoneNo.setText("+" + AppSettings.getInstance().getAppSettings().areaCode);

        inputUserName = (ClearEditText) content.findViewById(R.id.input_user_name);
        inputIdCard = (ClearEditText) content.findViewById(R.id.input_id_card);
        inputMobile = (ClearEditText) content.findViewById(R.id.input_mobile);

        passwordLayout.getClearEditText().setHint(R.string.P0_4_2_W3);
        finishClickView = (TextView) content
                .findViewById(com.renladex.bike.grc.R.id.finishClick);
        finishClickView.setText(R.string.P0_4_2_W4);
        finishClickView.setOnClickListener(this);

        inputUserName.setHint(R.string.P0_4_2_W7);
        inputIdCard.setHint(R.string.P0_4_2_W8);
        inputMobile.setHint(R.string.P0_4_2_W9);

        if (businessKind == MemberVeriCodeBusinessKind.SignUp) {
            navigationBar.setTitleText(R.string.P0_4_W1);
            finishClickView.setText(R.string.P0_4_2_W4);
        } else if (businessKind == MemberVeriCodeBusinessKind.PasswordRecovery) {
            navigationBar.setTitleText(R.string.P0_5_W1);
            finishClickView.setText(R.string.P0_5_2_W4);
        }

        TextView introductionView = (TextView) content
                .findViewById(R.id.introductionView);

        introductionView.setText(Html.fromHtml(getString(R.string.P0_4_2_W2)));
        passwordLayout.getClearEditText().setHighlightColor(
                getResources().getColor(R.color.text_light_gray));
        passwordLayout.getClearEditText().setTextColor(
                getResources().getColor(R.color.text_black));

        etPhoneNo.addTextChangedListener(new TextWatcher() {
            boolean isAdd = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an insertion at index 0 that replaces nothing and leaves text with no "+"
                // asks for a prefix. Typing "6" into an empty field gives "6", then
                // afterTextChanged makes it "+6". That insert re-enters with start 0 and before 0,
                // but "+6" now holds a "+", so the flag clears and the recursion stops.
                if (start == 0 && before == 0) {
                    if (s.toString().indexOf("+") < 0) {
                        isAdd = true;
                    } else isAdd = false;
                } else isAdd = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isAdd) {
                    if (s.length() == 0)
                        s.append("+");
                    else s.insert(0, "+");
                }
                // Deleting the whole text, even the "+", puts "+" back at once. The append
                // re-enters on "+", which already holds a "+", so the field is never left empty
                // after an edit.
                if (s.length() == 0) {
                    s.append("+");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });
        // When characters are added (before is 0) and the one at start is a digit, the added
        // characters are deleted again: a digit typed anywhere in "Ann" leaves "Ann". The delete
        // re-enters onTextChanged with before above 0, which clears the flag and stops the loop.
        inputUserName.addTextChangedListener(new TextWatcher() {
            boolean isDel = false;
            int delStart, delEnd;
            String reg = "(^[0-9])";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (before <= 0) {
                    // Only the first inserted character is tested, so a pasted "a1" is kept while
                    // "1a" is removed whole.
                    char typed = s.charAt(start);
                    Pattern pattern = Pattern.compile(reg);
                    isDel = pattern.matcher(typed + "").matches();
                    delStart = start;
                    // delEnd covers the whole insertion, so pasting "12" at the end of "Ann"
                    // removes both digits.
                    delEnd = start + count;
                } else {
                    isDel = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isDel) s.delete(delStart, delEnd);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        inputMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                // Only a lone "0" that fills the field is cleared, so a number typed into an empty
                // field cannot start with 0; a later "0", as in "80", stays.
                if (s.toString().length() == 1 && string.equals("0")){
                    s.clear();
                }
            }
        });

        // In identity mode the register_info block is shown and the button needs all four fields;
        // otherwise only the password length counts.
        if (businessKind == MemberVeriCodeBusinessKind.SignUp
                && AppSettings.getInstance().getAppSettings().isRegisterIdentity) {
            content.findViewById(R.id.register_info).setVisibility(View.VISIBLE);

            // RxTextView.textChanges emits the current text on subscription, so combineLatest sets
            // the button state at once and again on every change. Password "abc123", name "Ann",
            // ID "1234567A" and mobile "8" enable the button, though onClick still rejects that
            // mobile as shorter than 8.
            Observable.combineLatest(
                    RxTextView.textChanges(passwordLayout.getClearEditText()).map((CharSequence text) -> {
                        return passwordLayout.getClearEditText().length() >= 6;
                    }),
                    RxTextView.textChanges(inputUserName).map((CharSequence text) -> {
                        return inputUserName.getText().length() >= 1;
                    }),
                    RxTextView.textChanges(inputIdCard).map((CharSequence text) -> {
                        return inputIdCard.getText().length() >= 1;
                    }),
                    RxTextView.textChanges(inputMobile).map((CharSequence text) -> {
                        return inputMobile.getText().length() >= 1;
                    }),
                    (Boolean passwordLongEnough, Boolean hasName, Boolean hasIdCard, Boolean hasMobile) ->
                            passwordLongEnough && hasName && hasIdCard && hasMobile
                    ).subscribe((Boolean enabled) -> {
                        finishClickView.setEnabled(enabled);
                    });
        } else {
            RxTextView.textChanges(passwordLayout.getClearEditText())
                    .map((CharSequence charSequence) -> passwordLayout.getClearEditText().length() >= 6)
                    .subscribe((Boolean enabled) -> {
                        finishClickView.setEnabled(enabled);
                    });
        }

        // Paired with the unregister in onDestroy; this registration is what lets
        // onEventMainThread receive the bind result.
        SDKEventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKEventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.renladex.bike.grc.R.id.finishClick) {
            // The identity checks run in order and stop at the first failure with its own toast:
            // name, then ID card, then mobile, then area-code prefix.
            if (businessKind == MemberVeriCodeBusinessKind.SignUp
                    && AppSettings.getInstance().getAppSettings().isRegisterIdentity) {
                if (StringUtils.isEmpty(inputUserName.getText().toString())) {
                    ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_4_2_W12)));
                    return;
                }
                // Seven or eight digits followed by one letter: "1234567A" and "12345678b" pass,
                // while "123456A" and "1234567" fail with the P0_4_2_W11 toast.
                Pattern p = Pattern.compile("(^\\d{7}[A-Za-z]$)|(^\\d{8}([A-Za-z])$)");
                if (p.matcher(inputIdCard.getText().toString()).matches()) {
                    if (StringUtils.isEmpty(inputMobile.getText().toString())
                            || inputMobile.getText().toString().length() < 8) {
                        ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_4_2_W10)));
                        return;
                    }
                    // The watcher keeps at least "+" in this field, so this check needs one more
                    // character: "+" alone fails and "+6" passes.
                    if (StringUtils.isEmpty(etPhoneNo.getText().toString())
                            || etPhoneNo.getText().toString().length() < 2) {
                        ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_4_2_W10)));
                        return;
                    }
                } else {
                    ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_4_2_W11)));
                    return;
                }
            }
            // This check applies to both business kinds and runs on the untrimmed text; its
            // failure toast reuses the introduction text.
            if (StringUtils.isValidPassword(passwordLayout.getClearEditText().getText().toString())) {
                onClickFinish();
            } else {
                ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_4_2_W2)));
            }
        }
    }

    private void onClickFinish() {
        InputMethodUtil.hideSoftKeyboard(passwordLayout);
        // The trimmed password is what gets sent, and goFinalStep trims the same field for the
        // bind request.
        String password = passwordLayout.getClearEditText().getText().toString().trim();
        if (businessKind == MemberVeriCodeBusinessKind.SignUp) {
            requestPostMembers(password);
        } else if (businessKind == MemberVeriCodeBusinessKind.PasswordRecovery) {
            requestPostPasswordRecoveries(password);
        }
    }

    private void requestPostMembers(String password) {
        SDKApiClient.getInstance().requestPostMembers(mobile, password, veriCode,
                new ApiCallback<SignInResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> header, SignInResponse response) {
                        // Stored before goFinalStep because the renew event it posts carries this
                        // response.
                        signInResponse = response;
                        goFinalStep();
                    }

                    @Override
                    public void onApiStatusCode(int code, Map<String, String> header, String desc) {
                        // Every API status code gives the same register-failure toast; the code
                        // and desc are not shown.
                        ToastUtil.showToast(R.string.register_failure);
                    }

                    @Override
                    public void onFailure(int code, Map<String, String> header, Throwable throwable,
                                          String responsestr) {
                        // Network failures go to ResponseErrorHandler with their code and cause.
                        ResponseErrorHandler.showNetworkFailureToast(code, throwable);
                    }
                });
    }

    private void requestPostPasswordRecoveries(String password) {
        SDKApiClient.getInstance().requestPostPasswordRecoveries(mobile, password, veriCode,
                new ApiCallback<PasswordRecoveriesResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> header, PasswordRecoveriesResponse response) {
                        // After the success toast, goFinalStep sends a recovery straight to
                        // sign-in.
                        ToastUtil.showToast(R.string.P2_8_1_2_W10);
                        goFinalStep();
                    }

                    @Override
                    public void onApiStatusCode(int code, Map<String, String> header, String desc) {
                        ToastUtil.showToast(R.string.modify_password_failure);
                    }

                    @Override
                    public void onFailure(int code, Map<String, String> header, Throwable throwable,
                                          String responsestr) {
                        ResponseErrorHandler.showNetworkFailureToast(code, throwable);
                    }
                });
    }

    private void goFinalStep() {
        if (businessKind == MemberVeriCodeBusinessKind.PasswordRecovery) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            // The values are read from the fields as they are now; outside identity mode, the
            // hidden name and ID fields are sent as they stand.
            String name = inputUserName.getText().toString();
            String idCard = inputIdCard.getText().toString();
            // The bound mobile joins the prefix and number fields, so "+44" and "81234567" give
            // "+4481234567".
            String mobile = etPhoneNo.getText().toString() + inputMobile.getText().toString();
            String password = passwordLayout.getClearEditText().getText().toString().trim();
            // The binding goes out on the new member's session, not the anonymous one.
            SDKEventBus.getDefault().post(new RenewEvent(signInResponse));
            SDKEventBus.getDefault().post(new BindRequestEvent(name, idCard, mobile, password));
        }
    }

    /**
     * The event bus calls this on the main thread. On success it posts a signed-in event with the
     * stored sign-up response and closes the host activity; on failure it goes to sign-in.
     */
    public void onEventMainThread(BindResponseEvent response) {
        if (response.success) {
            SDKEventBus.getDefault().post(new SignedInEvent(signInResponse));
            getActivity().finish();
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }

}
