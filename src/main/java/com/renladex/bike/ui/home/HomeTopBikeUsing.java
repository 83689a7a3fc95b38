package com.renladex.bike.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Riding part of the home top panel. It holds the single-bike ride panel and fills its ride
 * figures (distance, minutes, cost so far) from the current order.
 */
public class HomeTopBikeUsing extends LinearLayout {
    /**
     * The finish dialog of the ride, while one is open; the top panel asks whether it shows.
     */
    Dialog bikeFinishDialog;

    private HomeTopPopWindow homeTopPopWindow;
    private final HomeTopSingleUsing mSingleUsing;

    public HomeTopBikeUsing(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mSingleUsing = new HomeTopSingleUsing(context);
        addView(mSingleUsing, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
        mSingleUsing.setHomeTopPopWindow(homeTopPopWindow);
    }

    public void setOnTroubleClickListener(View.OnClickListener listener) {
        mSingleUsing.setOnClickTroubleTip(listener);
    }

    /**
     * Needs a current bike. The figures are filled only when an order and the settings exist,
     * because the ride panel reads both.
     */
    public void refresh() {
        Bike bike = BikeManager.getInstance().getCurBike();
        Order.Item order = BikeManager.getInstance().getCurOrder();
        if (bike == null) {
            return;
        }
        mSingleUsing.refresh();
        if (order == null || AppSettings.getInstance().getAppSettings() == null) {
            return;
        }
        int seconds = 0;
        if (order.startedAt != null) {
            seconds = (int) Math.max(0, new Duration(order.startedAt, DateTime.now()).getStandardSeconds());
        }
        int minutes = seconds / 60;
        int unitInterval = BikeManager.getInstance().getBikeUnitInterval(bike.code);
        // The price needs a billing interval; without one the order's own amount is shown.
        double cost = unitInterval > 0 && (bike.price == null || bike.price.unitInterval > 0)
                ? BikeManager.getInstance().calculateOrderPrice(minutes, order.getBillingCode())
                : order.getAmount();
        String distanceKm = String.valueOf(order.getDistance() / 1000.0);
        mSingleUsing.setDriveMessage(distanceKm, minutes, NumericUtil.doubleRemovedTrailZero(cost), seconds);
    }

    public void reset() {
        mSingleUsing.endLimitCountDown();
        if (bikeFinishDialog != null && bikeFinishDialog.isShowing()) {
            bikeFinishDialog.dismiss();
        }
    }

    public void endReportCountDown() {
        mSingleUsing.endLimitCountDown();
    }
}
