package com.renladex.bike.ui.user;

import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The user's ride history page, opened from the drawer.
 */
public class JourneyActivity extends BaseUiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey);
        getNavigationBar().setTitleText(R.string.journey_title);
    }
}
