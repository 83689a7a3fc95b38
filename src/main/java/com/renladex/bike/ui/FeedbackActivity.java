/*
 * Feedback screen for one bike: launchForm() packs the bike code, category and sub-category into
 * the Intent, and onCreate() shows the bike code in a formatted line under the feedback title.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * Feedback about one bike under a category and sub-category, such as a billing error
 * ("Failure", "BillingError").
 */
public class FeedbackActivity extends BaseUiActivity {
    /**
     * Extra keys shared by launchForm() and onCreate().
     */
    private static final String EXTRA_BIKE_CODE = "bike_code";
    private static final String EXTRA_CATEGORY = "category";
    private static final String EXTRA_SUB_CATEGORY = "sub_category";

    /**
     * Values are stored as given, null included.
     */
    public static void launchForm(Context context, String bikeCode, String category, String subCategory) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(EXTRA_BIKE_CODE, bikeCode);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_SUB_CATEGORY, subCategory);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getNavigationBar().setTitleText(R.string.feedback_title);
        // A missing bike code is shown as an empty string rather than "null" in the formatted
        // text.
        String bikeCode = getIntent().getStringExtra(EXTRA_BIKE_CODE);
        ((TextView) findViewById(R.id.tv_feedback_bike_code))
                .setText(getString(R.string.feedback_bike_code, bikeCode == null ? "" : bikeCode));
    }
}
