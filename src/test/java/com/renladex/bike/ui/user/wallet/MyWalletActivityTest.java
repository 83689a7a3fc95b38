package com.renladex.bike.ui.user.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Dialogs;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

@RunWith(BikeTestRunner.class)
public class MyWalletActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    /** Opens the wallet from the home screen's drawer. */
    public static MyWalletActivity openWallet(String member) {
        Session.signIn(member);
        MainActivity main = Screens.home();
        main.findViewById(R.id.my_liandou_container).performClick();
        return Screens.next(main);
    }

    /**
     * Reads the view's text as a String; the id must name a TextView or the cast fails.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsBalanceAndDepositAndItsButtonsLeadOn() {
        MyWalletActivity wallet = openWallet(Session.RIDER);
        // 99 is the seed's foregift amount. The rider is seeded with it and with a balance of 20,
        // which the next line checks.
        Wait.until("the stand-in's deposit", () -> text(wallet, R.id.cash_deposit).contains("99"));
        assertTrue(text(wallet, R.id.liandou_amount), text(wallet, R.id.liandou_amount).contains("20"));
        // The rider's foregift is seeded as Paid, and with that status the button is expected to
        // read P2_1_W5.
        assertEquals(wallet.getString(R.string.P2_1_W5), text(wallet, R.id.btn_cash_foregift));

        wallet.findViewById(R.id.btn_liandou_recharge).performClick();
        assertTrue(Screens.next(wallet) instanceof LiandouRechargeActivity);

        wallet.findViewById(R.id.btn_cash_foregift).performClick();
        CashDepositRefundActivity refund = Screens.next(wallet);
        refund.findViewById(R.id.btn_bottom).performClick();
        Wait.until("the refund", () -> "Refunding".equals(BackendServer.startOnce().member(Session.RIDER).foregiftStatus));
        Wait.until("the refunding state", () -> wallet.getString(R.string.P2_1_Add_W2).equals(text(wallet, R.id.btn_cash_foregift)));

        ArrayList<View> details = new ArrayList<>();
        // The details entry is found by its text P2_1_W2, not by an id; get(0) fails if no view
        // carries that text.
        wallet.getWindow().getDecorView().findViewsWithText(details, wallet.getString(R.string.P2_1_W2), View.FIND_VIEWS_WITH_TEXT);
        details.get(0).performClick();
        AccountDetailsActivity accountDetails = Screens.next(wallet);
        Wait.until("the transactions", () -> ((ListView) accountDetails.findViewById(R.id.lv_transactions)).getCount() > 0);
    }

    @Test
    public void memberWithoutDepositIsSentToPayIt() {
        // NEWBIE's foregift is seeded Unpaid, so the button reads P2_1_W4 and leads to
        // CashDepositRechargeActivity.
        MyWalletActivity wallet = openWallet(Session.NEWBIE);
        Wait.until("the unpaid deposit", () -> wallet.getString(R.string.P2_1_W4).equals(text(wallet, R.id.btn_cash_foregift)));
        wallet.findViewById(R.id.btn_cash_foregift).performClick();
        assertTrue(Screens.next(wallet) instanceof CashDepositRechargeActivity);
    }

    @Test
    public void lockedBalanceOffersACallToTheService() {
        BackendServer.startOnce().withState(s -> s.members.get(1001).balanceLocked = true);
        MyWalletActivity wallet = openWallet(Session.RIDER);
        Wait.until("the locked balance", () -> wallet.getString(R.string.P2_1_W6).equals(text(wallet, R.id.btn_cash_deposit)));
        wallet.findViewById(R.id.btn_cash_deposit).performClick();
        Dialogs.withMessage(wallet.getString(R.string.P2_1_Add_W3)).findViewById(R.id.llloginsdk_dialog_ok).performClick();
        Intent dial = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number is the seed's serviceTel.
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void negativeBalanceTipGoesOnceTheBalanceIsToppedUp() {
        BackendServer.startOnce().withState(s -> s.members.get(1001).balance = -5);
        MyWalletActivity wallet = openWallet(Session.RIDER);
        Wait.until("the negative balance tip", () -> wallet.findViewById(R.id.negative_amount_tip).getVisibility() == View.VISIBLE);
        BackendServer.startOnce().withState(s -> s.members.get(1001).balance = 10);
        UserInfoRequester.refreshUserInfo();
        Wait.until("the topped-up balance", () -> text(wallet, R.id.liandou_amount).contains("10"));
        assertEquals(View.INVISIBLE, wallet.findViewById(R.id.negative_amount_tip).getVisibility());
    }
}
