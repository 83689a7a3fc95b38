/*
 * Builds the sign-in page on BaseUiFragment's frame and drives one sign-in call. newInstance
 * stores the prefilled name under the "mobile" argument, and onCreateView reads it back after
 * inflating the fields. An Rx stream keeps the button enabled only while both fields hold text.
 * signIn hands the trimmed name and the untrimmed password to SDKApiClient. Each of its three
 * callbacks dismisses the loading dialog before acting on the outcome. The register and
 * forgot-password links both push RegisterFirstStepFragment with whatever name is typed.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.ui.register.RegisterFirstStepFragment;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.renladex.bike.R;

import java.util.Map;

import rx.Observable;

/**
 * The sign-in page of LoginEntryActivity: name (mobile or email) and password, a register link
 * and a forgot-password link. A successful sign-in posts SignedInEvent (LoginLibrary records the
 * session) and closes the screen.
 */
public class SignInFragment extends BaseUiFragment implements View.OnClickListener {
    public static final String TAG = "SignInFragment";

    /**
     * The name may be null or empty; setSignInName then leaves the field blank.
     */
    public static SignInFragment newInstance(String signInName) {
        SignInFragment f = new SignInFragment();
        Bundle args = new Bundle();
        args.putString("mobile", signInName);
        f.setArguments(args);
        return f;
    }

    private EditText nameField;
    private PasswordEditText passwordLayout;
    private TextView signInClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a non-null root attaches the layout to containerView and returns
        // containerView, so the lookups below search only this page's content.
        View content = inflater.inflate(R.layout.llloginsdk_fragment_sign_in, containerView);
        navigationBar.setTitleText(R.string.P0_W1);

        nameField = (EditText) content.findViewById(R.id.signInNameField);
        passwordLayout = (PasswordEditText) content.findViewById(R.id.signInPasswordLayout);
        passwordLayout.getClearEditText().setHint(R.string.P0_W3);
        signInClick = (TextView) content.findViewById(R.id.signInClick);
        signInClick.setOnClickListener(this);
        content.findViewById(R.id.registerClick).setOnClickListener(this);
        content.findViewById(R.id.forgotPasswordClick).setOnClickListener(this);

        // Requires arguments, so the page must be created through newInstance.
        setSignInName(getArguments().getString("mobile"));

        // Sign in is possible once both fields hold text.
        Observable.combineLatest(RxTextView.textChanges(nameField),
                RxTextView.textChanges(passwordLayout.getClearEditText()),
                (name, password) -> name.length() > 0 && password.length() > 0)
                .subscribe(enabled -> signInClick.setEnabled(enabled));
        return view;
    }

    public void setSignInName(String signInName) {
        if (StringUtils.isNotEmpty(signInName)) {
            nameField.setText(signInName);
            // Puts the cursor after the prefilled text, e.g. at position 11 for an 11-digit
            // mobile.
            nameField.setSelection(signInName.length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.signInClick) {
            signIn();
        } else if (id == R.id.registerClick) {
            // The second argument is true for register and false for forgot password. The current
            // text, possibly empty, is passed on as typed.
            pushFragmentToStack(RegisterFirstStepFragment.newInstance(nameField.getText().toString(), true),
                    RegisterFirstStepFragment.TAG, null);
        } else if (id == R.id.forgotPasswordClick) {
            pushFragmentToStack(RegisterFirstStepFragment.newInstance(nameField.getText().toString(), false),
                    RegisterFirstStepFragment.TAG, null);
        }
    }

    private void signIn() {
        InputMethodUtil.hideSoftKeyboard(nameField);
        // Only the name is trimmed; spaces in the password are kept.
        String name = nameField.getText().toString().trim();
        String password = passwordLayout.getClearEditText().getText().toString();
        showLoadingDialog(getActivity());
        SDKApiClient.getInstance().requestSignIn(name, password, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse response) {
                dismisLoading();
                // The event is posted before the activity check, so the session is recorded even
                // when the page is already gone.
                SDKEventBus.getDefault().post(new SignedInEvent(response));
                // The activity may be gone if the page was left while the call was running.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                dismisLoading();
                // A status error shows the server's message in a toast, and the page stays open
                // for another try.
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
