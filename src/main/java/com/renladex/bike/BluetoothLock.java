package com.renladex.bike;

import android.app.Activity;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.util.AESUtils;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.exceptions.BleServiceNotFoundException;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;

/**
 * One bike lock reached over Bluetooth LE.
 * <p>
 * Protocol: the lock offers one of the services in AppConstants.LOCK_SERVICEID; the app writes a
 * frame to the matching LOCK_WRITE_CHARACTERISTIC and the lock answers with a frame notified on
 * LOCK_NOTIFY_CHARACTERISTIC. A frame is one 16-byte AES block encrypted with the bike key: byte 0
 * is 0xA5, byte 1 the data length, then the data, zero-padded. Requests carry one command byte
 * (0x01 unlock, 0x03 lock); replies carry the reply byte (0x02 unlock, 0x04 lock) and a status
 * (0x00 done), so a successful unlock reads "0200".
 */
public class BluetoothLock {
    public static final byte CMD_UNLOCK = 0x01;
    public static final byte REPLY_UNLOCK = 0x02;
    public static final byte CMD_LOCK = 0x03;
    public static final byte REPLY_LOCK = 0x04;
    public static final byte FRAME_HEAD = (byte) 0xA5;
    public static final int FRAME_SIZE = 16;

    /**
     * How long a search listens for locks, unless the one lock it points at shows up earlier.
     */
    private static final int SCAN_SECONDS = 3;

    private final LLBluetoothDevice device;
    private final RxBleClient rxBleClient;
    private final String bikeKey;

    public BluetoothLock(Context context, LLBluetoothDevice device, RxBleClient rxBleClient, String bikeKey) {
        this.device = device;
        this.rxBleClient = rxBleClient;
        this.bikeKey = bikeKey;
    }

    /**
     * Opens the lock. Emits the reply data once ({0x02, status}) and then disconnects. A key of the
     * wrong length ends in InvalidKeyException; Bluetooth failures in the library's exceptions.
     */
    public Observable<byte[]> unlock() {
        return command(CMD_UNLOCK, REPLY_UNLOCK);
    }

    /**
     * Closes the lock. Emits the reply data once ({0x04, status}) and then disconnects.
     */
    public Observable<byte[]> lock() {
        return command(CMD_LOCK, REPLY_LOCK);
    }

    /**
     * Locks the lock of a finished order: finds the lock by its code and sends the lock command.
     * Runs on its own; the outcome is only logged.
     */
    public static void lock(Activity activity, String lockCode, String bikeKey) {
        RxBleClient client = MainApplication.bleClient;
        scanLocks(client, new LLBluetoothDeviceFilter(activity).pointLockCode(lockCode))
                .flatMap(devices -> {
                    if (devices.isEmpty()) {
                        return Observable.error(new IllegalStateException("lock " + lockCode + " not found"));
                    }
                    return new BluetoothLock(activity.getApplicationContext(), devices.get(0), client, bikeKey).lock();
                })
                .subscribe(reply -> DebugLog.i("lock " + lockCode + " replied " + AESUtils.toHex(reply)),
                        throwable -> DebugLog.w("lock " + lockCode + " failed: " + throwable));
    }

    /**
     * Searches the locks around the phone that pass the filter and asks the server which bike each
     * one is fitted to. Emits one list, strongest signal first, on the main thread; locks the server
     * does not know are left out.
     *
     * @param client the Bluetooth client to scan with; null uses MainApplication.bleClient
     */
    public static Observable<List<LLBluetoothDevice>> findBikeWithBluetooth(final Activity activity,
            @NonNull LLBluetoothDeviceFilter filter, @Nullable RxBleClient client) {
        RxBleClient bleClient = client != null ? client : MainApplication.bleClient;
        return scanLocks(bleClient, filter)
                .flatMap(devices -> Observable.from(devices)
                        .concatMap(found -> {
                            // request.Order is the request.Bike that carries a lock code.
                            Order request = new Order();
                            request.lockCode = found.name;
                            return ApiClient.requestGetBikes(activity, request).map(response -> {
                                found.bike = response.getData() == null ? null : ListUtil.getFirst(response.getData().items);
                                return found;
                            });
                        })
                        .filter(found -> found.bike != null)
                        .toList())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Listens for lock advertisements for SCAN_SECONDS (or until the pointed lock is seen) and
     * gives the locks that pass the filter, each once with its strongest signal, strongest first.
     */
    private static Observable<List<LLBluetoothDevice>> scanLocks(RxBleClient client, final LLBluetoothDeviceFilter filter) {
        Set<UUID> services = new LinkedHashSet<>();
        for (String serviceId : AppConstants.LOCK_SERVICEID) {
            services.add(uuidOf(serviceId));
        }
        List<ScanFilter> scanFilters = new ArrayList<>();
        for (UUID service : services) {
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(service)).build());
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        return client.scanBleDevices(settings, scanFilters.toArray(new ScanFilter[scanFilters.size()]))
                .map(BluetoothLock::toDevice)
                // A lock is known by the code it advertises as its name; a nameless one cannot be
                // told apart.
                .filter(found -> !TextUtils.isEmpty(found.name) && filter.accept(found))
                .takeUntil(found -> filter.isPointedLock(found.name))
                .take(SCAN_SECONDS, TimeUnit.SECONDS)
                .toList()
                .map(results -> {
                    Map<String, LLBluetoothDevice> byMac = new LinkedHashMap<>();
                    for (LLBluetoothDevice found : results) {
                        LLBluetoothDevice known = byMac.get(found.mac);
                        if (known == null || known.rssi < found.rssi) {
                            byMac.put(found.mac, found);
                        }
                    }
                    List<LLBluetoothDevice> devices = new ArrayList<>(byMac.values());
                    Collections.sort(devices, (a, b) -> b.rssi - a.rssi);
                    return devices;
                });
    }

    private static LLBluetoothDevice toDevice(ScanResult result) {
        String name = result.getBleDevice().getName();
        if (TextUtils.isEmpty(name) && result.getScanRecord() != null) {
            name = result.getScanRecord().getDeviceName();
        }
        return new LLBluetoothDevice(result.getBleDevice().getMacAddress(), name, result.getRssi(), null);
    }

    /**
     * Connects, finds which of the lock services the lock offers, listens on its notify
     * characteristic, writes the request and waits for the reply of the given kind.
     */
    private Observable<byte[]> command(final byte command, final byte reply) {
        final byte[] request;
        try {
            request = AESUtils.encrypt(frame(command), bikeKey);
        } catch (GeneralSecurityException e) {
            return Observable.error(e);
        }
        return rxBleClient.getBleDevice(device.mac)
                .establishConnection(false)
                .flatMap(connection -> connection.discoverServices()
                        .flatMap(services -> {
                            int index = lockServiceIndex(services);
                            if (index < 0) {
                                return Observable.error(new BleServiceNotFoundException(uuidOf(AppConstants.LOCK_SERVICEID[0])));
                            }
                            return exchange(connection, index, request);
                        }))
                .map(this::readFrame)
                .filter(data -> data != null && data.length > 0 && data[0] == reply)
                .take(1);
    }

    private static Observable<byte[]> exchange(RxBleConnection connection, int index, byte[] request) {
        UUID notifyId = uuidOf(AppConstants.LOCK_NOTIFY_CHARACTERISTIC[index]);
        UUID writeId = uuidOf(AppConstants.LOCK_WRITE_CHARACTERISTIC[index]);
        return connection.setupNotification(notifyId)
                .flatMap(notifications -> Observable.merge(notifications,
                        connection.writeCharacteristic(writeId, request).ignoreElements()));
    }

    /**
     * The index into AppConstants.LOCK_* of the service the lock offers, or -1.
     */
    private static int lockServiceIndex(RxBleDeviceServices services) {
        for (int i = 0; i < AppConstants.LOCK_SERVICEID.length; i++) {
            UUID serviceId = uuidOf(AppConstants.LOCK_SERVICEID[i]);
            for (BluetoothGattService service : services.getBluetoothGattServices()) {
                if (serviceId.equals(service.getUuid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static byte[] frame(byte command) {
        byte[] plain = new byte[FRAME_SIZE];
        plain[0] = FRAME_HEAD;
        plain[1] = 1;
        plain[2] = command;
        return plain;
    }

    /**
     * The data of a reply frame, or null when the block is not a frame under this key.
     */
    private byte[] readFrame(byte[] encrypted) {
        if (encrypted == null || encrypted.length != FRAME_SIZE) {
            return null;
        }
        byte[] plain;
        try {
            plain = AESUtils.decrypt(encrypted, bikeKey);
        } catch (GeneralSecurityException e) {
            throw Exceptions.propagate(e);
        }
        int length = plain[1];
        if (plain[0] != FRAME_HEAD || length < 0 || length > FRAME_SIZE - 2) {
            return null;
        }
        byte[] data = new byte[length];
        System.arraycopy(plain, 2, data, 0, length);
        return data;
    }

    /**
     * "1834" is the 16-bit form of 00001834-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuidOf(String id) {
        if (id.length() == 4) {
            return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
        }
        return UUID.fromString(id);
    }
}
