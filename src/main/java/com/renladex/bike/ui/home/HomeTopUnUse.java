/*
 * Stacks the address, bike-info and reservation views from one layout. Callers reach the three
 * children through the getters and fill them. refresh reads the current bike and order from
 * BikeManager, and reset clears all three children.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

/**
 * Idle part of the home top panel: the selected (or reserved) bike before the ride starts.
 */
public class HomeTopUnUse extends LinearLayout {
    private TopViewAddressView mTopViewAddressView;
    private TopBikeInfoView mTopBikeInfoView;
    private HomeTopSubscribeView mHomeTopSubscribeView;

    public HomeTopUnUse(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_unuse, this);
        mTopViewAddressView = (TopViewAddressView) findViewById(R.id.top_address_view);
        mTopBikeInfoView = (TopBikeInfoView) findViewById(R.id.top_bike_info_view);
        mHomeTopSubscribeView = (HomeTopSubscribeView) findViewById(R.id.top_subscribe_view);
    }

    public TopViewAddressView getTopViewAddressView() {
        return mTopViewAddressView;
    }

    public TopBikeInfoView getTopBikeInfoView() {
        return mTopBikeInfoView;
    }

    public HomeTopSubscribeView getHomeTopSubscribeView() {
        return mHomeTopSubscribeView;
    }

    /**
     * Shows the current bike's code, and the reservation line while its order is Pending.
     */
    public void refresh() {
        // refresh writes only the bike code and the reservation line. Location and price are left
        // to whoever holds the child views through the getters.
        Bike bike = BikeManager.getInstance().getCurBike();
        Order.Item order = BikeManager.getInstance().getCurOrder();
        // With no current bike, the code shown earlier stays as it was.
        if (bike != null) {
            mTopViewAddressView.setBikeCode(bike.code);
        }
        // No order at all, or an order in any status other than Pending, hides the reservation
        // line.
        if (order != null && OrderStatus.Pending.equals(order.status)) {
            mHomeTopSubscribeView.setOrder(order);
        } else {
            mHomeTopSubscribeView.reset();
        }
    }

    public void reset() {
        mTopViewAddressView.reset();
        mTopBikeInfoView.reset();
        mHomeTopSubscribeView.reset();
    }
}
