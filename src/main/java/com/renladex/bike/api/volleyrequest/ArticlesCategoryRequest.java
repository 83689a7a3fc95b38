/*
 * Builds a Volley GET for the article categories on the ads host and adds an optional raw query
 * string. It sends no session, so the call works before anyone signs in.
 */
package com.renladex.bike.api.volleyrequest;

import android.text.TextUtils;

import com.android.volley.Request;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

/**
 * GET INFRA/Articles/Categories: the article categories. params, when given, is the query
 * ("k=v&k2=v2").
 */
public class ArticlesCategoryRequest extends ApiRequest<ArticlesCategoryResponse> {

    public ArticlesCategoryRequest(Object tag, ApiCallback<ArticlesCategoryResponse> callback, String params) {
        // TextUtils.isEmpty is true for null as well as "", so either gives the bare URL, and
        // "k=1" gives URL?k=1. Nothing here encodes params, so it must arrive already escaped.
        super(Request.Method.GET, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.ADS_ARTICLES_CATEGORIES)
                        + (TextUtils.isEmpty(params) ? "" : "?" + params),
                tag, ArticlesCategoryResponse.class, callback);
    }

    @Override
    protected boolean withSessionId() {
        // With false, the request carries no SessionId header.
        return false;
    }
}
