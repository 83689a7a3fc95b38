/*
 * Loads the member's orders with their trips and flattens every trip into one list row of bike
 * code, start time and distance. A tapped row opens that trip's page in the in-app web view, built
 * from the trip id and the current session id. The trips list and the adapter are filled in the
 * same loop, so row positions index trips directly.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratarel.loginlib.LoginLibrary;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's ride history page, opened from the drawer: the trips of the member's orders, each
 * opening its trip page.
 */
public class JourneyActivity extends BaseUiActivity {
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter: row i shows trips.get(i), which the click listener relies on.
     */
    private final List<com.renladex.bike.model.response.Order.Trip> trips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey);
        getNavigationBar().setTitleText(R.string.journey_title);
        ListView listView = findViewById(R.id.lv_journey);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        // The position indexes trips, which stays aligned with the adapter because both are filled
        // together.
        listView.setOnItemClickListener((parent, view, position, id) -> WebViewActivity.launchFrom(getContext(),
                WebViewIntentExtras.newInstance(ApiClient.getTripUrl(String.valueOf(trips.get(position).id),
                        LoginLibrary.getInstance().getSessionId()), true, false, getString(R.string.journey_title))));
        requestTrips();
    }

    private void requestTrips() {
        showLoadingDialog(getContext());
        Order order = new Order();
        order.includes = new OrderInclude[]{OrderInclude.trips};
        ApiClient.requestGetOrder(getContext().toString(), order).subscribe(response -> {
            dismisLoading();
            // Both lists are cleared together before refilling, so a reload cannot leave them out
            // of step.
            adapter.clear();
            trips.clear();
            for (com.renladex.bike.model.response.Order.Item item : response.data.items) {
                // Orders without trips add no rows.
                if (item.trips == null) continue;
                for (com.renladex.bike.model.response.Order.Trip trip : item.trips) {
                    trips.add(trip);
                    // A trip without a start time shows an empty date; otherwise the time is
                    // formatted as year-month-day hour:minute.
                    adapter.add(getString(R.string.journey_item, item.bikeCode,
                            trip.startedAt == null ? "" : trip.startedAt.toString("yyyy-MM-dd HH:mm"), trip.distance));
                }
            }
        }, new ErrorCodeAction(getContext()) {
            @Override public void call(Throwable throwable) {
                super.call(throwable);
                // After the shared error handling, the loading dialog is closed as well.
                dismisLoading();
            }
        });
    }
}
