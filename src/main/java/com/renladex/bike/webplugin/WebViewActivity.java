package com.renladex.bike.webplugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * Shows one web page, titled, with BaseWebViewClient handling its links. With form data the page
 * is opened by posting the form.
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
            webView.postUrl(extras.url, formBody(extras.formdata));
        }
    }

    /**
     * Turns the JSON object's fields into an url-encoded form body.
     */
    private static byte[] formBody(String formdata) {
        StringBuilder body = new StringBuilder();
        try {
            JSONObject json = new JSONObject(formdata);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (body.length() > 0) body.append('&');
                body.append(Uri.encode(key)).append('=').append(Uri.encode(json.optString(key)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("form data is not a JSON object: " + formdata, e);
        }
        return body.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
