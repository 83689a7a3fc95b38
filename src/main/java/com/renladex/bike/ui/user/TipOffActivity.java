/*
 * Shows the tip-off layout with its navigation-bar title; launchFrom starts it with no extras.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * Page for reporting a misused bike, opened from the map menu.
 */
public class TipOffActivity extends BaseUiActivity {
    public static void launchFrom(Context context) {
        // A plain intent carrying no data.
        context.startActivity(new Intent(context, TipOffActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_off);
        getNavigationBar().setTitleText(R.string.tip_off_title);
    }
}
