/*
 * Tests ApiClient against the shared BackendServer in three ways: a bike lookup through the Rx
 * observable, a nearby-bikes lookup through an ApiCallback, and a refused season-ticket purchase
 * whose error ErrorCodeAction turns into a dialog and then the recharge screen. The two lookups
 * are checked against the server's own records. The server is reset before every test. Answers
 * arrive asynchronously, so each test stores its outcome in a one-element array that Wait.until
 * polls.
 */
package com.renladex.bike.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import backendstub.BackendServer;

import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.renladex.bike.R;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.testutil.BikeTestRunner;
import com.renladex.bike.testutil.Device;
import com.renladex.bike.testutil.Session;
import com.renladex.bike.testutil.Wait;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** ApiClient's two request paths (Rx and callback) and a business error on its way to ErrorCodeAction. */
@RunWith(BikeTestRunner.class)
public class ApiClientTest {

    /**
     * startOnce hands back the single server that BikeTestRunner already started, so every test
     * shares it, and its state carries over unless setUp resets it.
     */
    private final BackendServer server = BackendServer.startOnce();

    @Before
    public void setUp() {
        // Without the reset, an earlier test's purchases or sessions would remain, and the empty
        // ticketPurchases check at the end could fail.
        server.reset();
    }

    @Test
    public void rxRequestComesBackParsed() {
        Bike query = new Bike();
        query.bikeCode = "10000001";
        // A one-element array, because a lambda can only capture effectively final locals; it
        // holds either the response or the error.
        Object[] answer = new Object[1];
        // Success and error write to the same slot, so the wait ends on either; the instanceof
        // assertion below then tells them apart.
        ApiClient.requestGetBikes(this, query).subscribe(response -> answer[0] = response, error -> answer[0] = error);
        Wait.until("the bike", () -> answer[0] != null);

        // The value is used as the assertion message, so an error that arrived instead of a
        // response is printed in the failure.
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof GetBikesResponse);
        com.renladex.bike.model.response.Bike bike = ((GetBikesResponse) answer[0]).data.items.get(0);
        assertEquals("10000001", bike.code);
        // The expected values are read from the server's record rather than written out, so the
        // test follows changes to the seed data; a delta of 0 requires an exact price.
        assertEquals(server.bike("10000001").lockMac, bike.lockMac);
        assertEquals(server.bike("10000001").unitPrice, bike.price.unitPrice, 0);
    }

    @Test
    public void callbackRequestComesBackParsed() {
        Object[] answer = new Object[1];
        // The query is placed at Device's coordinates, the seed city centre where the server's
        // bikes stand.
        ApiClient.requestGetBikes(this, Device.LATITUDE, Device.LONGITUDE, 0, new ApiCallback<GetBikesResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, GetBikesResponse response) {
                answer[0] = response;
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
                // A refusal is turned into a "code message" string, so it fails the instanceof
                // check with a readable message.
                answer[0] = statusCode + " " + message;
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String body) {
                answer[0] = throwable;
            }
        });
        Wait.until("the bikes around", () -> answer[0] != null);

        assertTrue(String.valueOf(answer[0]), answer[0] instanceof GetBikesResponse);
        GetBikesResponse response = (GetBikesResponse) answer[0];
        // At the city centre, every bike the server holds is expected in the list, and the count
        // field must agree with the list's size.
        assertEquals(server.bikes().size(), response.data.items.size());
        assertEquals(response.data.count, response.data.items.size());
    }

    @Test
    public void businessErrorBecomesItsDialog() {
        Session.signIn(Session.RIDER);
        // A bare Activity is enough, both as the window for the dialog and as the starter of the
        // recharge screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SeasonTick ticket = new SeasonTick();
        ticket.seasonticketId = 3; // the 30-day pass costs 30, the rider has 20
        Throwable[] error = new Throwable[1];
        ErrorCodeAction action = new ErrorCodeAction(screen);
        // The error is stored in the same expression that passes it to the action, so the wait
        // ends once the action has run.
        ApiClient.postSeasonTick(ticket).subscribe(response -> { }, e -> action.call(error[0] = e));
        Wait.until("the refusal", () -> error[0] != null);

        // The cast assumes a business error; a transport failure would arrive as another Throwable
        // and fail here.
        assertEquals(461, ((ServiceThrowable) error[0]).getCode());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your balance is not enough, please recharge",
                ((TextView) dialog.findViewById(R.id.llloginsdk_dialog_message)).getText().toString());
        // Pressing OK makes ErrorCodeAction start the recharge screen from the activity it was
        // given.
        dialog.findViewById(R.id.llloginsdk_dialog_ok).performClick();
        assertEquals(LiandouRechargeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A refused purchase must leave no record on the server.
        assertTrue(server.ticketPurchases().isEmpty());
    }
}
