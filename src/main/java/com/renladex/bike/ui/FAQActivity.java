/*
 * Common questions screen: on create it requests the article categories and lists their names;
 * tapping a name requests that category's articles and shows one below the list. Each request
 * shows a loading dialog that its success callback dismisses. The adapter holds names only, so the
 * tapped name itself is the category sent.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.loginlib.api.callback.base.LoadingApiCallback;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.util.ListUtil;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.ArticleRequest;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;

import java.util.Map;

/**
 * The common questions page, opened from the home screen's service panel: the article categories,
 * and the article of the category tapped.
 */
public class FAQActivity extends BaseUiActivity {
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, FAQActivity.class));
    }

    /**
     * Category names, refilled by each categories answer.
     */
    private ArrayAdapter<String> adapter;
    private TextView tvArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        getNavigationBar().setTitleText(R.string.faq_title);
        ListView listView = findViewById(R.id.lv_faq_categories);
        tvArticle = findViewById(R.id.tv_faq_article);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setOnItemClickListener((parent, view, position, id) -> requestArticle(adapter.getItem(position)));
        requestCategories();
    }

    private void requestCategories() {
        showLoadingDialog(getContext());
        ApiClient.requestGetArticlesCategories(getContext().toString(), new LoadingApiCallback<ArticlesCategoryResponse>(FAQActivity.this) {
            @Override
            public void onSuccess(Map<String, String> header, ArticlesCategoryResponse response) {
                dismisLoading();
                // Cleared first, so a repeated request replaces the list rather than appending to
                // it.
                adapter.clear();
                // Names are added in the order the server returned them.
                for (ArticlesCategoryResponse.Item item : response.data.items) {
                    adapter.add(item.name);
                }
            }
        }, null);
    }

    private void requestArticle(String category) {
        showLoadingDialog(getContext());
        ApiClient.requestArticle(new ArticleRequest(getContext().toString(), category, new LoadingApiCallback<Articles>(FAQActivity.this) {
            @Override
            public void onSuccess(Map<String, String> header, Articles response) {
                dismisLoading();
                // Only the first article is shown; when none comes back, the faq_no_article text
                // is shown instead.
                Articles.Item item = ListUtil.getFirst(response.data.items);
                // Title in bold, a line break, then content, all parsed as HTML; a title "Lock"
                // gives "<b>Lock</b><br/>" followed by the content.
                tvArticle.setText(item == null ? getString(R.string.faq_no_article)
                        : Html.fromHtml("<b>" + item.title + "</b><br/>" + item.content));
            }
        }));
    }
}
