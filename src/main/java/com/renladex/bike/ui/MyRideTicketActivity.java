/*
 * Shows the member's ride tickets as one line of text per ticket. onCreate builds the list with a
 * plain text adapter and an empty view. It then calls requestRideTickets, which fetches the
 * tickets once under a loading dialog and refills the adapter from the response.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.RideTicketResponse;
import com.renladex.bike.model.request.RideTicketRequest;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.util.NumericUtil;

/**
 * The user's ride tickets page, opened from the drawer: each ticket's amount and expiry.
 */
public class MyRideTicketActivity extends BaseUiActivity {
    /**
     * Starts the screen with no extras; everything it shows comes from the request made in
     * onCreate.
     */
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, MyRideTicketActivity.class));
    }

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ride_ticket);
        getNavigationBar().setTitleText(R.string.my_ride_ticket_title);
        ListView listView = findViewById(R.id.lv_ride_tickets);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // The list shows tv_empty while the adapter holds no rows, which includes the time before
        // the first response arrives.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        requestRideTickets();
    }

    private void requestRideTickets() {
        showLoadingDialog(getContext());
        ApiClient.requestGetRideTicket(getContext().toString(), new RideTicketRequest()).subscribe(response -> {
            dismisLoading();
            // Cleared first so that a repeated request replaces the rows instead of appending to
            // them; each row is the amount and the expiry joined by two spaces.
            adapter.clear();
            for (RideTicketResponse.Item item : response.data.items) {
                adapter.add(NumericUtil.doubleRemovedTrailZero(item.amount) + "  " + item.expiry);
            }
        }, new ErrorCodeAction(getContext()) {
            @Override public void call(Throwable throwable) {
                // The base action handles the error first, and only then is the dialog closed.
                super.call(throwable);
                dismisLoading();
            }
        });
    }
}
