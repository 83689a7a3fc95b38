/*
 * Covers the invite screen opened from the drawer. With the app settings available, it shows the
 * invitation tip and copies a sign-up link for the rider to the clipboard. With the settings call
 * failing, it stays open with an empty tip.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;

import backendstub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(BikeTestRunner.class)
public class InviteActivityTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    /** The drawer's invite item, with the invitation tip of the settings' ads shown. */
    public static InviteActivity openInvite() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        main.findViewById(R.id.invite_friend).performClick();
        InviteActivity invite = Screens.next(main);
        // The tip comes from the settings call, so it appears only after that answer arrives.
        Wait.until("the invitation tip", () -> "Invite a friend and both get a free ride".equals(
                ((TextView) invite.findViewById(R.id.tvInvitationTip)).getText().toString()));
        return invite;
    }

    @Test
    public void showsTheTipAndCopiesTheInviteLink() {
        InviteActivity invite = openInvite();
        invite.findViewById(R.id.btn_copy).performClick();
        // Reads the first item of the clipboard's primary clip, which is where the copy button
        // puts the link.
        String link = ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copy is confirmed by a toast with this string.
        assertEquals(invite.getString(R.string.P2_10_W5), ShadowToast.getTextOfLatestToast());
        // The link is built on the server's base URL and carries the rider's inviter id 1001 and
        // nickname Rider, plus fixed language and agent parameters.
        assertEquals(BackendServer.startOnce().baseUrl() + "/h5/signUp.html?inviterId=1001&nickName=Rider&lang=US&agent=GlobalBike", link);
    }

    @Test
    public void failedSettingsCallLeavesTheScreenOpenWithoutATip() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        // The failure is switched on only after the home screen has opened, so it hits the
        // settings call that the invite screen makes.
        BackendServer.startOnce().withState(s -> s.appSettingsUnavailable = true);
        main.findViewById(R.id.invite_friend).performClick();
        InviteActivity invite = Screens.next(main);
        // There is no condition to poll for, so pending work is run to the end before the
        // still-empty tip is checked.
        Screens.settle();
        assertEquals("", ((TextView) invite.findViewById(R.id.tvInvitationTip)).getText().toString());
        // A failed settings call must not close the screen.
        assertFalse(invite.isFinishing());
    }
}
