/*
 * Shows the about layout with its title, and fills one text view with the app name followed by the
 * installed versionName.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The about page: the app's name and version.
 */
public class AboutActivity extends BaseUiActivity {
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getNavigationBar().setTitleText(R.string.settings_about_title);
        try {
            // Reads this app's own package info; flags 0 asks for no extra data.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.app_name) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version view keeps whatever text the layout
            // gives it.
            e.printStackTrace();
        }
    }
}
