/*
 * Robolectric tests that drive the sign-in screen by typing into its fields and clicking its
 * buttons, with the BackendServer answering the calls. Each test reaches the screen through
 * openSignIn, which keeps the ActivityController. tearDown winds that controller down, and later
 * steps use it to deliver new intents or recreate the screen. Answers come asynchronously, so
 * every step that waits on the server polls with Wait.until. Results are checked on the server's
 * records, the LoginLibrary singleton and the SignIns listener, which is on the library's bus for
 * the length of each test.
 */
package com.bratarel.loginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import backendstub.BackendServer;

import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The sign-in screen's jobs: sign in, register, recover a password, against the backend stand-in. */
@RunWith(BikeTestRunner.class)
public class LoginEntryActivityTest {

    /** Member sessions the library announced. */
    public static class SignIns {
        /**
         * Only signed-in events are added, so a successful flow is expected to leave exactly one
         * here.
         */
        public final List<SignedInEvent> members = new ArrayList<>();

        public void onEvent(SignedInEvent event) {
            if (event.signInResponseData.isUserSignedIn()) {
                members.add(event);
            }
        }
    }

    /**
     * setUp resets it before every test, so each test starts from the server's reset state
     * whatever earlier tests did.
     */
    private final BackendServer server = BackendServer.startOnce();
    private final SignIns signIns = new SignIns();
    /**
     * Set only by openSignIn; every test here calls it, and tearDown depends on that, since with
     * no controller it would throw.
     */
    private ActivityController<LoginEntryActivity> controller;

    @Before
    public void setUp() {
        server.reset();
        // Registered before the screen opens so no sign-in the test causes is missed.
        SDKEventBus.getDefault().register(signIns);
    }

    @After
    public void tearDown() {
        SDKEventBus.getDefault().unregister(signIns);
        // Its pages leave the library's bus, which outlives the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void signInRecordsTheSessionTheServerIssued() {
        Activity activity = openSignIn();
        signIn(activity, Session.RIDER, "wrong-password");
        // A wrong password must end in the refusal toast and leave the library signed out.
        Wait.until("the refusal", () -> "Wrong sign-in name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());

        signIn(activity, Session.RIDER, Session.PASSWORD);
        Wait.until("the screen to close", activity::isFinishing);
        String sessionId = LoginLibrary.getInstance().getSessionId();
        // The session the library now holds must belong, on the server, to the member who signed
        // in.
        assertEquals(server.member(Session.RIDER).id, Session.onServer(sessionId).memberId);
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        assertEquals(server.member(Session.RIDER).nickName, LoginLibrary.getInstance().getNickName());
        // One event only: the refused first attempt added none.
        assertEquals(1, signIns.members.size());
    }

    @Test
    public void registerCreatesTheMemberAndSignsIn() {
        String email = "fresh@example.com";
        // Requests recorded before this test's steps, so the check at the end looks only at calls
        // made by the registration.
        int before = server.requests().size();
        Activity activity = openSignIn();
        activity.findViewById(R.id.registerClick).performClick();
        enterCredential(activity, email);
        Wait.until("a code sent", () -> server.lastVeriCode(email) != null);

        // wrong() alters the first digit; after the refusal the password page must not have
        // appeared.
        typeCode(activity, wrong(server.lastVeriCode(email)));
        Wait.until("the refusal", () -> "The verification code is wrong or expired".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.findViewById(R.id.passwordLayout));
        typeCode(activity, server.lastVeriCode(email));
        Wait.until("the password page", () -> activity.findViewById(R.id.passwordLayout) != null);
        finishWithPassword(activity, "newpass1");

        Wait.until("the screen to close", activity::isFinishing);
        assertEquals("newpass1", server.member(email).password);
        // Identity is off: the hidden, empty identity fields leave the new member's identity unregistered.
        assertFalse(server.member(email).isRegisterIdentity);
        assertNull(server.member(email).realName);
        assertEquals(server.member(email).id, Session.onServer(LoginLibrary.getInstance().getSessionId()).memberId);
        assertEquals(email, LoginLibrary.getInstance().getSignInName());
        // The registration must have included a POST to a path starting with /bike/me.
        assertTrue(server.requests().subList(before, server.requests().size()).stream()
                .anyMatch(call -> call.startsWith("POST /bike/me")));
        assertEquals(1, signIns.members.size());
    }

    @Test
    public void registerWithIdentityStoresItOnTheNewMember() {
        // With identity on, the password page's name, ID card and mobile fields are filled before
        // finishing.
        server.withState(s -> s.isRegisterIdentity = true);
        String email = "named@example.com";
        Activity activity = openSignIn();
        activity.findViewById(R.id.registerClick).performClick();
        enterCredential(activity, email);
        Wait.until("a code sent", () -> server.lastVeriCode(email) != null);
        typeCode(activity, server.lastVeriCode(email));
        Wait.until("the password page", () -> activity.findViewById(R.id.passwordLayout) != null);
        ((EditText) activity.findViewById(R.id.input_user_name)).setText("Ana Lee");
        ((EditText) activity.findViewById(R.id.input_id_card)).setText("1234567A");
        ((EditText) activity.findViewById(R.id.input_mobile)).setText("91234567");
        finishWithPassword(activity, "newpass1");

        Wait.until("the screen to close", activity::isFinishing);
        assertEquals("Ana Lee", server.member(email).realName);
        assertEquals("1234567A", server.member(email).idCardNo);
        // Only the end of the stored mobile is checked against what was typed.
        assertTrue(server.member(email).mobile.endsWith("91234567"));
        assertEquals(1, signIns.members.size());
    }

    @Test
    public void recoveredPasswordSignsIn() {
        Activity activity = openSignIn();
        activity.findViewById(R.id.forgotPasswordClick).performClick();
        enterCredential(activity, Session.RIDER);
        Wait.until("a code sent", () -> server.lastVeriCode(Session.RIDER) != null);
        typeCode(activity, server.lastVeriCode(Session.RIDER));
        Wait.until("the password page", () -> activity.findViewById(R.id.passwordLayout) != null);
        finishWithPassword(activity, "another2");

        // One-slot array so the lambda can keep the intent it took; getNextStartedActivity removes
        // the intent it returns, so the wait must hold on to it.
        Intent[] backToSignIn = new Intent[1];
        Wait.until("the way back to sign-in", () ->
                (backToSignIn[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginEntryActivity.class.getName(), backToSignIn[0].getComponent().getClassName());
        // Delivered to the same activity, so activity is still the screen the test reads below.
        controller.newIntent(backToSignIn[0]);
        Wait.until("the sign-in page", () -> activity.findViewById(R.id.signInNameField) != null);
        signIn(activity, Session.RIDER, "another2");
        Wait.until("the screen to close", activity::isFinishing);
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        assertEquals(server.member(Session.RIDER).id, Session.onServer(LoginLibrary.getInstance().getSessionId()).memberId);
    }

    @Test
    public void registeringAKnownMemberLeadsBackToSignIn() {
        Activity activity = openSignIn();
        activity.findViewById(R.id.registerClick).performClick();
        enterCredential(activity, Session.RIDER);
        // getLatestDialog is not null here, since enterCredential already waited for the agreement
        // dialog.
        Wait.until("the offer to sign in",
                () -> ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_dialog_ok).performClick();

        // Handing the intent the ok click started to this activity brings up the sign-in page with
        // the name filled in.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        Wait.until("the sign-in page", () -> activity.findViewById(R.id.signInNameField) != null);
        assertEquals(Session.RIDER, ((EditText) activity.findViewById(R.id.signInNameField)).getText().toString());
        // A known member gets the offer to sign in instead of a code.
        assertNull(server.lastVeriCode(Session.RIDER));
    }

    @Test
    public void credentialAnswerAfterThePageIsGoneIsDropped() {
        Activity activity = openSignIn();
        activity.findViewById(R.id.registerClick).performClick();
        enterCredential(activity, Session.RIDER);
        // The phone turns before the answer comes: the page that asked is gone, a new one stands.
        controller.recreate();
        // Waits until the credential check has reached the server; settle then lets its answer
        // arrive at a page that no longer exists.
        Wait.until("the check", () -> server.requests().stream().anyMatch(call -> call.contains("/MemberCredentials")));
        Screens.settle();
        // The recreated activity still shows the mobile field: the late answer did not move it on.
        assertNotNull(controller.get().findViewById(R.id.mobileField));
    }

    /** Opens the sign-in screen from the home screen's drawer (which has the server's settings by then). */
    private Activity openSignIn() {
        // settle lets the home screen finish loading before the drawer is used.
        MainActivity main = Screens.home();
        Screens.settle();
        // Cleared so the next started activity read below is the one the drawer's click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.login_or_register).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs the activity through create, start and resume; the controller is kept for
        // tearDown, newIntent and recreate.
        controller = Robolectric.buildActivity(LoginEntryActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The password goes into the EditText that PasswordEditText's getClearEditText returns, as in
     * finishWithPassword.
     */
    private static void signIn(Activity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.signInNameField)).setText(name);
        ((PasswordEditText) activity.findViewById(R.id.signInPasswordLayout)).getClearEditText().setText(password);
        activity.findViewById(R.id.signInClick).performClick();
    }

    /** First step: accept the agreement dialog, type the mobile/email, go on to the code page. */
    private void enterCredential(Activity activity, String name) {
        // The agreement dialog must be ticked and passed before the mobile field is used;
        // nextClick is expected to be enabled once a name is typed.
        Wait.until("the agreement", () -> ShadowDialog.getLatestDialog() != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.checkBox).performClick();
        agreement.findViewById(R.id.tv_Next).performClick();
        ((EditText) activity.findViewById(R.id.mobileField)).setText(name);
        assertTrue(activity.findViewById(R.id.nextClick).isEnabled());
        activity.findViewById(R.id.nextClick).performClick();
    }

    private static void typeCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.veriCodeField)).setText(code);
        activity.findViewById(R.id.veriCodeNextClick).performClick();
    }

    private static void finishWithPassword(Activity activity, String password) {
        ((PasswordEditText) activity.findViewById(R.id.passwordLayout)).getClearEditText().setText(password);
        // finishClick comes from com.renladex.bike.grc.R, not the R used for the other views.
        activity.findViewById(com.renladex.bike.grc.R.id.finishClick).performClick();
    }

    private static String wrong(String code) {
        // Swaps the first digit for a different one, e.g. "123456" becomes "223456" and "734512"
        // becomes "134512"; an empty code throws.
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }
}
