package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The common questions page, opened from the home screen's service panel.
 */
public class FAQActivity extends BaseUiActivity {
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, FAQActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        getNavigationBar().setTitleText(R.string.faq_title);
    }
}
