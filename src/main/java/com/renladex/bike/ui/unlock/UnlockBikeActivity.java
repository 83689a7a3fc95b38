/*
 * Chooses one of three unlock paths and, whichever runs, ends in exactly one of unlockSucceeded or
 * showUnlockFailed. A Runnable on the main Handler advances a time-based progress bar in parallel,
 * measured from startTime against the countdown. Every Rx request is added to one
 * CompositeSubscription, and every delayed poll is posted on the same Handler. onDestroy sets
 * finished, clears both, and stops the animation, so late results neither update the layout nor
 * open a dialog.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renladex.bike.AppBaseActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.layout.AbsUnlockBikeLayout;
import com.renladex.bike.ui.unlock.layout.UnlockBtBikeLayout;
import com.renladex.bike.ui.unlock.layout.UnlockQrBikeLayout;
import com.renladex.bike.util.AESUtils;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Opens a bike's lock and shows the unlock progress: the Bluetooth layout for a Bluetooth bike
 * (kind 2), the QR layout for the others.
 * <p>
 * Going on riding (a temporarily parked bike of the current order): a Bluetooth lock is opened
 * over Bluetooth with the order's key, other locks by the server; both end with an Unlock command
 * so the server knows the bike rides again. A new ride (a bike whose lock the server opens): a
 * Pending order is posted and the server confirms it once the lock is open.
 */
public class UnlockBikeActivity extends AppBaseActivity {
    private static final String EXTRA_BIKE = "bike";
    private static final String EXTRA_GO_ON_RIDING = "go_on_riding";
    /**
     * Gap between a poll's reply and the next poll: 3000 ms.
     */
    private static final long POLL_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(3);

    private AbsUnlockBikeLayout unlockLayout;
    private Bike bike;
    /**
     * Unlock time limit in seconds, read from the app config or 100 without one; it drives both
     * the progress bar and the overall timeout.
     */
    private int countDown;
    /**
     * Start of the countdown; the progress bar and pollConfirmedOrder both measure elapsed time
     * from here.
     */
    private long startTime;
    private final Handler handler = new Handler();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set in onDestroy; checked before polling again and before showing the failure dialog.
     */
    private boolean finished;

    public static void launchFrom(Context context, Bike bike, boolean goOnRiding) {
        Intent intent = new Intent(context, UnlockBikeActivity.class);
        intent.putExtra(EXTRA_BIKE, bike);
        intent.putExtra(EXTRA_GO_ON_RIDING, goOnRiding);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bike = (Bike) getIntent().getSerializableExtra(EXTRA_BIKE);
        boolean goOnRiding = getIntent().getBooleanExtra(EXTRA_GO_ON_RIDING, false);
        // The bike extra is assumed present, since bike is dereferenced here without a null check.
        unlockLayout = bike.kind == 2 ? new UnlockBtBikeLayout(this) : new UnlockQrBikeLayout(this);
        setContentView(unlockLayout);
        unlockLayout.displayBikeCode(bike.code);

        // With no appConfig the limit is 100 s.
        countDown = AppSettings.getInstance().getAppSettings().appConfig != null
                ? AppSettings.getInstance().getAppSettings().appConfig.unlockCountdown : 100;
        startTime = System.currentTimeMillis();
        unlockLayout.startBikeAnimation();
        // Draws the first progress value at once; the runnable then reschedules itself.
        handler.post(progressRunnable);

        // A new ride needs the server to confirm an order. Going on riding sends the command
        // directly, after first opening the lock over Bluetooth for kind 2 bikes.
        if (!goOnRiding) {
            startNewRide();
        } else if (bike.kind == 2) {
            openBluetoothLock();
        } else {
            sendUnlockCommand();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before unsubscribing, so any callback that still runs sees the activity as gone.
        finished = true;
        handler.removeCallbacksAndMessages(null);
        subscriptions.unsubscribe();
        unlockLayout.stopBikeAnimation();
    }

    /**
     * The bar fills evenly over the unlock countdown and stops just short of full; success fills
     * it.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startTime;
            // Example: countDown 100 and 30 000 ms elapsed give 30 000 * 100 / 100 000 = 30; from
            // 95 000 ms on, the value is held at 95. The long literal keeps countDown * 1000 from
            // overflowing int.
            int progress = (int) Math.min(95, elapsed * 100 / (countDown * 1000L));
            unlockLayout.setProgress(progress);
            // Runs again every 500 ms until unlockSucceeded, showUnlockFailed or onDestroy removes
            // it.
            handler.postDelayed(this, 500);
        }
    };

    private void openBluetoothLock() {
        Order.Item order = BikeManager.getInstance().getCurOrder();
        LLBluetoothDevice device = new LLBluetoothDevice(bike.lockMac, bike.lockCode, 0, bike);
        BluetoothLock bluetoothLock = new BluetoothLock(this, device, MainApplication.bleClient,
                order == null ? null : order.bikeKey);
        // The lock is stored in BikeManager, so it is shared beyond this activity.
        BikeManager.getInstance().setCurBluetoothLock(bluetoothLock);
        subscriptions.add(bluetoothLock.unlock()
                .timeout(countDown, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    // "0200": the lock reports it is open
                    if ("0200".equals(AESUtils.toHex(reply))) {
                        sendUnlockCommand();
                    } else {
                        showUnlockFailed();
                    }
                }, throwable -> showUnlockFailed()));
    }

    /**
     * Tells the server the bike rides again (for a lock the server drives, this opens it).
     */
    private void sendUnlockCommand() {
        Order.Item order = BikeManager.getInstance().getCurOrder();
        // isForced is false, and the billing code is null when there is no current order.
        BikeCommand.Builder builder = new BikeCommand.Builder(BikeCommand.CommandCode.Unlock)
                .bikeId(bike.id)
                .bikeCode(bike.code)
                .billingCode(order == null ? null : order.getBillingCode())
                .isForced(false);
        LocationInfo location = MainApplication.getApplication().getAppLocation();
        // The location is optional; without one the command carries no coordinates.
        if (location != null) {
            builder.longitude(location.getLongitude()).latitude(location.getLatitude());
        }
        subscriptions.add(ApiClient.requestPostBikeCommand(builder.build())
                .flatMap(commandResponse -> {
                    BikeManager.getInstance().setBikeTempParking(bike.code, false);
                    com.renladex.bike.model.request.Order request = new com.renladex.bike.model.request.Order();
                    // With no current order the id stays null.
                    request.id = order == null ? null : String.valueOf(order.id);
                    request.includes = new OrderInclude[]{OrderInclude.trips, OrderInclude.bills};
                    return ApiClient.requestGetOrder(this, request);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::unlockSucceeded, throwable -> showUnlockFailed()));
    }

    /**
     * Posts a Pending order for the bike, then waits for the server to confirm it.
     */
    private void startNewRide() {
        com.renladex.bike.model.request.Order request = new com.renladex.bike.model.request.Order();
        request.bikeCode = bike.code;
        request.status = OrderStatus.Pending;
        // The billing code depends only on the bike kind: kind 2 gets "Time30B", every other kind
        // "Time30".
        request.billingCode = bike.kind == 2 ? "Time30B" : "Time30";
        LocationInfo location = MainApplication.getApplication().getAppLocation();
        if (location != null) {
            request.longitude = location.getLongitude();
            request.latitude = location.getLatitude();
        }
        subscriptions.add(ApiClient.requestPostOrder(this, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // BikeManager is updated with the posted order before polling starts, so it
                    // holds the pending ride.
                    BikeManager.getInstance().refresh(response.data, bike);
                    pollConfirmedOrder();
                }, throwable -> showUnlockFailed(throwable instanceof ServiceThrowable
                        ? throwable.getMessage() : getString(R.string.P1_2_3_2_W33))));
    }

    /**
     * Asks for the confirmed order every few seconds until it is there or the countdown is over.
     */
    private void pollConfirmedOrder() {
        // Breaks the chain of delayed polls once the activity is destroyed.
        if (finished) {
            return;
        }
        // Example: with countDown 100, the first poll that starts after 100 000 ms fails the
        // unlock. Polls are about 3 s apart plus each request's time, so roughly 33 polls at most.
        if (System.currentTimeMillis() - startTime > countDown * 1000L) {
            showUnlockFailed();
            return;
        }
        FilterOrder filter = new FilterOrder();
        filter.status = new OrderStatus[]{OrderStatus.Confirmed};
        subscriptions.add(ApiClient.requestGetOrder(this, filter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Order.Item item = response.data == null ? null : ListUtil.getFirst(response.data.items);
                    // Only the first confirmed order counts, and only if it belongs to this bike;
                    // anything else means keep polling.
                    if (item != null && bike.code.equals(item.bikeCode)) {
                        // Track upload begins as soon as the ride is confirmed.
                        MapLocationService.startUploadTrack(MainApplication.getApplication(), item.bikeCode);
                        unlockSucceeded(response);
                    } else {
                        // Both an unmatched reply and a request error schedule the next poll on
                        // the Handler that onDestroy clears.
                        handler.postDelayed(this::pollConfirmedOrder, POLL_INTERVAL_MILLIS);
                    }
                }, throwable -> handler.postDelayed(this::pollConfirmedOrder, POLL_INTERVAL_MILLIS)));
    }

    /**
     * The layout shows success and goes back to the home screen by itself; the order and bike
     * state are fetched again so the home screen shows the ride.
     */
    private void unlockSucceeded(GetOrderResponse response) {
        // Removed before setting 100, or the next run would pull the bar back to at most 95.
        handler.removeCallbacks(progressRunnable);
        unlockLayout.stopBikeAnimation();
        unlockLayout.setProgress(100);
        unlockLayout.displayUnlockSuccess(response);
        Order.Item item = response.data == null ? null : ListUtil.getFirst(response.data.items);
        if (item != null) {
            // Results and errors of this refresh are both ignored; the success screen is already
            // shown.
            subscriptions.add(BikeManager.getInstance().requestOrderAndBike(String.valueOf(item.id))
                    .subscribe(pair -> {
                    }, throwable -> {
                    }));
        }
    }

    private void showUnlockFailed() {
        // The generic failure text, as used for lock replies other than open, timeouts and failed
        // commands.
        showUnlockFailed(getString(R.string.P1_2_3_2_W33));
    }

    private void showUnlockFailed(String message) {
        // No dialog once the activity is destroyed.
        if (finished) {
            return;
        }
        handler.removeCallbacks(progressRunnable);
        unlockLayout.stopBikeAnimation();
        // The dialog cannot be dismissed by back or an outside touch; its OK button finishes the
        // activity.
        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                .setCancelable(false)
                .setTitle(R.string.P1_2_3_2_W22)
                .setMessage(message)
                .setOkButton(R.string.P1_2_3_2_W23, view -> finish())
                .build();
        CommonDialog.show(getContext(), params);
    }
}
