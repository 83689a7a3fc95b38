package com.renladex.bike.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.AgreementSPUtil;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(BikeTestRunner.class)
public class UserAgreementDialogTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void homeShowsTheTermsAndTheirConfirmStoresTheFlag() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        Dialog agreement = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UserAgreementDialog && dialog.isShowing()) agreement = dialog;
        }
        WebView terms = agreement.findViewById(R.id.webView);
        Wait.until("the Terms article", () -> shadowOf(terms).getLastLoadData() != null);
        assertTrue(shadowOf(terms).getLastLoadData().data.contains("Terms of use"));

        assertFalse(agreement.findViewById(R.id.tv_Next).isEnabled());
        ((CheckBox) agreement.findViewById(R.id.checkBox)).setChecked(true);
        agreement.findViewById(R.id.tv_Next).performClick();
        assertFalse(agreement.isShowing());
        assertEquals(true, AgreementSPUtil.getData(main, AgreementSPUtil.AGREE_OR_DISAGREE_KEY, false));
    }
}
