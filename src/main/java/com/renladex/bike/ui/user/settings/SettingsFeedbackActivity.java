package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The general feedback page.
 */
public class SettingsFeedbackActivity extends BaseUiActivity {
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, SettingsFeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_feedback);
        getNavigationBar().setTitleText(R.string.settings_feedback_title);
    }
}
