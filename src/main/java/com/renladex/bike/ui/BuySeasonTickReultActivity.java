/*
 * Result screen after buying a season ticket: launchForm() puts the chosen Item into the Intent as
 * a Serializable extra, onCreate() reads it back and fills one text line from its name and period,
 * and the bottom button closes the screen.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.util.NumericUtil;

/**
 * Shows the outcome of a season ticket purchase: the ticket bought and its period.
 */
public class BuySeasonTickReultActivity extends BaseUiActivity {
    private static final String EXTRA_TICKET = "season_ticket";

    /**
     * The outcome shown. A purchase is the only one today.
     */
    public enum Result {
        BUY
    }

    public static void launchForm(Activity activity, QuerySeasonTicketReponse.Item ticket, Result result) {
        Intent intent = new Intent(activity, BuySeasonTickReultActivity.class);
        // Item implements Serializable, which lets it travel as an extra.
        intent.putExtra(EXTRA_TICKET, ticket);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_2_W8);
        setContentView(R.layout.activity_buy_seasontick_result);
        // Needs the extra set by launchForm(); the cast must match the type stored there.
        QuerySeasonTicketReponse.Item ticket = (QuerySeasonTicketReponse.Item) getIntent().getSerializableExtra(EXTRA_TICKET);
        ((TextView) findViewById(R.id.tv_result)).setText(getString(R.string.season_ticket_bought,
                ticket.name, NumericUtil.doubleRemovedTrailZero(ticket.period)));
        // The button only closes this screen.
        findViewById(R.id.btn_bottom).setOnClickListener(v -> finish());
    }
}
