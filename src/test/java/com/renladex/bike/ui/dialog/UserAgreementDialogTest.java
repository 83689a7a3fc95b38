/*
 * Checks the terms dialog that the home screen shows a signed-in member: its article, the checkbox
 * that enables Next, the stored agreement flag, and that the dialog leaves SDKEventBus once
 * confirmed. shownAgreement() signs in, opens the home screen and picks the showing
 * UserAgreementDialog from Robolectric's shown dialogs. The tests then read the article through
 * the WebView's last loadDataWithBaseURL call.
 */
package com.renladex.bike.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.util.AgreementSPUtil;
import com.bratarel.loginlib.event.SDKEventBus;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(BikeTestRunner.class)
public class UserAgreementDialogTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    /** The terms dialog the home screen shows a signed-in member who has not agreed yet. */
    private static Dialog shownAgreement() {
        Session.signIn(Session.RIDER);
        Screens.home();
        Dialog agreement = null;
        // Scans every shown dialog and keeps the last UserAgreementDialog that is still showing.
        // The result is null if none is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UserAgreementDialog && dialog.isShowing()) agreement = dialog;
        }
        return agreement;
    }

    @Test
    public void homeShowsTheTermsAndTheirConfirmStoresTheFlag() {
        Dialog agreement = shownAgreement();
        WebView terms = agreement.findViewById(R.id.webView);
        // The article arrives asynchronously, so the test waits for the WebView's first
        // loadDataWithBaseURL call before reading its data.
        Wait.until("the Terms article", () -> shadowOf(terms).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Terms of use"));

        // Next stays disabled until the checkbox is checked.
        assertFalse(agreement.findViewById(R.id.tv_Next).isEnabled());
        ((CheckBox) agreement.findViewById(R.id.checkBox)).setChecked(true);
        agreement.findViewById(R.id.tv_Next).performClick();
        assertFalse(agreement.isShowing());
        // Confirming must dismiss the dialog and store true under the agreement key. The default
        // of false in the read makes a missing flag fail the check.
        assertEquals(true, AgreementSPUtil.getData(agreement.getContext(), AgreementSPUtil.AGREE_OR_DISAGREE_KEY, false));
    }

    @Test
    public void termsWithPercentAndHashSignsShowWhole() {
        String article = "<p>100% of the fare is refunded, see section #4.</p>";
        // Replaces index 1 of the Terms entry with an article containing % and #. The equality
        // check below requires the WebView to receive it unchanged.
        BackendServer.startOnce().withState(s -> s.articles.get("Terms")[1] = article);
        WebView terms = shownAgreement().findViewById(R.id.webView);
        Wait.until("the Terms article", () -> shadowOf(terms).getLastLoadDataWithBaseURL() != null);
        assertEquals(article, shadowOf(terms).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void dismissedDialogNoLongerHearsTheBus() {
        Dialog agreement = shownAgreement();
        ((CheckBox) agreement.findViewById(R.id.checkBox)).setChecked(true);
        agreement.findViewById(R.id.tv_Next).performClick();
        // After confirming, the dismissed dialog must no longer be subscribed on SDKEventBus.
        assertFalse(SDKEventBus.getDefault().isRegistered(agreement));
    }
}
