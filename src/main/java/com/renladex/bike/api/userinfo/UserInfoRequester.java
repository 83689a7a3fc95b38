package com.renladex.bike.api.userinfo;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

/**
 * Reloads the signed-in member's info (GET /me) into MainApplication and tells the screens.
 */
public class UserInfoRequester {

    /**
     * Without a signed-in member nothing is asked. Otherwise the answer becomes the app's user
     * info and a UserInfoUpdatedEvent carrying it is posted on EventBus.getDefault(). A failed
     * request leaves the user info as it was.
     */
    public static void refreshUserInfo() {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            return;
        }
        ApiClient.getUserInfo().subscribe(new Action1<UserInfoResponse>() {
            @Override
            public void call(UserInfoResponse response) {
                MainApplication.getApplication().setUserInfo(response.data);
                EventBus.getDefault().post(new UserInfoUpdatedEvent(response.data));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.w("refresh user info failed: " + throwable.getMessage());
            }
        });
    }
}
