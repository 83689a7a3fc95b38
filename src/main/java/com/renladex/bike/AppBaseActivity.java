package com.renladex.bike;

import com.bratarel.loginlib.ui.BaseActivity;

/**
 * Base of the app's full-screen activities that draw their own layout without a navigation bar
 * (the welcome screen).
 */
public class AppBaseActivity extends BaseActivity {
}
