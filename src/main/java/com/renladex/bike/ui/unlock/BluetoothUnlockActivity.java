/*
 * Runs a Bluetooth bike unlock from start to finish. The target lock comes from the intent, or
 * from a scan filtered by signal-strength bounds and the current bike's lock code. The screen then
 * creates or reuses a server order and sends the order's key to the lock over BLE, with a deadline
 * tied to the configured countdown. The lock's reply either confirms the order or cancels it. A
 * confirmed order starts a 10-second server poll that ends in the success animation and the main
 * screen. One Handler drives both the progress-bar runnable and the poll, and onDestroy clears it
 * together with every RxJava subscription in the list.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.ReportBikeError;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.AESUtils;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble.exceptions.BleGattException;
import com.polidea.rxandroidble.exceptions.BleScanException;

import de.greenrobot.event.EventBus;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The countdown, startAnimTime and waitTime fields are shared between the BLE timeout in
 * requestUnlockBike and the progress runnable, so both pace themselves from the same start moment.
 */
public class BluetoothUnlockActivity extends BaseUiActivity{
    /**
     * Intent extra key under which launchForm stores the device list and onCreate reads it back.
     */
    private static final String LLBLUETOOTHDEVICE = "LLBLUETOOTHDEVICE";
    /**
     * Unlock countdown in seconds. It stays 0 until requestUnlockBike sets it, and while it is 0
     * the progress runnable ticks every 200 ms.
     */
    public int countDown = 0;
    //The Ads of Bottom of the page
    private Ads mBottomAd;

    @BindView(R.id.tv_state) TextView tvState;
    @BindView(R.id.vs_state) ViewSwitcher vsState;

    @BindView(R.id.tv_bikecode) TextView tvBikeCode;
    @BindView(R.id.tvBikeCodeTitle) TextView tvBikeCodeTitle;
    @BindView(R.id.llBikeCode) LinearLayout mLLBikeCode;
    @BindView(R.id.tvBikeCode) TextView mTVBikeCode;

    @BindView(R.id.unlock_progress) ProgressBar progressBar;
    @BindView(R.id.iv_success) ImageView ivSuccess;
    @BindView(R.id.anim) ImageView ivAnim;

    /**
     * Devices from the intent or from the scan; only the first entry is ever unlocked.
     */
    private List<LLBluetoothDevice> devices;
    private LLBluetoothDevice curDevice;

    /**
     * Scan and unlock subscriptions, all cancelled together when the lock replies, when unlocking
     * fails, or on destroy.
     */
    private List<Subscription> subscriptions;

    @BindView(R.id.sdvAd) SimpleDraweeView mSDVAd;

    private Vibrator vibrator;

    /**
     * Carries both aniRunnable and the self-reposting poll runnable, so
     * removeCallbacksAndMessages(null) stops both at once.
     */
    private Handler handler = new Handler();

    private Subscription pollSubscription;
    /**
     * Set as soon as the lock sends any reply; after that, unlockFailedAction neither reports nor
     * confirms, so the reply path alone decides the outcome.
     */
    private boolean hasGetBluetoothNotify;
    private RxBleConnection rxBleConnection;

    /**
     * Wraps a single device in an ArrayList so the list overload can store it as a parcelable
     * extra.
     */
    public static void launchForm(Context context, LLBluetoothDevice bluetoothDevice) {
        List<LLBluetoothDevice> list = new ArrayList<>();
        list.add(bluetoothDevice);
        launchForm(context, list);
    }

    public static void launchForm(Context context, List<LLBluetoothDevice> list) {
        Intent intent = new Intent(context, BluetoothUnlockActivity.class);
        // The cast needs the runtime list to be an ArrayList; any other List type makes it throw
        // ClassCastException.
        intent.putParcelableArrayListExtra(LLBLUETOOTHDEVICE, (ArrayList<? extends Parcelable>) list);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new ArrayList<>();
        navigationBar.setTitleText(R.string.P1_2_3_2_W1);
        navigationBar.hideBackView();

        setContentView(R.layout.activity_bluetooth_unlock);
        ButterKnife.bind(this);
        tvState.setText(R.string.P1_2_3_2_W2);
        tvBikeCode.setText(R.string.P1_2_3_2_W3);
        tvBikeCodeTitle.setText(R.string.P1_2_3_2_W4);
        // Null when the activity was started without the extra, which sends onCreate down the scan
        // branch.
        devices = getIntent().getParcelableArrayListExtra(LLBLUETOOTHDEVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        EventBus.getDefault().register(this);

        // The animation starts before any device is known, so the time spent scanning and creating
        // the order is deducted from the unlock timeout later.
        startUnlockAnim();

        if (devices == null || devices.size() == 0) {
            // Both bounds stay 0 when the app config has no bluetooth section.
            int minRssi = 0, maxRssi = 0;
            if (AppSettings.getInstance().getAppSettings().appConfig.bluetooth != null) {
                maxRssi = AppSettings.getInstance().getAppSettings().appConfig.bluetooth.shakeMax;
                minRssi = AppSettings.getInstance().getAppSettings().appConfig.bluetooth.shakeMin;
            }
            // The lock code is set only when a confirmed order has a current bike; otherwise
            // getCurLockCode passes null.
            subscriptions.add(BluetoothLock.findBikeWithBluetooth(BluetoothUnlockActivity.this,
                    new LLBluetoothDeviceFilter(BluetoothUnlockActivity.this)
                            .maxRssi(maxRssi).minRssi(minRssi).pointLockCode(getCurLockCode()),
                    null).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                                devices = list;
                                if (devices != null && devices.size() > 0) {
                                    unlock(devices.get(0));
                                } else {
                                    // Posted through a view so the dialog is built on the UI
                                    // thread.
                                    ivAnim.post(() -> showNoneBluetoothDevice(getContext()));
                                }
                            },
                            throwable -> {
                                ivAnim.post(() -> {
                                    // Only a scan failure caused by disabled location services
                                    // leads to the settings prompt; every other error, like an
                                    // empty result, shows the no-device dialog.
                                    if (throwable instanceof BleScanException
                                            && ((BleScanException) throwable).getReason() == BleScanException.LOCATION_SERVICES_DISABLED) {
                                        showLocationServiceUnavailable(getContext());
                                    } else {
                                        showNoneBluetoothDevice(getContext());
                                    }
                                });
                            }));
        } else {
            unlock(devices.get(0));
        }

        // Runs alongside the unlock; the ad is only stored here and is shown by unlockSuccess.
        requestBottomAds();
    }

    /**
     * EventBus delivers order pushes here, and each push starts the confirmed-order poll.
     */
    public void onEvent(OrderPushEvent orderPushEvent) {
        startPolling();
    }

    /**
     * Request errors are turned into an empty stream, so a failed request just leaves mBottomAd
     * null. The first group positioned "UnlockSuccessBottomSuspend" ends the search even when its
     * ad list is empty, and only its first ad is kept.
     */
    private void requestBottomAds(){
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance(AdGroup.AD_GROUP_BIKE_ADVERT))
                .onErrorResumeNext(throwable -> Observable.empty())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponse) {
                        if (adGroupsResponse.data == null
                            || adGroupsResponse.data.items == null){
                            return;
                        }
                        for (final AdGroupsResponse.Data.AdGroup group : adGroupsResponse.data.items){
                            if ("UnlockSuccessBottomSuspend".equals(group.adPosition)){
                                ArrayList<Ads> ads = group.ads;
                                if (!ListUtil.isEmpty(ads)){
                                    mBottomAd = ListUtil.getFirst(ads);
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Leaves the ad view untouched when there is no ad, no ad data or no image URL.
     */
    public void displayBottomAd(final Ads ad) {
        if (ad == null || ad.data == null){
            return;
        }
        if (TextUtils.isEmpty(ad.data.imageUrl)) {
            return;
        }
        mSDVAd.setVisibility(View.VISIBLE);
        ImageLoader.displayImage(mSDVAd, ad.data.imageUrl, true);
    }

    /**
     * An empty or null code hides the whole bike-code row.
     */
    public void displayBikeCode(final String bikeCode){
        if (TextUtils.isEmpty(bikeCode)){
            mLLBikeCode.setVisibility(View.GONE);
        } else {
            mLLBikeCode.setVisibility(View.VISIBLE);
            mTVBikeCode.setText(bikeCode);
        }
    }

    /**
     * Takes one of three paths. With no current order, it creates a pending order and then unlocks
     * with the returned key. With an order for the same bike, it reuses that order's key. With an
     * order for another bike, it asks the user whether to cancel that order first.
     */
    private void unlock(@NonNull final LLBluetoothDevice device) {
        if (BikeManager.getInstance().getCurOrder() == null) {
            Order order = new Order();
            order.bikeCode = device.bike.code;
            order.status = OrderStatus.Pending;
            order.billingCode = "Time30B";
            // Coordinates are sent only when the main screen already knows a location; otherwise
            // they keep the Order defaults.
            LatLngAddress myLocation = MainActivity.getInstance().mMyLocationPoint;
            if (myLocation != null && myLocation.getLatLng() != null) {
                order.longitude = myLocation.getLatLng().longitude;
                order.latitude = myLocation.getLatLng().latitude;
            }
            ApiClient.requestPostOrder(this, order).subscribe(new Action1<PutAndPostOrderResponse>() {
                @Override
                public void call(PutAndPostOrderResponse response) {
                    BluetoothUnlockActivity.this.dismisLoading();
                    // The manager is refreshed before the key is sent, so later calls to
                    // getCurOrder, such as the cancel path after a non-success reply, see this new
                    // order.
                    BikeManager.getInstance().refresh(response.data, device.bike);
                    requestUnlockBike(device, response.data.bikeKey);
                }
            }, new ErrorCodeAction(getContext()) {
                @Override
                public void onClickOK(Throwable e) {
                    // Closes the screen when the user confirms the error dialog shown by
                    // ErrorCodeAction.
                    finish();
                }

                @Override
                public void call(Throwable throwable, boolean handled) {
                    super.call(throwable, handled);
                    BluetoothUnlockActivity.this.dismisLoading();
                    // A toast appears only for server errors that ErrorCodeAction did not already
                    // handle.
                    if (!handled && throwable instanceof ServiceThrowable) {
                        ToastUtil.showToast(throwable.getMessage());
                    }
                }
            });
        } else {
            // Same bike: no new order is created and the stored bikeKey is sent again.
            if (BikeManager.getInstance().getCurOrder().bikeCode.equals(device.bike.code)) {
                requestUnlockBike(device,BikeManager.getInstance().getCurOrder().bikeKey);
            } else {
                // Different bike: Cancel closes the screen. OK cancels the old order as an
                // exception and, with retry true, runs unlock again for this device.
                CommonDialog.show(BluetoothUnlockActivity.this,
                            new CommonDialog.Params.Builder(this)
                                    .setMessage(getString(R.string.P1_2_3_Add_W1))
                                    .setCancelable(true)
                                    .setCancelButton(getString(R.string.P1_2_3_Add_W2), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).setOkButton(R.string.P1_2_3_Add_W3,
                                    view -> cancelOrderToContinue(BikeManager.getInstance().getCurOrder(), device, true)).build());
            }
        }
    }

    /**
     * retry true re-runs unlock after the cancel succeeds. retry false is used when the lock
     * answered with anything but success, so the unlock error is shown instead.
     */
    private void cancelOrderToContinue(@NonNull com.renladex.bike.model.response.Order.Item item,
            @NonNull final LLBluetoothDevice device, final boolean retry) {
        // Only status, bike code and id are sent; the id is taken from the response item and
        // turned into a string.
        Order order = new Order();
        order.status = OrderStatus.ExceptionCancelled;
        order.bikeCode = item.bikeCode;
        order.id = String.valueOf(item.id);
        ApiClient.requestModifyOrder(this, order).subscribe(new Action1<PutAndPostOrderResponse>() {
            @Override
            public void call(PutAndPostOrderResponse response) {
                BluetoothUnlockActivity.this.dismisLoading();
                // Clearing the manager makes a retried unlock see no current order, so it creates
                // a fresh one.
                BikeManager.getInstance().refresh(null, null);
                if (retry) {
                    unlock(device);
                } else {
                    showUnlockError();
                }
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable, boolean handled) {
                super.call(throwable, handled);
                BluetoothUnlockActivity.this.dismisLoading();
                // On failure the manager is also cleared, but there is no retry and no error
                // dialog.
                BikeManager.getInstance().refresh(null, null);
                if (!handled && throwable instanceof ServiceThrowable) {
                    ToastUtil.showToast(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Makes confirmOrder take effect once per activity. The flag is set before the request, so a
     * failed confirm is never resent.
     */
    private boolean hasConfirmOrder = false;

    private void confirmOrder(Order.Comments comments) {
        if (hasConfirmOrder) return;
        hasConfirmOrder = true;
        Order order = new Order();
        // With no current order, no request is sent and polling starts directly.
        if (BikeManager.getInstance().getCurOrder() != null) {
            order.id = String.valueOf(BikeManager.getInstance().getCurOrder().id);
            order.status = OrderStatus.Confirmed;
            // A missing app location is sent as 0,0 rather than left out.
            if (MainApplication.getApplication().getAppLocation() == null) {
                order.longitude = 0;
                order.latitude = 0;
            } else {
                order.longitude = MainApplication.getApplication().getAppLocation().getLongitude();
                order.latitude = MainApplication.getApplication().getAppLocation().getLatitude();
            }
            order.comments = comments;
            ApiClient.requestModifyOrder(this, order).subscribe(new Action1<PutAndPostOrderResponse>() {
                @Override
                public void call(PutAndPostOrderResponse response) {
                    startPolling();
                }
            }, throwable -> {
                // A failed confirm shows the unlock error, and polling is not started.
                showUnlockError();
            });
        } else {
            startPolling();
        }

    }

    /**
     * Error handler for the BLE unlock stream. It cancels every subscription and reports error
     * data "8000" for the bike. It then records the failure kind as the confirm comment.
     */
    private Action1<Throwable> unlockFailedAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            throwable.printStackTrace();
            // The activity may already be gone when the BLE error arrives, so no UI or order work
            // is done then.
            if (isDestroyed()){
                return;
            }
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }

            if (hasGetBluetoothNotify){
                return;
            }

            // Mapping: a timeout gives BluetoothTimeout, a disconnect or GATT error gives
            // BluetoothBroken, and any other error gives BluetoothOther. InvalidKeyException is
            // the one case that confirms nothing; it shows a non-cancelable dialog with the
            // exception message, and its button finishes the screen.
            reportBikeError("8000");
            if (throwable instanceof TimeoutException){
                confirmOrder(Order.Comments.BluetoothTimeout);
            } else if (throwable instanceof BleDisconnectedException){
                confirmOrder(Order.Comments.BluetoothBroken);
            } else if (throwable instanceof BleGattException) {
                confirmOrder(Order.Comments.BluetoothBroken);
            } else if (throwable instanceof InvalidKeyException){
                CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                        .setCancelable(false)
                        .setTitle("秘钥长度不够")
                        .setMessage(throwable.getMessage())
                        .setOkButton("我知道了", v -> finish())
                        .build();
                CommonDialog.show(getContext(), params);
            } else {
                confirmOrder(Order.Comments.BluetoothOther);
            }
        }
    };

    /**
     * Shared elapsed time. requestUnlockBike writes it in seconds and aniRunnable writes it in
     * milliseconds, and each reads only the value it has just written.
     */
    private long waitTime;


    private void requestUnlockBike(@NonNull LLBluetoothDevice device, String bikeKey) {
        curDevice = device;
        if (device != null && device.bike != null) {
            displayBikeCode(device.bike.code);
        }

        //count down
        if (AppSettings.getInstance().getAppSettings().appConfig != null) {
            // Value in seconds, because it feeds the SECONDS timeout below; without an app config
            // it falls back to 100.
            countDown = AppSettings.getInstance().getAppSettings().appConfig.unlockCountdown;
        } else {
            countDown = 100;
        }

        // Seconds already used since the animation started. Example: countDown 30 with 8 s spent
        // scanning and ordering gives a 22 s BLE timeout.
        waitTime = (System.currentTimeMillis() - startAnimTime) / 1000;
        // A new lock object is built for each attempt and registered with the manager as the
        // current lock.
        BluetoothLock bluetoothLock = new BluetoothLock(getContext(), device, MainApplication.bleClient, bikeKey);
        BikeManager.getInstance().setCurBluetoothLock(bluetoothLock);
        if (device.bike.code != null) {
            displayBikeCode(device.bike.code);
        }
        // The timeout covers the whole unlock exchange; when it expires, a TimeoutException
        // reaches unlockFailedAction and the order is confirmed as BluetoothTimeout.
        Subscription unlockSubscription = bluetoothLock.unlock()
                .timeout(countDown - waitTime, TimeUnit.SECONDS)
                .subscribe(bytes -> {
                    // Set before posting, so a stream error that arrives after the reply is
                    // ignored by unlockFailedAction.
                    hasGetBluetoothNotify = true;
                    ivAnim.post(() -> {
                        for (Subscription subscription : subscriptions) {
                            if (!subscription.isUnsubscribed()) {
                                subscription.unsubscribe();
                            }
                        }
                        // "0200" is the lock's reply for a successful unlock
                        if ("0200".equals(AESUtils.toHex(bytes).trim())) {
                            confirmOrder(Order.Comments.BluetoothGood);
                        } else {
                            // Any other reply cancels the current order without retry, and the
                            // unlock error dialog follows once the cancel succeeds.
                            cancelOrderToContinue(BikeManager.getInstance().getCurOrder(), device, false);
                        }
                    });
                }, unlockFailedAction);
        // Stored so that onDestroy, the reply path and the failure path can all cancel it.
        subscriptions.add(unlockSubscription);
    }

    @Override
    protected void onDestroy() {
        // Also removes every handler callback, which ends both the progress ticks and the poll
        // loop.
        super.onDestroy();
        stopUnlockAnim();

        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Set when the activity is built and reset by startUnlockAnim. Both the BLE timeout and the
     * progress pacing measure from this time.
     */
    long startAnimTime = System.currentTimeMillis();

    private boolean unlockSucceed = false;
    /**
     * Clears all handler callbacks and the pending poll, fills the progress bar and switches to
     * the success view. It shows the stored ad, changes the title and status text, and opens the
     * main screen 1200 ms later.
     */
    private void unlockSuccess() {
        unlockSucceed = true;
        displayBottomAd(mBottomAd);
        handler.removeCallbacksAndMessages(null);
        startUnlockSuccessAnim();
        // Vibrator patterns alternate off and on times starting with off, so this gives three 200
        // ms pulses 100 ms apart; -1 means the pattern does not repeat.
        long[] pattern = new long[]{100, 200, 100, 200, 100, 200};
        vibrator.vibrate(pattern, -1);
        navigationBar.setTitleText(R.string.P1_2_3_2_W5);
        tvState.setText(R.string.P1_2_3_2_W6);
        unsubscribePolling();
        ivAnim.postDelayed(() -> MainActivity.launchFrom(getContext()), 1200);
    }

    /**
     * The empty override without a super call makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Uses curDevice, so it depends on requestUnlockBike having run; the response and any error
     * are ignored.
     */
    private void reportBikeError(String errorCode) {
        ReportBikeError reportBikeError = new ReportBikeError();
        reportBikeError.BikeCode = curDevice.bike.code;
        reportBikeError.Code = ReportBikeError.ErrorType.UnlockError;
        reportBikeError.Data = errorCode;
        ApiClient.reportUnlockError(reportBikeError).subscribe(new Action1<ResponseModel>() {
            @Override
            public void call(ResponseModel responseModel) {

            }
        }, throwable -> {
        });
    }

    /**
     * Each run cancels the previous request and asks once for confirmed orders, then schedules
     * itself again 10 s later. The loop only ends when the handler's callbacks are removed in
     * unlockSuccess or onDestroy.
     */
    private void startPolling(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                unsubscribePolling();
                FilterOrder confirmFilter = new FilterOrder();
                confirmFilter.status = new OrderStatus[]{OrderStatus.Confirmed};
                pollSubscription = ApiClient.requestGetOrder(this, confirmFilter).first().map(response -> {
                    // Only the first returned item is checked, and anything but a Confirmed status
                    // maps to null.
                    com.renladex.bike.model.response.Order.Item item = ListUtil.getFirst(response.data.items);
                    if (item != null && OrderStatus.Confirmed.equals(item.status)){
                        return item;
                    } else {
                        return null;
                    }
                }).subscribe(new Subscriber<com.renladex.bike.model.response.Order.Item>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(com.renladex.bike.model.response.Order.Item item) {
                        // A null item means the order is not confirmed yet, so the loop keeps
                        // going.
                        if (item != null){
                            stopUnlockAnim();
                            unlockSuccess();
                            // Starts uploading the ride's track for the confirmed bike.
                            MapLocationService.startUploadTrack(MainApplication.getApplication(), item.bikeCode);
                        }
                    }
                });
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
            }
        });
    }

    private void unsubscribePolling(){
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()){
            pollSubscription.unsubscribe();
        }
    }

    /**
     * Advances the bar one step per tick. Up to 80% of max, the steps are spread over the first
     * 40% of the countdown; the remaining 20% is spread over the rest of it. Example: max 100,
     * countDown 30 and 2000 ms elapsed at progress 1 give (12000-2000)/79 = 126 ms per step.
     */
    private Runnable aniRunnable = new Runnable() {
        private int delay = 0;
        private int fastDelay = 0;
        private int slowDelay = 0;

        @Override
        public void run() {
            progressBar.setProgress(progressBar.getProgress() + 1);
            if (countDown != 0) {
                waitTime = (System.currentTimeMillis() - startAnimTime);
                // Each delay is computed once, so later ticks keep that rate even if timing
                // drifts.
                int maxFastProgress = (int) (progressBar.getMax()*0.8);
                // The fast and slow delays are each worked out once; a zero delay field means it
                // has not been computed yet.
                if (maxFastProgress > progressBar.getProgress() && fastDelay == 0) {
                    // Milliseconds left in the fast window; 0 or less means it has already passed.
                    int waitNotifyDefaultTime = (int) (countDown * 1000 * 0.4 - waitTime);
                    if (waitNotifyDefaultTime > 0){
                        fastDelay = waitNotifyDefaultTime / (maxFastProgress - progressBar.getProgress());
                    } else {
                        // The fast window is already over, so the bar jumps to 80%. fastDelay
                        // stays 0, so the next tick runs at once and computes the slow rate.
                        progressBar.setProgress(maxFastProgress);
                    }
                    delay = fastDelay;
                } else if (slowDelay == 0 && maxFastProgress <= progressBar.getProgress()) {
                    int maxSlowProgress = progressBar.getMax() - maxFastProgress;
                    if (maxSlowProgress > 0){
                        // Example: countDown 30, 12000 ms elapsed and 20 steps left give
                        // (30000-12000)/20 = 900 ms per step.
                        slowDelay = (int) ((countDown*1000 - waitTime) / maxSlowProgress);
                        delay = slowDelay;
                    } else {
                        handler.removeCallbacks(this);
                    }
                }
            } else {
                delay = 200;
            }
            // When neither branch computes a new value, the previous delay is reused; ProgressBar
            // clamps progress at its max.
            handler.postDelayed(this, delay);
        }
    };

    /**
     * Must run before requestUnlockBike, because it resets startAnimTime, which the BLE timeout
     * subtracts from.
     */
    private void startUnlockAnim() {
        startAnimTime = System.currentTimeMillis();

        vsState.setDisplayedChild(0);
        Drawable drawable = ivAnim.getDrawable();
        if (drawable != null && AnimationDrawable.class.isInstance(drawable)) {
            ((AnimationDrawable) drawable).start();
        }
        progressBar.setProgress(0);
        handler.post(aniRunnable);
    }

    private void stopUnlockAnim() {
        Drawable drawable = ivAnim.getDrawable();
        if (drawable != null && AnimationDrawable.class.isInstance(drawable)) {
            ((AnimationDrawable) drawable).stop();
        }
        // Removes only the progress runnable; the poll loop on the same handler keeps running.
        handler.removeCallbacks(aniRunnable);
    }

    private void startUnlockSuccessAnim() {
        // Fills the bar and switches the ViewSwitcher to its second child, which holds the success
        // image.
        progressBar.setProgress(progressBar.getMax());
        vsState.setDisplayedChild(1);
        Drawable drawable = ivSuccess.getDrawable();
        if (drawable != null && AnimationDrawable.class.isInstance(drawable)) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * Returns a lock code only when getCurBike finds a confirmed order; otherwise the scan filter
     * gets null.
     */
    private String getCurLockCode() {
        if (getCurBike() != null) {
            return BikeManager.getInstance().getCurBike().lockCode;
        }
        return null;
    }

    private Bike getCurBike() {
        if (BikeManager.getInstance().getCurOrder() == null) {
            return null;
        }
        // A pending or cancelled order does not count as having a current bike.
        if (BikeManager.getInstance().getCurOrder().status != OrderStatus.Confirmed) {
            return null;
        }
        return BikeManager.getInstance().getCurBike();
    }

    private void showLocationServiceUnavailable(Context context) {
        // Cancel closes the screen; OK opens the system location settings and then closes it too.
        CommonDialog.show(context, new CommonDialog.Params.Builder(context)
                .setMessage(R.string.Auth_W20)
                .setCancelButton(R.string.Auth_W9, view -> finish())
                .setOkButton(R.string.Auth_W10, view -> {
                   context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    finish();
                }).build());
    }

    private void showNoneBluetoothDevice(Context context) {
        // OK closes the screen. Cancel switches to GetBikeCodeActivity for Bluetooth unlock and
        // passes the "CREATEORDER" extra from this intent on to it.
        CommonDialog.Params params = new CommonDialog.Params.Builder(context)
                .setTitle(R.string.P1_2_3_2_W18)
                .setMessage(R.string.P1_2_3_2_W19)
                .setOkButton(R.string.P1_2_3_2_W21, view -> finish())
                .setCancelButton(R.string.P1_2_3_2_W20, view -> {
                    Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
                    intent.putExtra(GetBikeCodeActivity.EXTRA_PURPOSE, GetBikeCodeActivity.PURPOSE_BLUETOOTH_UNLOCK);
                    intent.putExtra("CREATEORDER", getIntent().getStringExtra("CREATEORDER"));
                    startActivity(intent);
                    finish();
                }).build();
        CommonDialog.show(context, params);
    }

    private void showUnlockError() {
        // A single button closes the screen, so a failed unlock always ends this activity.
        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                .setTitle(R.string.P1_2_3_2_W22)
                .setMessage(getString(R.string.P1_2_3_2_W33))
                .setOkButton(R.string.P1_2_3_2_W23, view -> finish())
                .build();
        CommonDialog.show(getContext(), params);
    }

    private void showUnlockTimeoutDialog(String bikeKey) {
        // A non-cancelable dialog. Cancel opens the main screen, and OK retries requestUnlockBike
        // on the first device with the given key.
        CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                .setCancelable(false)
                .setTitle(getString(R.string.P1_2_3_2_W24))
                .setMessage(getString(R.string.P1_2_3_2_W25))
                .setCancelButton(getString(R.string.P1_2_3_2_W26), view -> {
                    MainActivity.launchFrom(BluetoothUnlockActivity.this);
                })
                .setOkButton(getString(R.string.P1_2_3_2_W27), view -> requestUnlockBike(devices.get(0), bikeKey))
                .build();
        CommonDialog.show(getContext(), params);
    }
}
