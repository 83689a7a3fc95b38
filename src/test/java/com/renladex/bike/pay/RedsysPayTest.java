/*
 * Tests a Redsys top-up that runs from LiandouRechargeActivity through PayPalActivity's card page.
 * payOnCardPage opens the page from the intent the recharge screen started, and can first mark the
 * server's payment as paid through bankPays. It then posts the page's form itself and passes the
 * Location header of the answer to the page's WebViewClient, which must handle it and end the
 * page. Without payment, the recharge screen shows the not-paid dialog; with payment, it closes
 * with a toast and the balance reaches 40.
 */
package com.renladex.bike.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Dialogs;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivityTest;
import com.renladex.bike.webplugin.WebViewIntentExtras;

import backendstub.BackendServer;
import backendstub.BackendState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * BikeTestRunner keeps the server's classes outside the sandbox, so the withState lambda below
 * changes the same state the app's requests read.
 */
@RunWith(BikeTestRunner.class)
public class RedsysPayTest {

    @Before
    public void setUp() {
        // The recharge helper and payOnCardPage read payments().get(0), so a reset is needed to
        // keep earlier tests' payments out of the list.
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    /** The bank's notification, which no stand-in sends: the payment is paid and tops up the balance. */
    private static void bankPays(String paymentId) {
        BackendServer.startOnce().withState(s -> {
            BackendState.Payment p = s.payments.get(paymentId);
            p.status = "Paid";
            // The paid test's wait for 40.0 after a recharge of "20" depends on this addition to
            // the member's balance.
            s.members.get(p.memberId).balance += p.amount;
            return p;
        });
    }

    /** The card page opens with the stand-in's form; the user presses Pay and the page's redirect ends it. */
    private static ActivityController<PayPalActivity> payOnCardPage(LiandouRechargeActivity recharge, boolean paidByBank) throws Exception {
        // peek leaves the intent in place, so the get on the next line still receives it.
        Wait.until("the card page", () -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent intent = shadowOf(recharge).getNextStartedActivity();
        ActivityController<PayPalActivity> page = Robolectric.buildActivity(PayPalActivity.class, intent).setup();
        if (paidByBank) {
            // Relies on this recharge's payment being first in the list; it is marked paid before
            // the redirect reaches the page, so anything the app checks afterwards already finds
            // it paid.
            bankPays(BackendServer.startOnce().payments().get(0).id);
        }
        // The WebView posts the form; the stand-in answers with the result page's address.
        WebViewIntentExtras extras = (WebViewIntentExtras) intent.getSerializableExtra("web_view_extras");
        HttpURLConnection post = (HttpURLConnection) new URL(extras.url).openConnection();
        // Without this, HttpURLConnection would follow the redirect, and the Location header read
        // below would be lost.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // setDoOutput plus a written body makes the request a POST; the stream is closed before
        // the headers are read, which sends the request.
        try (OutputStream out = post.getOutputStream()) {
            out.write(extras.formdata.getBytes(StandardCharsets.UTF_8));
        }
        String result = post.getHeaderField("Location");
        WebView webView = page.get().findViewById(R.id.web_view);
        // A true return means the client handled the result address itself instead of loading it,
        // and the page must then be finishing.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, result));
        assertTrue(page.get().isFinishing());
        // Taking the page through pause, stop and destroy runs the teardown it would get after
        // finishing.
        return page.pause().stop().destroy();
    }

    @Test
    public void unpaidCardPageEndsInTheNotPaidDialog() throws Exception {
        LiandouRechargeActivity recharge = LiandouRechargeActivityTest.recharge("20", Deposit.PaymentMehod.Redsys);
        payOnCardPage(recharge, false);
        // Passes only if that dialog shows before Wait gives up; the returned dialog is not
        // needed.
        Dialogs.withMessage(recharge.getString(R.string.P2_1_1_3_Add_W3));
    }

    @Test
    public void paidCardPageTopsUpTheBalance() throws Exception {
        LiandouRechargeActivity recharge = LiandouRechargeActivityTest.recharge("20", Deposit.PaymentMehod.Redsys);
        payOnCardPage(recharge, true);
        Wait.until("the recharge screen to close", recharge::isFinishing);
        assertEquals(recharge.getString(R.string.P2_1_1_3_Add_W2), ShadowToast.getTextOfLatestToast());
        // An exact comparison of doubles is safe here because 20 plus 20 is exactly 40.0; the
        // value is polled because the balance refreshes asynchronously.
        Wait.until("the new balance", () -> MainApplication.getApplication().getUserInfo().depositAccount.availableAmount == 40.0);
    }
}
