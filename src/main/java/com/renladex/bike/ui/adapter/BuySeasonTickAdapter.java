/*
 * Shows the season tickets for sale and tracks which one the user picked. selectPos holds the
 * picked position, or -1 for none. setSelectPos redraws the rows so that getView marks only that
 * one, and getSelectSeasonTick turns the position back into an item. clear resets the selection
 * along with the data.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;

/**
 * The season tickets on sale, one cell each (period and price); the selected one is marked.
 */
public class BuySeasonTickAdapter extends ArrayAdapter<QuerySeasonTicketReponse.Item> {

    private int selectPos = -1;

    public BuySeasonTickAdapter(Context context) {
        super(context, R.layout.item_buy_seasontick);
    }

    public int getSelectPos() {
        return selectPos;
    }

    /**
     * -1 selects nothing.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    public QuerySeasonTicketReponse.Item getSelectSeasonTick() {
        // Returns null for -1 or for a position past the end; for example, selectPos 2 while only
        // two items remain gives null.
        if (selectPos < 0 || selectPos >= getCount()) {
            return null;
        }
        return getItem(selectPos);
    }

    @Override
    public void clear() {
        // Resetting here keeps an old position from selecting a ticket in the next list; removing
        // single items does not reset it.
        selectPos = -1;
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field, including the selected state, is set again on each
        // call.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_buy_seasontick, parent, false);
        }
        QuerySeasonTicketReponse.Item item = getItem(position);
        TextView tvPeriod = view.findViewById(R.id.tv_season_tick_period);
        TextView tvPrice = view.findViewById(R.id.tv_season_tick_price);
        Context context = getContext();
        // The period text is the string resource with its {0} placeholder replaced by the
        // formatted period.
        tvPeriod.setText(context.getString(R.string.season_tick_item_period)
                .replace("{0}", NumericUtil.doubleRemovedTrailZero(item.period)));
        tvPrice.setText(StringFormatHelper.getCurrencyNumber(context,
                context.getString(R.string.season_tick_item_price), NumericUtil.doubleRemovedTrailZero(item.price)));
        // Both states are set so that the row's background can react to either one.
        view.setSelected(position == selectPos);
        view.setActivated(position == selectPos);
        return view;
    }
}
