/*
 * Shows the invite screen: fixed texts, a tip taken from the app settings' advertisements, and two
 * ways to hand out the user's invite URL. onCreate binds views, registers with SDKEventBus and
 * starts the settings request; onDestroy ends that request and the registration. Copying and
 * sharing build the URL the same way, from the user id, the nickname (or credentialCode when the
 * nickname is empty) and the default locale's country code. Sharing also renders a 120 by 120
 * thumbnail to PNG bytes for WXShare.
 */
package com.renladex.bike.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.event.WechatEvent;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.pay.WXShare;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class InviteActivity extends BaseUiActivity {
    @BindView(R.id.tvInvitationTip)
    TextView mTVInvitationTip;
    @BindView(R.id.tv_des)
    TextView tvDes;
    @BindView(R.id.tv_1)
    TextView tvCopyTip;
    private Subscription mSettingsSubscription;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        ButterKnife.bind(this);
        // Registration lets onEvent receive WechatEvent; onDestroy unregisters.
        SDKEventBus.getDefault().register(this);

        navigationBar.setTitleText(R.string.P2_10_W1);
        tvDes.setText(R.string.P2_10_W2);
        tvCopyTip.setText(R.string.P2_10_W3);
        requestMessgeInInvitation();
        // ShareDialog gets two callbacks: the session one calls shareInvite with false, the
        // timeline one with true.
        navigationBar.addRightView(getString(R.string.invite_share), v -> ShareDialog.show(getSupportFragmentManager(),
                session -> shareInvite(false), timeline -> shareInvite(true)));
    }

    /**
     * Shares the invite link to a WeChat chat or to the moments timeline. WeChat answers with a
     * WechatEvent.
     */
    private void shareInvite(boolean timeline) {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        String name = TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.credentialCode : userInfo.getNickName();
        String invitedUrl = ApiClient.getInviteUrl(userInfo.id + "", name, Locale.getDefault().getCountry());
        // The drawable is scaled into a new 120 by 120 ARGB bitmap, which Bitmap2Bytes then
        // encodes as PNG.
        Bitmap thumb = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        Drawable icon = getResources().getDrawable(R.drawable.invite_share_thumb);
        icon.setBounds(0, 0, 120, 120);
        icon.draw(new Canvas(thumb));
        // The description is the tip view's current text, which is the advertisement content only
        // if it has already arrived.
        WXShare.shareWebPage(this, invitedUrl, getString(R.string.P2_10_W1), mTVInvitationTip.getText().toString(),
                Bitmap2Bytes(thumb), timeline);
    }

    /**
     * Builds the same URL as shareInvite, puts it on the clipboard as both label and text, and
     * confirms with a toast.
     */
    @OnClick(R.id.btn_copy)
    void onClickCopy() {
        String name = MainApplication.getApplication().getUserInfo().getNickName();
        if (TextUtils.isEmpty(name)) {
            name = MainApplication.getApplication().getUserInfo().credentialCode;
        }
        String invitedUrl = ApiClient.getInviteUrl(MainApplication.getApplication().getUserInfo().id + "",
                name, Locale.getDefault().getCountry());

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(invitedUrl, invitedUrl);
        clipboard.setPrimaryClip(clipData);
        ToastUtil.showToast(R.string.P2_10_W5);
    }


    private void requestMessgeInInvitation() {
        // Only the first advertisement whose position is "MessgeInInvitation" is used. If none
        // matches, the stream completes empty and the tip is left unchanged, as it is when the
        // request fails. onDestroy ends the request.
        mSettingsSubscription = com.renladex.bike.settings.AppSettings.getInstance().requetAppSettings(false)
                .flatMap(new Func1<AppSettings, Observable<Ads>>() {
                    @Override
                    public Observable<Ads> call(AppSettings appSettings) {
                        for (Ads ads : appSettings.data.advertisements) {
                            if (ads.position.equals("MessgeInInvitation")) {
                                return Observable.just(ads);
                            }
                        }
                        return Observable.empty();
                    }
                })
                .subscribe(new Action1<Ads>() {
                    @Override
                    public void call(Ads ads) {
                        processMessageInInvitation(ads);
                    }
                }, new ErrorCodeAction(this));
    }

    /**
     * A null item is only logged. Otherwise the text is set through runOnUiThread, so the view is
     * updated on the UI thread whatever thread delivers the item.
     */
    private void processMessageInInvitation(Ads ads) {
        if (ads == null) {
            DebugLog.i("ads is null");
            return;
        }
        final String content = ads.content;
        runOnUiThread(() -> mTVInvitationTip.setText(content));
    }

    public void onEvent(WechatEvent wechatEvent) {
        int code = wechatEvent.baseResp.errCode;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the bytes.
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a pending settings request from updating the tip after the screen is
        // gone.
        mSettingsSubscription.unsubscribe();
        // The isRegistered check keeps unregister from running for an activity that is not
        // registered.
        if (SDKEventBus.getDefault().isRegistered(this)) {
            SDKEventBus.getDefault().unregister(this);
        }
    }



}
