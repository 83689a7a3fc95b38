package com.renladex.bike.ui;

import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.event.UserInfoUpdatedEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the screens that show the member's account. They hear every refresh of the user info
 * (UserInfoUpdatedEvent on the default bus) while they exist.
 */
public class UserInfoBaseActivity extends BaseUiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called with the new user info, or with null after sign-out.
     */
    public void onEvent(UserInfoUpdatedEvent event) {
    }
}
