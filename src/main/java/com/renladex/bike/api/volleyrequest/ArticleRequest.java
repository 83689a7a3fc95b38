package com.renladex.bike.api.volleyrequest;

import com.android.volley.Request;
import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.model.response.Articles;

/**
 * GET INFRA/Articles?key=..: the articles with that key (for example the terms). Built by the
 * caller and sent with ApiClient.requestArticle once the hosts are known.
 */
public class ArticleRequest extends ApiRequest<Articles> {

    public ArticleRequest(Object tag, String key, ApiCallback<Articles> callback) {
        super(Request.Method.GET, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.ADS_ARTICLES)
                        + "?key=" + encode(key),
                tag, Articles.class, callback);
    }

    @Override
    protected boolean withSessionId() {
        return false;
    }
}
