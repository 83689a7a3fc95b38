package com.renladex.bike.testutil;

import backendstub.BackendServer;
import backendstub.BackendState;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.response.SignInResponse;

import java.util.Map;

/** Signs a seeded member in through the sign-in library, as its sign-in screen does. */
public final class Session {

    public static final String RIDER = "rider@example.com";
    public static final String NEWBIE = "newbie@example.com";
    public static final String PASSWORD = "secret123";

    private Session() {
    }

    public static void signIn(String name) {
        // An earlier test's calls, sent under a session the reset server no longer knows, answer first:
        // their 401 would otherwise end this member's new session.
        Screens.settle();
        SDKApiClient.getInstance().requestSignIn(name, PASSWORD, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse response) {
                SDKEventBus.getDefault().post(new SignedInEvent(response));
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                throw new AssertionError("sign-in refused: " + statusCode + " " + message);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String body) {
                throw new AssertionError("sign-in failed: " + statusCode, throwable);
            }
        });
        Wait.until("the sign-in of " + name, () -> LoginLibrary.getInstance().isUserSignedIn());
    }

    /** The backend stand-in's record of the session with that id (it must have issued it). */
    public static BackendState.Session onServer(String sessionId) {
        for (BackendState.Session s : BackendServer.startOnce().sessions()) {
            if (s.id.equals(sessionId)) {
                return s;
            }
        }
        throw new AssertionError("the server issued no session " + sessionId);
    }
}
