package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The user's ride tickets page, opened from the drawer.
 */
public class MyRideTicketActivity extends BaseUiActivity {
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, MyRideTicketActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ride_ticket);
        getNavigationBar().setTitleText(R.string.my_ride_ticket_title);
    }
}
