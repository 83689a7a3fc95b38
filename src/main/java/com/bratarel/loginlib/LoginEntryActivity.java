package com.bratarel.loginlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.SignInFragment;

/**
 * The sign-in screen. Its first page is SignInFragment; registration and password recovery are
 * pages pushed over it. Started again (goSignIn, launchFrom) it drops the pushed pages and shows
 * the sign-in page, with the "mobile" extra filled in when given.
 */
public class LoginEntryActivity extends BaseActivity {

    public static final String EXTRA_MOBILE = "mobile";

    /**
     * @param extras may hold "mobile", the name to sign in with
     */
    public static void launchFrom(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, LoginEntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFullscreenFragment(SignInFragment.newInstance(getIntent().getStringExtra(EXTRA_MOBILE)),
                    SignInFragment.TAG);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        clearFragmentBackStack();
        // The sign-in page's view comes back with the pop: set the name on that view, not the old one.
        getSupportFragmentManager().executePendingTransactions();
        String mobile = intent.getStringExtra(EXTRA_MOBILE);
        SignInFragment signIn = (SignInFragment) getSupportFragmentManager()
                .findFragmentByTag(SignInFragment.TAG);
        if (signIn != null && mobile != null) {
            signIn.setSignInName(mobile);
        }
    }
}
