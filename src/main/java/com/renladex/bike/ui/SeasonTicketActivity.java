package com.renladex.bike.ui;

import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The season ticket page of a user who holds one.
 */
public class SeasonTicketActivity extends BaseUiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_ticket);
        getNavigationBar().setTitleText(R.string.season_ticket_title);
    }
}
