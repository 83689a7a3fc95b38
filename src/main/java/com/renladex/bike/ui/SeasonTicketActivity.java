package com.renladex.bike.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;

/**
 * The season ticket page of a user who holds one: the ticket's time left.
 */
public class SeasonTicketActivity extends BaseUiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_ticket);
        getNavigationBar().setTitleText(R.string.season_ticket_title);
        ((TextView) findViewById(R.id.tv_season_ticket_time))
                .setText(MainApplication.getApplication().getUserInfo().displaySeasonText(this, true));
    }
}
