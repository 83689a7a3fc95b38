/*
 * Opens a screen that shows the user guide layout under the title bar.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The user guide page.
 */
public class UserGuideActivity extends BaseUiActivity {
    /**
     * Any Context works, but a non-Activity one needs a new-task flag, which is not added.
     */
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, UserGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        // The title is set after the layout, through the base activity's navigation bar.
        getNavigationBar().setTitleText(R.string.user_guide_title);
    }
}
