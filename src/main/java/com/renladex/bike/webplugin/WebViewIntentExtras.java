package com.renladex.bike.webplugin;

import java.io.Serializable;

/**
 * What a web page screen shows: the address, the title and how the WebView is set up. formdata,
 * when set, is an url-encoded form body ("a=1&b=2") posted to the address.
 */
public class WebViewIntentExtras implements Serializable {
    public String url;
    public boolean javaScriptEnabled;
    public boolean zoomEnabled;
    public String title;
    public boolean cacheEnabled;
    public String formdata;

    public static WebViewIntentExtras newInstance(String url, boolean javaScriptEnabled, boolean zoomEnabled, String title) {
        return newInstance(url, javaScriptEnabled, zoomEnabled, title, false, null);
    }

    public static WebViewIntentExtras newInstance(String url, boolean javaScriptEnabled, boolean zoomEnabled, String title,
                                                  boolean cacheEnabled, String formdata) {
        WebViewIntentExtras extras = new WebViewIntentExtras();
        extras.url = url;
        extras.javaScriptEnabled = javaScriptEnabled;
        extras.zoomEnabled = zoomEnabled;
        extras.title = title;
        extras.cacheEnabled = cacheEnabled;
        extras.formdata = formdata;
        return extras;
    }
}
