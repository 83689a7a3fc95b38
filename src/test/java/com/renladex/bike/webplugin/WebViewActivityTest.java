package com.renladex.bike.webplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Dialogs;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.ui.MainActivity;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(BikeTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void drawerPageLoadsTheStandInPageAndAnSslErrorAsksTheUser() throws Exception {
        MainActivity main = Screens.home();
        main.findViewById(R.id.charge_my_phone).performClick();
        WebViewActivity page = Screens.next(main);
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(ApiClient.MOBILE_CHARGE_URL, url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("Phone charging"));
        }

        // A one-element array lets the anonymous handler record that cancel was called.
        boolean[] cancelled = {false};
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
        String host = url.split("/")[2];
        // Pressing cancel in the dialog is expected to cancel the handler and finish the page.
        Dialogs.withMessage(page.getString(R.string.P0_2_W13).replace("{0}", host)).findViewById(R.id.llloginsdk_dialog_cancel).performClick();
        assertTrue(cancelled[0]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void sslErrorOfAnotherHostNamesThatHost() {
        MainActivity main = Screens.home();
        main.findViewById(R.id.charge_my_phone).performClick();
        WebViewActivity page = Screens.next(main);
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://pay.example.net/checkout"));
        // The dialog names the host of the SSL error's URL, pay.example.net, not the host of the
        // loaded page.
        Dialogs.withMessage(page.getString(R.string.P0_2_W13).replace("{0}", "pay.example.net"));
    }
}
