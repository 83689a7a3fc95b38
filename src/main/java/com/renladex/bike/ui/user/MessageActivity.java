package com.renladex.bike.ui.user;

import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The user's messages page, opened from the drawer's message row.
 */
public class MessageActivity extends BaseUiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        getNavigationBar().setTitleText(R.string.message_title);
    }
}
