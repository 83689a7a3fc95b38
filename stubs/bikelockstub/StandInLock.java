/*
 * Stand-in for a Bluetooth bike lock (a device, not served by any registry): one lock as the
 * RxAndroidBle 1.4.3 RxBleDevice the app reaches it through. It answers the lock protocol that
 * com.renladex.bike.BluetoothLock speaks: 16-byte AES/ECB frames under the lock's key,
 * {0xA5, length, data..., zero padding}; command 0x01 (unlock) answers {0x02, 0x00} and opens the
 * lock, 0x03 (lock) answers {0x04, 0x00} and closes it; a jammed lock answers an unlock with
 * {0x02, 0x01} and stays as it is; a frame that does not decrypt to a frame under its key gets no answer.
 */
package bikelockstub;

import android.content.Context;
import android.bluetooth.BluetoothDevice;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleAlreadyConnectedException;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;

import java.nio.charset.Charset;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

public class StandInLock implements RxBleDevice {
    /** The two kinds of lock: Nordic-UART style and the 16-bit 0x1834 service. */
    static final UUID[] SERVICE = {
            UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
            UUID.fromString("00001834-0000-1000-8000-00805f9b34fb")};
    static final UUID[] NOTIFY = {
            UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
            UUID.fromString("00001835-0000-1000-8000-00805f9b34fb")};
    static final UUID[] WRITE = {
            UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
            UUID.fromString("00001836-0000-1000-8000-00805f9b34fb")};

    private static final byte HEAD = (byte) 0xA5;

    private final String mac;
    private final String lockCode;
    private final String key;
    private final int kind;
    private volatile int rssi;
    private volatile boolean inRange = true;
    private volatile boolean locked = true;
    private volatile boolean jammed;
    private int commandsHandled;
    private final BehaviorSubject<RxBleConnection.RxBleConnectionState> state =
            BehaviorSubject.create(RxBleConnection.RxBleConnectionState.DISCONNECTED);

    /**
     * @param kind 0 for the 6e400001 service, 1 for the 0x1834 service
     */
    public StandInLock(String mac, String lockCode, String key, int rssi, int kind) {
        this.mac = mac.toUpperCase();
        this.lockCode = lockCode;
        this.key = key;
        this.rssi = rssi;
        this.kind = kind;
    }

    public StandInLock(String mac, String lockCode, String key, int rssi) {
        this(mac, lockCode, key, rssi, 0);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setJammed(boolean jammed) {
        this.jammed = jammed;
    }

    public synchronized int getCommandsHandled() {
        return commandsHandled;
    }

    public int getRssi() {
        return rssi;
    }

    /** A weaker (more negative) value means the phone is farther away. */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isInRange() {
        return inRange;
    }

    /** Out of range, the lock is not seen by scans and connecting to it fails. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    UUID serviceUuid() {
        return SERVICE[kind];
    }

    UUID notifyUuid() {
        return NOTIFY[kind];
    }

    UUID writeUuid() {
        return WRITE[kind];
    }

    @Override
    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() {
        return state.asObservable().distinctUntilChanged();
    }

    @Override
    public RxBleConnection.RxBleConnectionState getConnectionState() {
        return state.getValue();
    }

    @Override
    public Observable<RxBleConnection> establishConnection(Context context, boolean autoConnect) {
        return establishConnection(autoConnect);
    }

    /**
     * One connection at a time; it lasts until the subscriber unsubscribes.
     */
    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        return Observable.create(subscriber -> {
            if (!inRange) {
                subscriber.onError(new BleDisconnectedException(mac));
                return;
            }
            synchronized (this) {
                if (state.getValue() != RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                    subscriber.onError(new BleAlreadyConnectedException(mac));
                    return;
                }
                state.onNext(RxBleConnection.RxBleConnectionState.CONNECTING);
            }
            final StandInLockConnection connection = new StandInLockConnection(this);
            state.onNext(RxBleConnection.RxBleConnectionState.CONNECTED);
            subscriber.add(Subscriptions.create(() -> {
                state.onNext(RxBleConnection.RxBleConnectionState.DISCONNECTING);
                connection.close();
                state.onNext(RxBleConnection.RxBleConnectionState.DISCONNECTED);
            }));
            subscriber.onNext(connection);
        });
    }

    @Override
    public String getName() {
        return lockCode;
    }

    @Override
    public String getMacAddress() {
        return mac;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        throw new UnsupportedOperationException("the stand-in lock has no platform BluetoothDevice");
    }

    /**
     * The lock's firmware: reads one written frame and gives the encrypted answer, or null for no
     * answer.
     */
    synchronized byte[] handle(byte[] written) {
        byte[] plain = crypt(Cipher.DECRYPT_MODE, written);
        if (plain == null || plain[0] != HEAD || plain[1] != 1) {
            return null;
        }
        byte reply;
        if (plain[2] == 0x01) {
            if (!jammed) locked = false;
            reply = 0x02;
        } else if (plain[2] == 0x03) {
            locked = true;
            reply = 0x04;
        } else {
            return null;
        }
        commandsHandled++;
        byte[] answer = new byte[16];
        answer[0] = HEAD;
        answer[1] = 2;
        answer[2] = reply;
        answer[3] = (byte) (plain[2] == 0x01 && jammed ? 0x01 : 0x00);
        return crypt(Cipher.ENCRYPT_MODE, answer);
    }

    private byte[] crypt(int mode, byte[] block) {
        if (block == null || block.length != 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(Charset.forName("US-ASCII")), "AES"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException("lock key must be 16, 24 or 32 characters", e);
        }
    }

    @Override
    public String toString() {
        return "StandInLock{" + lockCode + ", " + mac + ", locked=" + locked + "}";
    }
}
