/*
 * Shows the authentication layout with its title set in the navigation bar. launchForm starts it
 * with an AuthType stored in the intent.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

/**
 * The identity and deposit check page, opened from the drawer for users without a deposit record.
 */
public class AuthenticationActivity extends BaseUiActivity {
    /**
     * Key under which launchForm stores the AuthType.
     */
    private static final String EXTRA_AUTH_TYPE = "auth_type";

    /**
     * RECHARGE is the only value.
     */
    public enum AuthType {
        RECHARGE
    }

    public static void launchForm(Context context, AuthType authType) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        // An enum is Serializable, so this uses the Serializable overload of putExtra.
        intent.putExtra(EXTRA_AUTH_TYPE, authType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        getNavigationBar().setTitleText(R.string.authentication_title);
    }
}
