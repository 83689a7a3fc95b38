/*
 * Runs the verification-code step. onCreate reads the target and purpose from the arguments and
 * decides once whether the target is an email; that flag picks the credential kind for both the
 * send and the check. The resend link is disabled from each send until the request fails or the 60
 * s countdown started by a successful send ends. The next button is enabled only while the code
 * field holds text. A passed check pushes InputPasswordFragment with the returned token.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.renladex.bike.R;

import java.util.Map;

/**
 * Second step of sign-up or password recovery: a verification code is sent to the mobile or
 * email (again on request, after a 60 s wait), the typed code is checked, and the token the
 * check returns goes on to InputPasswordFragment.
 */
public class VeriCodeFragment extends BaseUiFragment implements View.OnClickListener {
    public static final String TAG = "VeriCodeFragment";

    /**
     * 60000 ms is 60 s before a new code may be asked for; the countdown ticks every 1000 ms.
     */
    private static final long RESEND_WAIT_MS = 60000;

    /**
     * The mobile argument may also hold an email. businessKind picks the title and is sent with
     * both requests.
     */
    public static VeriCodeFragment newInstance(String mobile, MemberVeriCodeBusinessKind businessKind) {
        VeriCodeFragment f = new VeriCodeFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putSerializable("businessKind", businessKind);
        f.setArguments(args);
        return f;
    }

    private String mobile;
    private MemberVeriCodeBusinessKind businessKind;
    private boolean isEmail;

    private EditText veriCodeField;
    private TextView resendClick;
    private TextView nextClick;
    private CountDownTimer resendTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getArguments().getString("mobile");
        businessKind = (MemberVeriCodeBusinessKind) getArguments().getSerializable("businessKind");
        // Computed once from the argument; both the send and the check use it to choose Email or
        // Mobile.
        isEmail = StringUtils.checkEmailUserName(mobile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(R.layout.llloginsdk_fragment_veri_code, containerView);
        // Any businessKind other than SignUp gets the password-recovery title.
        navigationBar.setTitleText(businessKind == MemberVeriCodeBusinessKind.SignUp
                ? R.string.P0_4_W1 : R.string.P0_5_W1);

        ((TextView) content.findViewById(R.id.veriCodeIntro)).setText(getString(R.string.P0_4_1_W2, mobile));
        veriCodeField = (EditText) content.findViewById(R.id.veriCodeField);
        resendClick = (TextView) content.findViewById(R.id.resendClick);
        nextClick = (TextView) content.findViewById(R.id.veriCodeNextClick);
        resendClick.setOnClickListener(this);
        nextClick.setOnClickListener(this);
        RxTextView.textChanges(veriCodeField)
                .subscribe(code -> nextClick.setEnabled(code.length() > 0));

        // A code is sent automatically only on a fresh page. It is not sent after a state restore,
        // or when the view is rebuilt, e.g. by going back from the password page, after an earlier
        // send already started a countdown.
        if (savedInstanceState == null && resendTimer == null) {
            requestVeriCode();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled only when the fragment itself is destroyed, so a countdown keeps running while
        // the page sits on the back stack.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resendClick) {
            requestVeriCode();
        } else if (id == R.id.veriCodeNextClick) {
            checkVeriCode();
        }
    }

    private void requestVeriCode() {
        // Disabled before the call so a second tap cannot start another send while this one runs.
        resendClick.setEnabled(false);
        VeriCodes body = VeriCodes.newInstance(mobile,
                isEmail ? MemberCredentialKind.Email : MemberCredentialKind.Mobile, businessKind);
        SDKApiClient.getInstance().requestPostVeriCodes(mobile, body, new ApiCallback<VeriCodesResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, VeriCodesResponse response) {
                // Success leaves the link disabled; the countdown's onFinish enables it again.
                startResendTimer();
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                // No countdown starts on failure, so the link is enabled at once for a retry.
                resendClick.setEnabled(true);
                ResponseErrorHandler.showApiStatusToast(statusCode, message);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable,
                                  String responseBody) {
                resendClick.setEnabled(true);
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }
        });
    }

    private void startResendTimer() {
        // Each tick shows whole seconds left, rounded down by the division; e.g. 42500 ms shows
        // 42.
        resendTimer = new CountDownTimer(RESEND_WAIT_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendClick.setText(getString(R.string.P0_4_1_W5, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                resendClick.setText(R.string.P0_4_1_W4);
                resendClick.setEnabled(true);
            }
        }.start();
    }

    private void checkVeriCode() {
        InputMethodUtil.hideSoftKeyboard(veriCodeField);
        // The code is trimmed before sending, while the next button tests the untrimmed length.
        String code = veriCodeField.getText().toString().trim();
        showLoadingDialog(getActivity());
        // Uses the same target, email flag and purpose as the send request.
        SDKApiClient.getInstance().requestGetVeriCodes(mobile, isEmail, businessKind, code,
                new ApiCallback<ValidateVeriCodesResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> headers, ValidateVeriCodesResponse response) {
                        dismisLoading();
                        // The check's answer is the token registration or recovery sends on.
                        pushFragmentToStack(InputPasswordFragment.newInstance(mobile, businessKind,
                                response.data), InputPasswordFragment.TAG, null);
                    }

                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                        dismisLoading();
                        ResponseErrorHandler.showApiStatusToast(statusCode, message);
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable,
                                          String responseBody) {
                        dismisLoading();
                        ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
                    }
                });
    }
}
