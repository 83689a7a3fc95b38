/*
 * Inflates its layout into itself and starts hidden. setOrder fills in and shows the reservation
 * line. A null order, or a call to reset, empties the text and hides the line again.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;

/**
 * The reservation line of the idle panel: shown while the current order is Pending, with the bike
 * code and the time the reservation runs out.
 */
public class HomeTopSubscribeView extends LinearLayout {
    private TextView mTVSubscribe;

    public HomeTopSubscribeView(Context context) {
        super(context);
        initView();
    }

    public HomeTopSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_home_top_subscribe, this);
        mTVSubscribe = (TextView) findViewById(R.id.tv_top_subscribe);
        // The view starts as GONE, so it takes no space until an order is shown.
        setVisibility(GONE);
    }

    public void setOrder(Order.Item order) {
        if (order == null) {
            reset();
            return;
        }
        // Missing fields become empty strings, never null format arguments. An order with a bike
        // code but no willCompleteAt still shows the line, just without a time.
        String until = order.willCompleteAt == null ? "" : order.willCompleteAt.toString("HH:mm");
        mTVSubscribe.setText(getContext().getString(R.string.top_subscribe_until,
                order.bikeCode == null ? "" : order.bikeCode, until));
        setVisibility(VISIBLE);
    }

    public void reset() {
        mTVSubscribe.setText("");
        setVisibility(GONE);
    }
}
