package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renladex.bike.R;

/**
 * The home map's menu: one row per service. Every row reports to the one item listener, which
 * tells them apart by id. The money-incorrect row shows only while it is asked for.
 */
public class HomMapMenuPopView extends LinearLayout {
    private static final int[] ITEM_IDS = {
            R.id.searchLocation, R.id.season_ticket, R.id.money_incorrect, R.id.tipoff,
            R.id.charge_my_phone, R.id.failure, R.id.help, R.id.feedback};

    public HomMapMenuPopView(Context context) {
        super(context);
        initView();
    }

    public HomMapMenuPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_home_map_menu_pop, this);
        hideMoneyIncorrectButton();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        for (int id : ITEM_IDS) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    public void showMoneyIncorrectButton() {
        findViewById(R.id.money_incorrect).setVisibility(VISIBLE);
    }

    public void hideMoneyIncorrectButton() {
        findViewById(R.id.money_incorrect).setVisibility(GONE);
    }
}
