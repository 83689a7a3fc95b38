/*
 * Hosts SDKArticleFragment full screen. launchFrom packs the title and article code as extras, and
 * onCreate moves them into the fragment's arguments.
 */
package com.bratarel.loginlib.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratarel.loginlib.ui.BaseActivity;

/**
 * Shows one article of the server (e.g. the terms of use) under a title.
 */
public class SDKArticleActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CODE = "articleCode";

    /**
     * articleCode travels as a Serializable extra, which every enum is.
     */
    public static void launchFrom(Context context, String title, SDKArticleFragment.ArticleCode articleCode) {
        Intent intent = new Intent(context, SDKArticleActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CODE, articleCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a restore the fragment manager brings back the existing
        // fragment, so adding another would show two.
        if (savedInstanceState == null) {
            showFullscreenFragment(SDKArticleFragment.newInstance(getIntent().getStringExtra(EXTRA_TITLE),
                    (SDKArticleFragment.ArticleCode) getIntent().getSerializableExtra(EXTRA_CODE)),
                    SDKArticleFragment.TAG);
        }
    }
}
