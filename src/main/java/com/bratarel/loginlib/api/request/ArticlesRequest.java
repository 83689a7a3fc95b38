/*
 * Builds the GET that fetches articles by a key; ApiRequest parses the answer into Articles and
 * routes it to the callback.
 */
package com.bratarel.loginlib.api.request;

import com.android.volley.Request;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;

/**
 * GET MEMB/Articles?key=... : the articles with that key (e.g. Terms).
 */
public class ArticlesRequest extends ApiRequest<Articles> {

    public ArticlesRequest(Object tag, ApiCallback<Articles> callback, String key) {
        // A null key goes out as an empty value, because encode turns null into "".
        super(Request.Method.GET, SDKApiClient.getAbsoluteUrl(SDKApiClient.ApiConstants.ARTICLES)
                + "?key=" + encode(key), tag, Articles.class, callback);
    }
}
