/*
 * Sends the member's feedback text and optional contact to the server and closes the page once it
 * is accepted. The bottom button is the only trigger; text that is empty after trimming stops
 * before any request, and a failed request leaves the page open with both fields as typed.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.bratarel.loginlib.api.callback.base.LoadingApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.MemberFeedback;

import java.util.Map;

/**
 * The general feedback page: the member's text and contact, sent as member feedback.
 */
public class SettingsFeedbackActivity extends BaseUiActivity {
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, SettingsFeedbackActivity.class));
    }

    private EditText etContent;
    private EditText etContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_feedback);
        getNavigationBar().setTitleText(R.string.settings_feedback_title);
        etContent = findViewById(R.id.et_feedback_content);
        etContact = findViewById(R.id.et_feedback_contact);
        // The button is the only way to send; nothing is sent when the page is left.
        findViewById(R.id.btn_bottom).setOnClickListener(v -> onClickBtnBottom());
    }

    private void onClickBtnBottom() {
        String content = etContent.getText().toString().trim();
        // As on the appeal page, blank text only shows the hint.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(R.string.settings_feedback_hint);
            return;
        }
        MemberFeedback feedback = new MemberFeedback();
        feedback.content = content;
        // The contact is trimmed but not checked, so an empty contact is sent as an empty string.
        feedback.contact = etContact.getText().toString().trim();
        showLoadingDialog(getContext());
        ApiClient.requestPostMemberFeedback(getContext().toString(), feedback, new LoadingApiCallback<ResponseModel>(SettingsFeedbackActivity.this) {
            @Override
            public void onSuccess(Map<String, String> headers, ResponseModel response) {
                dismisLoading();
                // The toast shows the server's message, and finish is called only here, so the
                // page closes only after the server accepts the feedback.
                ToastUtil.showToast(response.message);
                finish();
            }
        });
    }
}
