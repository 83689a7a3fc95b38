/*
 * Checks that a business error at unlock on the home screen leads, through its dialog's OK button,
 * to the screen that resolves it. NEWBIE is sent to paying the deposit. A rider is sent to the
 * identity screen once the server requires identity registration. Before each test the server is
 * reset, permissions are granted, and the BikeManager singleton is cleared of any ride.
 */
package com.renladex.bike.rx;

import static org.junit.Assert.assertTrue;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Dialogs;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.user.settings.PerfectInfoActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(BikeTestRunner.class)
public class ErrorCodeActionTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
        // BikeManager outlives a test: no ride is going on in this one.
        BikeManager.getInstance().refresh(null, null);
    }

    @Test
    public void unpaidDepositAtUnlockLeadsToPayingIt() {
        Session.signIn(Session.NEWBIE);
        MainActivity main = Screens.home();
        main.findViewById(R.id.btn_unlock_bt).performClick();
        Dialogs.withMessage(main.getString(R.string.P2_1_5_W1)).findViewById(R.id.llloginsdk_dialog_ok).performClick();
        // Screens.next waits for the activity that OK started and builds it, so the check is on
        // the screen the user would reach.
        assertTrue(Screens.next(main) instanceof CashDepositRechargeActivity);
    }

    @Test
    public void missingIdentityAtUnlockLeadsToPerfectInfo() {
        // The flag is set before sign-in and the home screen, so the settings the home screen
        // loads already carry it.
        BackendServer.startOnce().withState(s -> s.isRegisterIdentity = true);
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        Screens.settle(); // the unlock button's check is set from the settings that the home's loading brings
        main.findViewById(R.id.btn_unlock_bt).performClick();
        Dialogs.withMessage(main.getString(R.string.P0_4_2_W13)).findViewById(R.id.llloginsdk_dialog_ok).performClick();
        assertTrue(Screens.next(main) instanceof PerfectInfoActivity);
    }
}
