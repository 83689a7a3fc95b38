package com.bratarel.loginlib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.VolleyLog;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.ArticleRequestEvent;
import com.bratarel.loginlib.event.ArticleResponseEvent;
import com.bratarel.loginlib.event.RenewEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.util.DebugLog;
import com.renladex.bike.common.AppConstants;

import java.util.Map;

/**
 * The sign-in library: holds the session (id, whether a member is signed in, nick name and
 * portrait, kept in SharedPreferences), opens the sign-in screen, signs out, and answers article
 * requests. init(Application) must run first (MainApplication.onCreate).
 * <p>
 * The session is recorded from the events on SDKEventBus: every SignedInEvent (sign-in,
 * registration, anonymous session) and RenewEvent replaces it.
 */
public class LoginLibrary {

    /**
     * The application code the app sends with its requests.
     */
    public static String sApplication = AppConstants.ApplicationCode;

    private static final String PREFS = "loginlib_session";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_SIGNED_IN = "isUserSignedIn";
    private static final String KEY_NICK_NAME = "nickName";
    private static final String KEY_PORTRAIT = "portraitUrl";
    private static final String KEY_SIGN_IN_NAME = "signInName";

    private static volatile LoginLibrary sInstance;

    private Context applicationContext;
    private SharedPreferences prefs;

    private String sessionId;
    private boolean userSignedIn;
    private String nickName;
    private String portrait;
    private String signInName;

    public static LoginLibrary getInstance() {
        if (sInstance == null) {
            synchronized (LoginLibrary.class) {
                if (sInstance == null) {
                    sInstance = new LoginLibrary();
                }
            }
        }
        return sInstance;
    }

    private LoginLibrary() {
    }

    /**
     * Keeps the application context, reads the saved session and starts listening on
     * SDKEventBus (ahead of other subscribers, so they see the new session).
     */
    public void init(Application application) {
        applicationContext = application.getApplicationContext();
        prefs = applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sessionId = prefs.getString(KEY_SESSION_ID, null);
        userSignedIn = prefs.getBoolean(KEY_SIGNED_IN, false);
        nickName = prefs.getString(KEY_NICK_NAME, null);
        portrait = prefs.getString(KEY_PORTRAIT, null);
        signInName = prefs.getString(KEY_SIGN_IN_NAME, null);
        // Volley's debug marker log refuses a request that is queued a second time, and
        // SDKApiClient replays the same request after a 401/402.
        VolleyLog.DEBUG = false;
        if (!SDKEventBus.getDefault().isRegistered(this)) {
            SDKEventBus.getDefault().register(this, 100);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The current session id (member or anonymous), null before the first session.
     */
    public String getSessionId() {
        return sessionId;
    }

    public boolean isUserSignedIn() {
        return userSignedIn;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSignInName() {
        return signInName;
    }

    /**
     * Keeps the member's changed nick name or portrait (null leaves that one as it is).
     */
    public void updateProfile(String nickName, String portrait) {
        if (nickName != null) this.nickName = nickName;
        if (portrait != null) this.portrait = portrait;
        prefs.edit().putString(KEY_NICK_NAME, this.nickName).putString(KEY_PORTRAIT, this.portrait).apply();
    }

    public boolean isMemberCredentialKindMobile() {
        return AppConstants.MEMBER_CREDENTIAL_KIND == MemberCredentialKind.Mobile;
    }

    public boolean isMemberCredentialKindEmail() {
        return AppConstants.MEMBER_CREDENTIAL_KIND == MemberCredentialKind.Email;
    }

    /**
     * Opens the sign-in screen; an open one comes back to its sign-in page.
     */
    public void goSignIn() {
        Intent intent = new Intent(applicationContext, LoginEntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        applicationContext.startActivity(intent);
    }

    /**
     * Ends the member's session on the server. On success the session is cleared and a
     * SignedOutEvent (not passive) is posted before the callback is told.
     */
    public void requestSignedOut(final SignOutCallback callback) {
        SDKApiClient.getInstance().requestSignedOut(new SignOutCallback() {
            @Override
            public void onSignOutSuccess(Map<String, String> headers, SignOutResponse response) {
                clearSession();
                SDKEventBus.getDefault().post(new SignedOutEvent(false));
                callback.onSignOutSuccess(headers, response);
            }

            @Override
            public void onSignOutFailure(int statusCode, String errMsg) {
                callback.onSignOutFailure(statusCode, errMsg);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable,
                                  String responseBody) {
                callback.onFailure(statusCode, headers, throwable, responseBody);
            }
        });
    }

    /**
     * A new session. When a member was signed in and the new session has none (the server no
     * longer knew the member's session), the member is signed out passively.
     */
    public void onEvent(SignedInEvent event) {
        boolean wasSignedIn = userSignedIn;
        saveSession(event.signInResponseData);
        if (wasSignedIn && !userSignedIn) {
            SDKEventBus.getDefault().post(new SignedOutEvent(true));
        }
    }

    public void onEvent(RenewEvent event) {
        saveSession(event.signInResponseData);
    }

    /**
     * Answers with the content of the article with that key, or the failed call's status.
     */
    public void onEvent(final ArticleRequestEvent event) {
        SDKApiClient.getInstance().requestGetArticles(null, new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {
                Articles.Item item = null;
                if (response.data != null && response.data.items != null) {
                    for (Articles.Item candidate : response.data.items) {
                        if (item == null || event.key.equalsIgnoreCase(candidate.key)) {
                            item = candidate;
                        }
                    }
                }
                if (item == null) {
                    SDKEventBus.getDefault().post(new ArticleResponseEvent(event.key, 404, null));
                } else {
                    SDKEventBus.getDefault().post(new ArticleResponseEvent(event.key, 200, item.content));
                }
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                SDKEventBus.getDefault().post(new ArticleResponseEvent(event.key, statusCode, null));
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable,
                                  String responseBody) {
                DebugLog.w("article " + event.key + " failed: " + throwable);
                SDKEventBus.getDefault().post(new ArticleResponseEvent(event.key, statusCode, null));
            }
        }, event.key);
    }

    private void saveSession(SignInResponse.Data data) {
        sessionId = data.getSessionId();
        userSignedIn = data.isUserSignedIn();
        if (userSignedIn) {
            nickName = data.nickName;
            portrait = data.portraitUrl;
            signInName = data.signInName;
        } else {
            nickName = null;
            portrait = null;
            signInName = null;
        }
        prefs.edit()
                .putString(KEY_SESSION_ID, sessionId)
                .putBoolean(KEY_SIGNED_IN, userSignedIn)
                .putString(KEY_NICK_NAME, nickName)
                .putString(KEY_PORTRAIT, portrait)
                .putString(KEY_SIGN_IN_NAME, signInName)
                .apply();
    }

    private void clearSession() {
        sessionId = null;
        userSignedIn = false;
        nickName = null;
        portrait = null;
        signInName = null;
        prefs.edit().clear().apply();
    }
}
