/*
 * Shows the bill of one finished ride, fetched by order id. onCreate finds the text views and
 * requests the order with its trips and bills under a loading dialog. On success, displayBill
 * fills the views from the first order item and its first bill. The done button only closes the
 * screen.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.util.ListUtil;

import org.joda.time.Duration;

/**
 * The bill of a finished ride: what it cost, how long and how far it went, at which price.
 */
public class BikeFinishActivity extends BaseUiActivity {
    private static final String EXTRA_ORDER_ID = "order_id";

    private TextView tvBikeCode;
    private TextView tvCost;
    private TextView tvSeasonTicket;
    private TextView tvDuration;
    private TextView tvDistance;
    private TextView tvUnitPrice;

    /**
     * A finished ride may be reported twice (the push and the order state); the second launch
     * reuses the screen already on top.
     */
    public static void launchForm(Context context, String orderId) {
        Intent intent = new Intent(context, BikeFinishActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        // With FLAG_ACTIVITY_SINGLE_TOP, when this screen is already on top the intent goes to
        // that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setTitleText(R.string.g_finish_title);
        setContentView(R.layout.activity_bike_finish);
        tvBikeCode = findViewById(R.id.tv_finish_bike_code);
        tvCost = findViewById(R.id.tv_finish_cost);
        tvSeasonTicket = findViewById(R.id.tv_finish_season_ticket);
        tvDuration = findViewById(R.id.tv_finish_duration);
        tvDistance = findViewById(R.id.tv_finish_distance);
        tvUnitPrice = findViewById(R.id.tv_finish_unit_price);
        findViewById(R.id.btn_finish_done).setOnClickListener(v -> finish());
        requestOrder(getIntent().getStringExtra(EXTRA_ORDER_ID));
    }

    private void requestOrder(String orderId) {
        // Written with its full name because the simple name Order here refers to the response
        // model.
        com.renladex.bike.model.request.Order request = new com.renladex.bike.model.request.Order();
        request.id = orderId;
        // Bills are requested explicitly; displayBill reads the unit price and the season-ticket
        // flag from the first of them.
        request.includes = new OrderInclude[]{OrderInclude.trips, OrderInclude.bills};
        showLoadingDialog(this);
        ApiClient.requestGetOrder(this, request).subscribe(response -> {
            dismisLoading();
            // Only the first item is used; with no data or no items nothing is filled in, and the
            // views keep their layout text.
            Order.Item item = response.data == null ? null : ListUtil.getFirst(response.data.items);
            if (item != null) {
                displayBill(item);
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable, boolean handled) {
                // The base action reports the error first, and only then is the dialog closed.
                super.call(throwable, handled);
                dismisLoading();
            }
        });
    }

    private void displayBill(Order.Item item) {
        // This currency format is passed into the cost and unit price strings as their first
        // argument.
        String currency = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        tvBikeCode.setText(getString(R.string.g_finish_bike_code, item.bikeCode));
        tvCost.setText(getString(R.string.g_finish_cost, currency,
                NumericUtil.doubleRemovedTrailZero(item.getActualAmount())));
        boolean seasonTicket = item.isUsedSeasonTicket;
        Order.Bill bill = item.bills == null ? null : ListUtil.getFirst(item.bills);
        if (bill != null) {
            // The season-ticket line shows if either the order or its first bill says that a
            // season ticket was used.
            seasonTicket |= bill.usedSeasonTicket;
            // Without a bill, the unit price view keeps its layout text.
            tvUnitPrice.setText(getString(R.string.g_finish_unit_price, currency,
                    NumericUtil.doubleRemovedTrailZero(bill.unitPrice), bill.unitLength));
        }
        tvSeasonTicket.setVisibility(seasonTicket ? View.VISIBLE : View.GONE);
        long minutes = 0;
        if (item.startedAt != null && item.completedAt != null) {
            // Counts whole minutes, rounded down: a ride from 10:00:00 to 10:14:59 shows 14. If
            // either time is missing, 0 is shown.
            minutes = new Duration(item.startedAt, item.completedAt).getStandardMinutes();
        }
        tvDuration.setText(getString(R.string.g_finish_duration, minutes));
        // Divided by 1000.0 so the fraction is kept: 2500 becomes 2.5, not 2.
        tvDistance.setText(getString(R.string.g_finish_distance,
                NumericUtil.doubleRemovedTrailZero(item.getDistance() / 1000.0)));
    }
}
