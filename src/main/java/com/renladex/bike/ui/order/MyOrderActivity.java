/*
 * Lists the user's orders as one text line per order. onCreate sets up an empty list with an empty
 * view and starts the request. When the response arrives, the list is refilled. On failure, the
 * error is handled by ErrorCodeAction and the list stays as it was.
 */
package com.renladex.bike.ui.order;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.util.NumericUtil;

/**
 * The user's orders page, opened from the drawer: each order's bike, start, status and amount,
 * newest as the server orders them.
 */
public class MyOrderActivity extends BaseUiActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        getNavigationBar().setTitleText(R.string.my_order_title);
        ListView listView = findViewById(R.id.lv_orders);
        // simple_list_item_1 shows each string as one plain text row.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // The empty view shows whenever the adapter has no rows. This includes the time before the
        // response arrives and an answer with no orders.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        requestOrders();
    }

    private void requestOrders() {
        showLoadingDialog(getContext());
        Order request = new Order();
        // The request asks for each order's bills to be included in the response.
        request.includes = new OrderInclude[]{OrderInclude.bills};
        ApiClient.requestGetOrder(getContext().toString(), request).subscribe(response -> {
            dismisLoading();
            // The list is cleared first, so a repeated request does not add the rows twice.
            adapter.clear();
            for (com.renladex.bike.model.response.Order.Item item : response.data.items) {
                // Each row joins the bike code, the start time as year-month-day hours:minutes,
                // the status and the amount, separated by two spaces. A missing start time leaves
                // an empty gap.
                adapter.add(item.bikeCode + "  " + (item.startedAt == null ? "" : item.startedAt.toString("yyyy-MM-dd HH:mm"))
                        + "  " + item.status + "  "
                        + NumericUtil.doubleRemovedTrailZero(item.getActualAmount()));
            }
        }, new ErrorCodeAction(getContext()) {
            // ErrorCodeAction handles the error first, then the loading dialog closes, so the
            // dialog never stays open after a failure.
            @Override public void call(Throwable throwable) {
                super.call(throwable);
                dismisLoading();
            }
        });
    }
}
