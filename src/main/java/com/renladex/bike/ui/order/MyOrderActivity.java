package com.renladex.bike.ui.order;

import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The user's orders page, opened from the drawer.
 */
public class MyOrderActivity extends BaseUiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        getNavigationBar().setTitleText(R.string.my_order_title);
    }
}
