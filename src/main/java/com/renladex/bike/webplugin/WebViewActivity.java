/*
 * Shows one web page in a WebView, set up from a WebViewIntentExtras that launchFrom puts in the
 * starting intent and onCreate reads back out. onCreate applies the title and the JavaScript, zoom
 * and cache settings, and hands link handling to a BaseWebViewClient given the same address. It
 * then either loads the address or posts the form body to it. Back steps through the page history
 * before it closes the screen.
 */
package com.renladex.bike.webplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

import java.nio.charset.Charset;

/**
 * Shows one web page, titled, with BaseWebViewClient handling its links. With form data the page
 * is opened by posting the form (url-encoded, as the payment instruction gives it).
 */
public class WebViewActivity extends BaseUiActivity {
    protected static final String EXTRA_WEB = "web_view_extras";

    public static void launchFrom(Context context, WebViewIntentExtras extras) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_WEB, extras);
        context.startActivity(intent);
    }

    protected WebView webView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must have been put in by launchFrom: without them this is null and the next
        // line throws.
        WebViewIntentExtras extras = (WebViewIntentExtras) getIntent().getSerializableExtra(EXTRA_WEB);
        getNavigationBar().setTitleText(extras.title);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(extras.javaScriptEnabled);
        settings.setSupportZoom(extras.zoomEnabled);
        settings.setBuiltInZoomControls(extras.zoomEnabled);
        settings.setCacheMode(extras.cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        BaseWebViewClient client = new BaseWebViewClient(this);
        client.setUrl(extras.url);
        webView.setWebViewClient(client);
        if (extras.formdata == null) {
            webView.loadUrl(extras.url);
        } else {
            // The form body goes as its UTF-8 bytes, so "a=1&b=2" is posted as seven bytes.
            webView.postUrl(extras.url, extras.formdata.getBytes(Charset.forName("UTF-8")));
        }
    }

    @Override public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
