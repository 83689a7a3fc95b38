/*
 * Shows the signed-in member's profile and lets them change the avatar, nick name or password, or
 * open the identity page. onCreate draws the cached user info at once and then asks
 * UserInfoRequester for a fresh copy, which arrives as a UserInfoUpdatedEvent and is drawn through
 * refreshUserInfoDisplay. Every edit follows one pattern: open the loading dialog, send the
 * request, close the dialog on success or failure, and on success refresh the user info so the
 * event redraws the page. The avatar flow is split between onClickAvatar and onActivityResult,
 * which share the avatarFile field.
 */
package com.renladex.bike.ui.user.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.LoadingApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.util.ToastUtil;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * The signed-in user's profile: avatar, nick name, user name and mobile. The avatar is taken with
 * the camera and uploaded, the nick name edited, the password changed, and identity info
 * completed on PerfectInfoActivity.
 */
public class PersonalInfoActivity extends UserInfoBaseActivity {
    /**
     * Matches the camera result in onActivityResult to the photo started by onClickAvatar; results
     * with any other request code are not uploaded here.
     */
    private static final int REQUEST_CODE_AVATAR = 3;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.avatar) SimpleDraweeView avatar;
    @BindView(R.id.tvAvatar) TextView tvAvatar;
    @BindView(R.id.tvNickName) TextView tvNickNameLabel;
    @BindView(R.id.nick_name) TextView tvNickName;
    @BindView(R.id.tvUserName) TextView tvUserName;
    @BindView(R.id.change_password) TextView tvChangePwd;
    @BindView(R.id.mobile) TextView tvMobile;
    @BindView(R.id.txt_perfect_info) TextView txtPerfectInfo;

    /** The file the camera writes the new avatar to. */
    private File avatarFile;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_8_W2);
        setContentView(R.layout.activity_personal_info);
        // ButterKnife looks the annotated ids up in the inflated layout, so binding has to follow
        // setContentView and come before any of the bound views is used below.
        ButterKnife.bind(this);
        tvAvatar.setText(R.string.personal_info_avatar);
        tvNickNameLabel.setText(R.string.personal_info_nick_name);
        tvChangePwd.setText(R.string.personal_info_change_password);
        txtPerfectInfo.setText(R.string.P0_4_4_W1);
        // Draws the cached copy first so the rows are filled while the refresh below is pending; a
        // null cache leaves them as the layout has them.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
        UserInfoRequester.refreshUserInfo();
    }

    /**
     * Receives each refreshed user info, including those asked for after this page's own edits,
     * and redraws from it.
     */
    @Override public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    /**
     * On null the method returns before touching any view, so the rows keep whatever they showed
     * last.
     */
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        if (userInfo == null) return;
        avatar.setImageURI(userInfo.portraitUrl);
        tvNickName.setText(userInfo.nickName);
        tvUserName.setText(userInfo.credentialCode);
        // The mobile row shows the sign-in name only where members sign in with a mobile number.
        tvMobile.setText(userInfo.credentialCode);
        tvMobile.setVisibility(LoginLibrary.getInstance().isMemberCredentialKindMobile() ? View.VISIBLE : View.GONE);
        // Identity info is completed once.
        txtPerfectInfo.setVisibility(userInfo.isRegisterIdentity ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.avatar)
    public void onClickAvatar(View v) {
        // avatarFile is replaced on every tap, so the upload always uses the file of the latest
        // camera request.
        avatarFile = takePhoto(REQUEST_CODE_AVATAR);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns a result other than RESULT_OK, so nothing is uploaded and
        // the old avatar stays.
        if (requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK) {
            uploadAvatar(avatarFile);
        }
    }

    /**
     * Uploads the photo, then stores its address as the member's portrait.
     */
    private void uploadAvatar(File file) {
        UploadImageRequest request = new UploadImageRequest();
        request.kind = "Portrait";
        showLoadingDialog(getContext());
        // Two requests run in a chain: the upload yields the image URL, then the login SDK stores
        // it as the portrait. The loading dialog stays open across both and is closed only in the
        // second call's onSuccess or in the upload's error handler.
        ApiClient.requestUploadImage(request, Collections.singletonList(file)).subscribe(response -> {
            Profile profile = new Profile();
            profile.portraitUrl = response.data.url;
            SDKApiClient.getInstance().requestPutProfile(profile, new LoadingApiCallback<PutProfileResponse>(PersonalInfoActivity.this) {
                @Override
                public void onSuccess(Map<String, String> header, PutProfileResponse putProfileResponse) {
                    dismisLoading();
                    // Passes null for the nick name, the mirror of modifyNickName, which passes
                    // null for the portrait.
                    LoginLibrary.getInstance().updateProfile(null, profile.portraitUrl);
                    UserInfoRequester.refreshUserInfo();
                }
            });
        }, new ErrorCodeAction(getContext()) {
            // Runs the shared ErrorCodeAction handling first, then closes the loading dialog
            // opened for the upload.
            @Override public void call(Throwable throwable) {
                super.call(throwable);
                dismisLoading();
            }
        });
    }

    @OnClick(R.id.nick_name)
    public void onClickNickname(View v) {
        final EditText input = new EditText(getContext());
        // The edit box starts with the name now shown, so confirming without changes sends the
        // same name back.
        input.setText(tvNickName.getText());
        new AlertDialog.Builder(getContext()).setTitle(R.string.personal_info_nick_name).setView(input)
                .setNegativeButton(R.string.P2_8_W11, null)
                .setPositiveButton(R.string.P1_0_3_W36, (dialog, which) -> modifyNickName(input.getText().toString().trim()))
                .show();
    }

    private void modifyNickName(String nickName) {
        PutUserInfo putUserInfo = new PutUserInfo();
        putUserInfo.nickName = nickName;
        showLoadingDialog(getContext());
        ApiClient.modifyUserInfo(putUserInfo).subscribe(response -> {
            dismisLoading();
            // The login library's copy of the profile is updated only after the server has
            // accepted the new name.
            LoginLibrary.getInstance().updateProfile(nickName, null);
            UserInfoRequester.refreshUserInfo();
        }, new ErrorCodeAction(getContext()) {
            @Override public void call(Throwable throwable) {
                super.call(throwable);
                dismisLoading();
            }
        });
    }

    @OnClick(R.id.change_password)
    public void onClickChangePassword(View v) {
        // Inflated without a parent because the AlertDialog hosts the view; the two fields are
        // read from it only when the positive button is pressed.
        final View content = getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        new AlertDialog.Builder(getContext()).setTitle(R.string.personal_info_change_password).setView(content)
                .setNegativeButton(R.string.P2_8_W11, null)
                .setPositiveButton(R.string.P1_0_3_W36, (dialog, which) -> changePassword(
                        ((EditText) content.findViewById(R.id.et_old_password)).getText().toString(),
                        ((EditText) content.findViewById(R.id.et_new_password)).getText().toString()))
                .show();
    }

    private void changePassword(String oldPassword, String newPassword) {
        showLoadingDialog(getContext());
        // Sends the current session id with both passwords as typed, without trimming. On success
        // only a toast is shown and the user info is not refreshed.
        SDKApiClient.getInstance().requestChangePassword(LoginLibrary.getInstance().getSessionId(), oldPassword, newPassword,
                new LoadingApiCallback<PasswordResponse>(PersonalInfoActivity.this) {
                    @Override
                    public void onSuccess(Map<String, String> header, PasswordResponse response) {
                        dismisLoading();
                        ToastUtil.showToast(R.string.personal_info_password_changed);
                    }
                });
    }

    @OnClick(R.id.txt_perfect_info)
    public void onClickPerfectInfo(View v) {
        PerfectInfoActivity.Companion.lunchPerfectInfoActivity(getContext());
    }
}
