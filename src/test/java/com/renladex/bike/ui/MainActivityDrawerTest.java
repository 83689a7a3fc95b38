/*
 * Tests the home screen's drawer and its map menu. One helper opens the drawer from the navigation
 * bar, drawing a frame on each poll so the slide animation advances. Another helper taps an item
 * and returns the class name of the activity it starts. The tests cover the unread-messages badge
 * across sign-in and sign-out, message order and read marking, and each drawer and menu item's
 * target screen. They also cover opening the drawer over a panned map and the back key closing the
 * drawer before a double press exits.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backendstub.BackendServer;
import backendstub.BackendState;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.renladex.bike.R;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.HomeMap;
import com.renladex.bike.testutil.Screens;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.ui.user.TipOffActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.webplugin.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;

/** The home screen's drawer (account menu and messages badge), its map menu and the back key. */
@RunWith(BikeTestRunner.class)
public class MainActivityDrawerTest {

    @Before
    public void setUp() {
        BackendServer.startOnce().reset();
        Device.grantPermissions();
    }

    /** The navigation bar's "me" icon, which opens the drawer; the screen draws its frames meanwhile. */
    private static void openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.main_drawer_layout_drawer);
        // The drawer must be fully closed before the tap, so that the open check afterwards
        // reflects this tap and not an earlier one. The "me" icon is the second child of the
        // navigation bar's first group.
        Wait.until("the drawer closed", () -> drawFrame(main) && !drawer.isDrawerVisible(left));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(0)).getChildAt(1).performClick();
        Wait.until("the drawer open", () -> drawFrame(main) && drawer.isDrawerOpen(left));
    }

    /** One frame of the screen, which moves the drawer's slide on. */
    private static boolean drawFrame(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Each call draws the whole window onto a bitmap of its size, so the decor view must
        // already be laid out with a nonzero width and height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always true, so the helper can sit at the front of a wait condition purely to draw one
        // frame per poll.
        return true;
    }

    /** Taps the item and answers the screen it started. */
    private static String open(MainActivity main, ViewGroup menu, int item) {
        menu.findViewById(item).performClick();
        // peek leaves the intent in place; the next line's get removes it, so a later tap is
        // matched only against its own start.
        Wait.until("a screen started", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void messagesBadgeShowsForUnreadMessagesOnlyWhileSignedIn() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        View badge = main.findViewById(R.id.messagebadge);
        openDrawer(main);
        // The rider starts with an unread message on the server, so the badge shows once the
        // drawer has fetched the count.
        Wait.until("the badge for the rider's unread message", () -> badge.getVisibility() == View.VISIBLE);
        // Every message is marked read on the server, then the drawer is closed and reopened so
        // that it fetches the count again.
        BackendServer.startOnce().withState(s -> { s.messages.forEach(m -> m.isRead = true); return null; });
        main.onBackPressed();
        openDrawer(main);
        Wait.until("the badge hidden at 0 unread", () -> badge.getVisibility() == View.GONE);
        BackendServer.startOnce().withState(s -> { s.messages.forEach(m -> m.isRead = false); return null; });
        main.onBackPressed();
        // The callbacks are left empty; the following wait polls the sign-in state instead.
        LoginLibrary.getInstance().requestSignedOut(new SignOutCallback() {
            @Override public void onSignOutSuccess(Map<String, String> headers, SignOutResponse response) { }
            @Override public void onSignOutFailure(int statusCode, String errMsg) { }
            @Override public void onFailure(int statusCode, Map<String, String> headers, Throwable t, String body) { }
        });
        Wait.until("signed out", () -> !LoginLibrary.getInstance().isUserSignedIn());
        openDrawer(main);
        // Checked without waiting: the messages were set unread again, yet a signed-out user must
        // not see the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void messagesAreListedNewestFirstAndReadingThemClearsTheBadge() {
        BackendServer server = BackendServer.startOnce();
        // The rider's id is read outside withState so that the new messages can be attributed to
        // the rider.
        int memberId = server.member(Session.RIDER).id;
        server.withState(s -> {
            s.messages.clear();
            for (int i = 1; i <= 2; i++) {
                BackendState.Message message = new BackendState.Message();
                message.id = i;
                message.memberId = memberId;
                message.title = "Notice " + i;
                message.content = "Text " + i;
                // Message 1 is 2 hours old and message 2 is 1 hour old, so message 2 is the newer
                // and must be listed first.
                message.createdAt = Instant.now().minus(Duration.ofHours(3 - i));
                s.messages.add(message);
            }
            return null;
        });
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        View badge = main.findViewById(R.id.messagebadge);
        openDrawer(main);
        Wait.until("the badge for the unread messages", () -> badge.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.rl_message).performClick();
        MessageActivity messages = Screens.next(main);
        ListView list = messages.findViewById(R.id.lv_messages);
        Wait.until("the messages", () -> list.getCount() == 2);
        // The row text is passed as the failure message so that a mismatch shows what was listed.
        assertTrue((String) list.getItemAtPosition(0), ((String) list.getItemAtPosition(0)).startsWith("Notice 2\nText 2"));
        assertTrue((String) list.getItemAtPosition(1), ((String) list.getItemAtPosition(1)).startsWith("Notice 1\nText 1"));
        // Opening the list marks the messages read on the server asynchronously; withState passes
        // back the boolean for the poll.
        Wait.until("the messages marked read", () -> server.withState(s -> s.messages.stream().allMatch(m -> m.isRead)));
        openDrawer(main);
        Wait.until("the badge hidden", () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void drawerItemsOpenTheirScreensForAMember() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        ViewGroup drawer = main.findViewById(R.id.main_drawer_layout_drawer);
        // Each pair is a drawer item id and the activity class that a member's tap must start.
        Object[][] items = {{R.id.my_liandou_container, MyWalletActivity.class}, {R.id.avatar, PersonalInfoActivity.class},
                {R.id.invite_friend, InviteActivity.class}, {R.id.tv_my_order, MyOrderActivity.class},
                {R.id.tv_my_route, JourneyActivity.class}, {R.id.tv_my_ride_ticks, MyRideTicketActivity.class},
                {R.id.my_seasonticks, BuySeasonTicksActivity.class}, {R.id.user_guide, UserGuideActivity.class},
                {R.id.report_failure, ReportFailureActivity.class}, {R.id.charge_my_phone, WebViewActivity.class},
                {R.id.settings, SettingsActivity.class}};
        for (Object[] item : items) {
            // Reopened for each item, because openDrawer first waits for the drawer to close after
            // the previous tap.
            openDrawer(main);
            assertEquals(((Class<?>) item[1]).getName(), open(main, drawer, (Integer) item[0]));
        }
    }

    @Test
    public void drawerItemsAskASignedOutUserToSignIn() {
        MainActivity main = Screens.home();
        ViewGroup drawer = main.findViewById(R.id.main_drawer_layout_drawer);
        // Without a session, each of these items, including wallet, invite, orders and route, must
        // lead to the login entry screen.
        for (int item : new int[]{R.id.login_or_register, R.id.my_liandou_container, R.id.invite_friend,
                R.id.tv_my_order, R.id.tv_my_route}) {
            openDrawer(main);
            assertEquals(LoginEntryActivity.class.getName(), open(main, drawer, item));
        }
    }

    @Test
    public void mapMenuItemsOpenTheirScreens() {
        Session.signIn(Session.RIDER);
        MainActivity main = Screens.home();
        ViewGroup menu = main.findViewById(R.id.menu_pop);
        Object[][] items = {{R.id.season_ticket, BuySeasonTicksActivity.class}, {R.id.tipoff, TipOffActivity.class},
                {R.id.charge_my_phone, WebViewActivity.class}, {R.id.failure, ReportFailureActivity.class},
                {R.id.feedback, SettingsFeedbackActivity.class}};
        for (Object[] item : items) {
            // The checkbox shows the menu; picking an item must hide it again, as the assertion
            // after the start checks.
            main.findViewById(R.id.check_box_map_menu).performClick();
            assertTrue(menu.isShown());
            assertEquals(((Class<?>) item[1]).getName(), open(main, menu, (Integer) item[0]));
            assertFalse(menu.isShown());
        }
    }

    @Test
    public void theDrawerOpensOverAMapWhoseMarkerLiesPartlyOffIt() {
        MainActivity main = Screens.home();
        GoogleMap map = HomeMap.of(main);
        Wait.until("the bikes", () -> !HomeMap.markersAt(map, 39.9050, 116.4080).isEmpty());
        // The user pans the map until the bike's marker stands on its left edge, half of it off the map.
        Point bike = map.getProjection().toScreenLocation(new LatLng(39.9050, 116.4080));
        // Setting the new centre half the map's width right of the bike moves the bike to x = 0.
        // For example, with a width of 1080, the centre goes 540 px right of the bike, and the
        // bike lands on the left edge with half its marker off the map.
        Point centre = new Point(bike.x + main.findViewById(R.id.map).getWidth() / 2, bike.y);
        map.moveCamera(CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(centre)));
        // There is no assertion: the test passes if the drawer opens and no exception reaches the
        // main thread, which Wait turns into a failure.
        openDrawer(main);
    }

    @Test
    public void backClosesTheDrawerFirstThenTwoPressesExit() {
        MainActivity main = Screens.home();
        openDrawer(main);
        main.onBackPressed();
        // drawFrame advances the closing slide until the drawer reports it is closed.
        Wait.until("the drawer closed", () -> drawFrame(main) && !((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.main_drawer_layout_drawer)));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // With the drawer closed, the first press only warns with a toast.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The press after the warning finishes the activity.
        assertTrue(main.isFinishing());
    }
}
