/*
 * Tests how SDKApiClient keeps a session valid against the BackendServer. An expired session is
 * renewed and the request sent again, a request without a known session gets an anonymous one, and
 * a member whose session the server forgot is signed out. Further tests feed the retry path
 * directly through addRetryRequest with 401 and 402 in either order, and check the mock
 * verification code. Answers arrive asynchronously, so each test keeps them in a one-slot array or
 * an Answer and polls with Wait.until.
 */
package com.bratarel.loginlib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backendstub.BackendServer;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.GetProfileRequest;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.GetProfileResponse;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Session upkeep (401: anonymous sign-in, 402: renewal, then the request again) and the mock code. */
@RunWith(BikeTestRunner.class)
public class SDKApiClientTest {

    private final BackendServer server = BackendServer.startOnce();

    @Before
    public void setUp() {
        // Resets the shared server so it starts each test without sessions or codes from an
        // earlier one.
        server.reset();
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestSentAgain() {
        Session.signIn(Session.RIDER);
        String expired = LoginLibrary.getInstance().getSessionId();
        // The library still holds this id, which the server now treats as expired.
        server.expireSession(expired);

        Object[] answer = new Object[1];
        // Either the response or the error lands in the slot, so the wait ends on failure too and
        // the assertion shows which came.
        ApiClient.getUserInfo().subscribe(response -> answer[0] = response, error -> answer[0] = error);
        Wait.until("the member's account", () -> answer[0] != null);

        // The query still names the expired session: only the renewed SessionId header lets it through.
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof UserInfoResponse);
        // The response carries the id as a string, hence String.valueOf on the server's member id.
        assertEquals(String.valueOf(server.member(Session.RIDER).id), ((UserInfoResponse) answer[0]).data.id);
        String renewed = LoginLibrary.getInstance().getSessionId();
        // A new session id, still belonging to the same member on the server.
        assertNotEquals(expired, renewed);
        assertEquals(server.member(Session.RIDER).id, Session.onServer(renewed).memberId);
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
    }

    @Test
    public void requestWithoutSessionGetsAnAnonymousOne() {
        // reset() ended every session: whatever the library still holds, the server knows none of it.
        Object[] answer = new Object[1];
        ApiClient.getUserInfo().subscribe(response -> answer[0] = response, error -> answer[0] = error);
        Wait.until("an answer", () -> answer[0] != null);

        // Sent again with the anonymous session, /me now says a member must sign in.
        assertEquals(4010, ((ServiceThrowable) answer[0]).getCode());
        // The session the library now holds has memberId 0 on the server.
        assertEquals(0, Session.onServer(LoginLibrary.getInstance().getSessionId()).memberId);
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
    }

    @Test
    public void memberWhoseSessionTheServerForgotIsSignedOut() {
        Session.signIn(Session.RIDER);
        // The library keeps the member's session while the server no longer knows it.
        server.reset();
        SignOuts signOuts = new SignOuts();
        // Registered only around this request, since the library's bus outlives the test.
        SDKEventBus.getDefault().register(signOuts);

        Object[] answer = new Object[1];
        ApiClient.getUserInfo().subscribe(response -> answer[0] = response, error -> answer[0] = error);
        Wait.until("an answer", () -> answer[0] != null);
        SDKEventBus.getDefault().unregister(signOuts);

        // The member's request is not sent again under the anonymous session: it gets the 401.
        assertEquals(401, ((ServiceThrowable) answer[0]).getCode());
        assertTrue(signOuts.got.get(0).bPassive);
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        assertEquals(0, Session.onServer(LoginLibrary.getInstance().getSessionId()).memberId);
    }

    /**
     * Records every SignedOutEvent, with no filtering.
     */
    public static class SignOuts {
        public final List<SignedOutEvent> got = new ArrayList<>();

        public void onEvent(SignedOutEvent event) {
            got.add(event);
        }
    }

    /** Keeps what a call answered: the response, its status code, or the failure. */
    public static class Answer<T> implements ApiCallback<T> {
        /**
         * Stays null until a callback runs; its type tells which one ran: the response, an Integer
         * status code, or a "failure N" string.
         */
        public Object got;

        public void onSuccess(Map<String, String> headers, T response) {
            got = response;
        }

        public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
            got = statusCode;
        }

        public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String body) {
            got = "failure " + statusCode;
        }
    }

    @Test
    public void renewWithoutSessionAnswersWithTheAnonymousOne() {
        // Nothing has signed in yet: the renewal becomes an anonymous sign-in.
        assertNull(LoginLibrary.getInstance().getSessionId());
        Answer<SignInResponse> answer = new Answer<>();
        // Renewing with no session held; the answer must carry the session the library then holds.
        SDKApiClient.getInstance().requestRenew(Session.RIDER, answer);
        Wait.until("the renewal's answer", () -> answer.got != null);

        assertEquals(LoginLibrary.getInstance().getSessionId(), ((SignInResponse) answer.got).data.getSessionId());
    }

    @Test
    public void expiredSessionIsRenewedWhileAnAnonymousSignInIsPending() {
        Session.signIn(Session.RIDER);
        server.expireSession(LoginLibrary.getInstance().getSessionId());
        // A call the server did not know (401) has started an anonymous sign-in when an expired one (402) comes.
        Answer<GetProfileResponse> unknown = new Answer<>();
        // The 401 entry is added first, so the 402 retry arrives while its anonymous sign-in is
        // pending; the profile must still come back as a response.
        SDKApiClient.getInstance().addRetryRequest(new GetProfileRequest(null, unknown), 401, true);
        Answer<GetProfileResponse> profile = new Answer<>();
        SDKApiClient.getInstance().addRetryRequest(new GetProfileRequest(null, profile), 402, true);
        // Both must answer; their order is not fixed.
        Wait.until("both answers", () -> unknown.got != null && profile.got != null);

        assertTrue(String.valueOf(profile.got), profile.got instanceof GetProfileResponse);
    }

    @Test
    public void renewAnswersWhileTheAnonymousPathWaitsWithNoRequest() {
        Session.signIn(Session.RIDER);
        server.expireSession(LoginLibrary.getInstance().getSessionId());
        SignOuts signOuts = new SignOuts();
        SDKEventBus.getDefault().register(signOuts);
        Answer<GetProfileResponse> profile = new Answer<>();
        SDKApiClient.getInstance().addRetryRequest(new GetProfileRequest(null, profile), 402, true);
        // A 401 entry with no request, so the anonymous path has nothing to send again.
        SDKApiClient.getInstance().addRetryRequest(null, 401, true);
        // The anonymous session signs the member out when it comes, whichever answer is first.
        Wait.until("the profile and the anonymous session", () -> profile.got != null && !signOuts.got.isEmpty());
        SDKEventBus.getDefault().unregister(signOuts);

        // The profile request, queued under 402, must still succeed.
        assertTrue(String.valueOf(profile.got), profile.got instanceof GetProfileResponse);
    }

    @Test
    public void mockVeriCodeGivesTheListenerTheIssuedCode() throws Exception {
        JSONObject[] answer = new JSONObject[1];
        // The listener receives the server's JSON; its data.code must equal the code the server
        // last issued for NEWBIE.
        SDKApiClient.getInstance().getMockVeriCode(Session.NEWBIE, MemberVeriCodeBusinessKind.PasswordRecovery,
                response -> answer[0] = response);
        Wait.until("the code", () -> answer[0] != null);

        assertEquals(server.lastVeriCode(Session.NEWBIE), answer[0].getJSONObject("data").getString("code"));
    }
}
