/*
 * Fetches one article each time the view is created and shows it in a WebView. onCreateView sets
 * the title from the arguments and sends the request with this fragment and the code's enum name
 * as the key. onDestroyView calls cancelAll with the same fragment and clears webView. onSuccess
 * checks webView for null, so a reply that arrives after the view is gone loads nothing.
 */
package com.bratarel.loginlib.ui.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.util.ListUtil;
import com.renladex.bike.R;

import java.util.Map;

/**
 * Loads the article with the given code (GET /Articles?key=) and shows its HTML content.
 */
public class SDKArticleFragment extends BaseUiFragment {
    public static final String TAG = "SDKArticleFragment";

    /**
     * The article keys the app opens.
     */
    public enum ArticleCode {
        /**
         * The constant's name, "Terms", is the key that is sent.
         */
        Terms
    }

    public static SDKArticleFragment newInstance(String title, ArticleCode articleCode) {
        SDKArticleFragment f = new SDKArticleFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("articleCode", articleCode);
        f.setArguments(args);
        return f;
    }

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(R.layout.llloginsdk_fragment_article, containerView);
        navigationBar.setTitleText(getArguments().getString("title"));
        webView = (WebView) content.findViewById(R.id.articleWebView);
        // Must be non-null, because code.name() is called on it below.
        ArticleCode code = (ArticleCode) getArguments().getSerializable("articleCode");
        SDKApiClient.getInstance().requestGetArticles(this, new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {
                // Only the first item is shown; a null data leaves the page blank.
                Articles.Item item = response.data == null ? null : ListUtil.getFirst(response.data.items);
                if (item != null && webView != null) {
                    // With no base URL, relative links in the content have nothing to resolve
                    // against.
                    webView.loadDataWithBaseURL(null, item.content, "text/html", "UTF-8", null);
                }
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                // Errors only show a toast; the page stays open and blank.
                ResponseErrorHandler.showApiStatusToast(statusCode, message);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable,
                                  String responseBody) {
                ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
            }
        }, code.name());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SDKApiClient.getInstance().cancelAll(this);
        webView = null;
    }
}
