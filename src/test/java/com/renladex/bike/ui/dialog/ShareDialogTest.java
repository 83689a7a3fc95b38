/*
 * Shares from the invite screen through both share targets and checks that an answer comes back on
 * SDKEventBus after each one. WechatAnswers is registered on the bus before each test and
 * unregistered after it, and it collects every WechatEvent it receives. share() opens the share
 * dialog through the invite screen's share button and clicks the given target.
 */
package com.renladex.bike.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import com.bratarel.loginlib.event.SDKEventBus;
import com.renladex.bike.R;
import com.renladex.bike.event.WechatEvent;
import com.renladex.bike.pay.WXShare;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.InviteActivity;
import com.renladex.bike.ui.InviteActivityTest;

import backendstub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(BikeTestRunner.class)
public class ShareDialogTest {

    /**
     * Collects the answers posted on SDKEventBus in the order they arrive. The test checks how
     * many have arrived and what the second one holds.
     */
    public static class WechatAnswers {
        public final List<WechatEvent> got = new ArrayList<>();

        public void onEvent(WechatEvent event) {
            got.add(event);
        }
    }

    /**
     * A new collector per test instance, so answers from one test are not counted in another.
     */
    private final WechatAnswers answers = new WechatAnswers();

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
        SDKEventBus.getDefault().register(answers);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the bus from holding this test's collector and feeding it events
        // after the test ends.
        SDKEventBus.getDefault().unregister(answers);
    }

    /**
     * Returns the ShareDialog fragment that has a view, meaning one whose view has been created,
     * or null while none has one.
     */
    private static ShareDialog shown(InviteActivity invite) {
        for (Fragment fragment : invite.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareDialog && fragment.getView() != null) return (ShareDialog) fragment;
        }
        return null;
    }

    private static void share(InviteActivity invite, int target) {
        ArrayList<View> share = new ArrayList<>();
        // The share button is found by its text in the whole window, and the first match is
        // clicked.
        invite.getWindow().getDecorView().findViewsWithText(share, invite.getString(R.string.invite_share), View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();
        Wait.until("the share dialog", () -> shown(invite) != null);
        ShareDialog dialog = shown(invite);
        // The target is clicked inside the dialog fragment's own view.
        dialog.getView().findViewById(target).performClick();
    }

    @Test
    public void bothTargetsShareThroughWechatWhichAnswers() {
        InviteActivity invite = InviteActivityTest.openInvite();
        share(invite, R.id.wechat);
        // Each share must bring exactly one more answer: one after the first target and two after
        // the second.
        Wait.until("WeChat's answer", () -> answers.got.size() == 1);
        share(invite, R.id.wechatmoments);
        Wait.until("WeChat's second answer", () -> answers.got.size() == 2);
        // The second answer's error code must be the user-cancel code.
        assertEquals(WXShare.ERR_USER_CANCEL, answers.got.get(1).baseResp.errCode);
    }
}
