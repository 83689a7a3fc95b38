/*
 * Connects BuySeasonTicksActivity's annotated fields and click handler to the views under a given
 * root, and undoes that in unbind. The constructor looks up each view by id, casts it and assigns
 * the target's field. Clicks on the buy button reach onClickBuySeasonTicks through a debouncing
 * listener. unbind nulls those fields, detaches the listener and clears target, so a second call
 * throws IllegalStateException.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

public class BuySeasonTicksActivity_ViewBinding<T extends BuySeasonTicksActivity> implements Unbinder {
    protected T target;

    /**
     * Kept here so unbind can still remove the click listener after the target's field has been
     * nulled.
     */
    private View btnBuySeasonTicketView;


    @UiThread
    public BuySeasonTicksActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
        target.buySeasonTicksExplain = Utils.findRequiredViewAsType(source, R.id.buy_season_ticks_explain, "field 'buySeasonTicksExplain'", TextView.class);
        target.buy_season_tips_title = Utils.findRequiredViewAsType(source, R.id.buy_season_tips, "field 'buy_season_tips_title'", TextView.class);
        target.seasonGridView = Utils.findRequiredViewAsType(source, R.id.gv_seasontick, "field 'seasonGridView'", ExpandableHeightGridView.class);
        // One lookup serves both the field and the click method, which is why the description
        // names both.
        View view = Utils.findRequiredView(source, R.id.btn_buy_seasontick, "field 'btnBuySeasonTicket' and method 'onClickBuySeasonTicks'");
        target.btnBuySeasonTicket = Utils.castView(view, R.id.btn_buy_seasontick, "field 'btnBuySeasonTicket'", TextView.class);
        btnBuySeasonTicketView = view;
        // DebouncingOnClickListener passes clicks on to doClick, which calls the activity's
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickBuySeasonTicks();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvBalance = null;
        target.buySeasonTicksExplain = null;
        target.buy_season_tips_title = null;
        target.seasonGridView = null;
        target.btnBuySeasonTicket = null;

        // Detaching the listener drops the anonymous listener's reference to the target.
        btnBuySeasonTicketView.setOnClickListener(null);
        btnBuySeasonTicketView=null;

        this.target = null;
    }
}
