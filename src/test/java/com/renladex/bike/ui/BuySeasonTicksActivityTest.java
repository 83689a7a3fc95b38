/*
 * Drives the season-ticket purchase from the home drawer against the backend server. A pass dearer
 * than the rider's balance leads through a dialog to the recharge screen. An affordable pass is
 * confirmed, recorded by the server, and the new balance is shown in the drawer. Each test starts
 * from a reset server with permissions granted.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Dialogs;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(BikeTestRunner.class)
public class BuySeasonTicksActivityTest {

    @Before
    public void setUp() {
        // The server is reset so that purchases and balance changes from an earlier test do not
        // carry over.
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    private static void choose(GridView grid, int position) {
        // Clicks with the adapter's own view for that position, so the screen's listener gets a
        // real item view; the position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void ticketDearerThanTheBalanceOffersRechargeAndAnAffordableOneIsBoughtAndShownInTheDrawer() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.my_seasonticks).performClick();
        BuySeasonTicksActivity buy = Screens.next(main);
        GridView grid = buy.findViewById(R.id.gv_seasontick);
        // The ticket grid fills in after a network answer, so the test polls until all three of
        // the server's tickets are listed.
        Wait.until("the stand-in's tickets", () -> grid.getCount() == 3);

        choose(grid, 2); // the 30-day pass costs 30, the balance is 20
        buy.findViewById(R.id.btn_buy_seasontick).performClick();
        // Only the balance-shortfall dialog carries this message, and its OK button leads on to
        // recharge.
        Dialogs.withMessage(buy.getString(R.string.P2_1_5_W10)).findViewById(R.id.llloginsdk_dialog_ok).performClick();
        assertTrue(Screens.next(buy) instanceof LiandouRechargeActivity);

        choose(grid, 0); // the 1-day pass costs 2
        buy.findViewById(R.id.btn_buy_seasontick).performClick();
        // Builds the expected confirmation text the way the screen formats it for a 1-day pass:
        // the {0} placeholder becomes 1 and the time-unit key is swapped for the unit string.
        String confirm = buy.getString(R.string.P2_2_W11).replace("{0}", "1").replace(buy.getString(R.string.TimeUnitKey), buy.getString(R.string.All_W17));
        TextView buyButton = Dialogs.withMessage(confirm).findViewById(R.id.llloginsdk_dialog_ok);
        assertEquals("Confirm", buyButton.getText().toString());
        buyButton.performClick();
        assertTrue(Screens.next(buy) instanceof BuySeasonTickReultActivity);
        assertEquals(1, BackendServer.startOnce().ticketPurchases().size());
        // The balance of 20, less the 2 for the 1-day pass, leaves 18; the delta of 0 demands an
        // exact value.
        assertEquals(18.0, BackendServer.startOnce().member(Session.RIDER).balance, 0);

        TextView balance = main.findViewById(R.id.my_liandou);
        // The drawer refreshes the balance asynchronously, and its label has text before the
        // number, so only the ending is matched.
        Wait.until("the new balance in the drawer", () -> balance.getText().toString().endsWith(" 18"));
        main.findViewById(R.id.my_seasonticks).performClick();
        // Once a pass is owned, the same drawer item opens the season-ticket list instead of the
        // buying screen.
        assertTrue(Screens.next(main) instanceof SeasonTicketActivity);
    }
}
