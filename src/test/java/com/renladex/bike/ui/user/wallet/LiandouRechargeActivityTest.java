package com.renladex.bike.ui.user.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renladex.bike.R;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Dialogs;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.ui.weight.PayView;

import backendstub.BackendServer;
import backendstub.BackendState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(BikeTestRunner.class)
public class LiandouRechargeActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    /** The wallet's recharge screen with the amount typed and the vendor picked in its PayView. */
    public static LiandouRechargeActivity recharge(String amount, Deposit.PaymentMehod vendor) {
        MyWalletActivity wallet = MyWalletActivityTest.openWallet(Session.RIDER);
        wallet.findViewById(R.id.btn_liandou_recharge).performClick();
        LiandouRechargeActivity recharge = Screens.next(wallet);
        ((EditText) recharge.findViewById(R.id.amount_input)).setText(amount);
        PayView payView = recharge.findViewById(R.id.payview);
        // Every child whose AppSettings.Payment tag has the vendor's code gets checked, and a
        // vendor the view does not offer checks none. The casts need each child to be tagged with
        // an AppSettings.Payment.
        for (int i = 0; i < payView.getChildCount(); i++) {
            if (((AppSettings.Payment) payView.getChildAt(i).getTag()).code == vendor) {
                ((RadioButton) payView.getChildAt(i)).setChecked(true);
            }
        }
        // The helper fails here, before clicking, if the amount and vendor do not enable the
        // button.
        assertTrue(recharge.findViewById(R.id.btn_bottom).isEnabled());
        recharge.findViewById(R.id.btn_bottom).performClick();
        return recharge;
    }

    @Test
    public void amountUnderTheMinimumShowsTheWarning() {
        LiandouRechargeActivity recharge = recharge("5", Deposit.PaymentMehod.Alipay);
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.recharge_warning_tip_bg).getVisibility());
        assertTrue(BackendServer.startOnce().payments().isEmpty());
    }

    @Test
    public void unpaidPaymentEndsInTheNotPaidDialog() {
        LiandouRechargeActivity recharge = recharge("20", Deposit.PaymentMehod.Alipay);
        Dialogs.withMessage(recharge.getString(R.string.P2_1_1_3_Add_W3));
        BackendState.Payment payment = BackendServer.startOnce().payments().get(0);
        assertEquals("Pending", payment.status);
        assertEquals(20.0, payment.amount, 0);
        // The rider stays at the seeded balance of 20, so the Pending payment has credited
        // nothing.
        assertEquals(20.0, BackendServer.startOnce().member(Session.RIDER).balance, 0);
    }
}
