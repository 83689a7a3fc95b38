/*
 * Checks the identity form reached from the drawer avatar and personal info: an ID card of 1234X
 * is refused with a toast and nothing is stored, then 12345678Z is accepted and the member record
 * carries the ID and mobile.
 */
package com.renladex.bike.ui.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.MainActivity;

import backendstub.BackendServer;
import backendstub.BackendState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(BikeTestRunner.class)
public class PerfectInfoActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    @Test
    public void bindsTheIdentityAndRefusesABadIdCard() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.avatar).performClick();
        PersonalInfoActivity info = Screens.next(main);
        info.findViewById(R.id.txt_perfect_info).performClick();
        PerfectInfoActivity perfect = Screens.next(info);
        ((EditText) perfect.findViewById(R.id.inputUserName)).setText("Ana Ruiz");
        ((EditText) perfect.findViewById(R.id.inputIdCard)).setText("1234X");
        ((EditText) perfect.findViewById(R.id.inputMobile)).setText("13800138000");

        perfect.findViewById(R.id.finishClick).performClick();
        // The refusal shows the P0_4_2_W11 string and leaves isRegisterIdentity false on the
        // server.
        assertEquals(perfect.getString(R.string.P0_4_2_W11), ShadowToast.getTextOfLatestToast().toString());
        assertFalse(BackendServer.startOnce().member(Session.RIDER).isRegisterIdentity);

        ((EditText) perfect.findViewById(R.id.inputIdCard)).setText("12345678Z");
        perfect.findViewById(R.id.finishClick).performClick();
        // Acceptance closes the screen, which the test waits for before reading the member.
        Wait.until("the screen to close", perfect::isFinishing);
        BackendState.Member member = BackendServer.startOnce().member(Session.RIDER);
        assertTrue(member.isRegisterIdentity);
        assertEquals("12345678Z", member.idCardNo);
        // The typed 13800138000 comes back from the server with +86 in front.
        assertEquals("+8613800138000", member.mobile);
    }
}
