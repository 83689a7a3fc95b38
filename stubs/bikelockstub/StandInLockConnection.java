/*
 * Stand-in for a Bluetooth bike lock (a device): the RxAndroidBle 1.4.3 RxBleConnection to one
 * StandInLock. It offers the lock's GATT service with its notify and write characteristics; a
 * write goes to the lock, and the lock's answer is notified. Members the app does not use throw
 * UnsupportedOperationException.
 */
package bikelockstub;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble.NotificationSetupMode;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleCustomOperation;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Completable;
import rx.Observable;
import rx.subjects.PublishSubject;

class StandInLockConnection implements RxBleConnection {
    private final StandInLock lock;
    private final PublishSubject<byte[]> notifications = PublishSubject.create();
    private volatile boolean closed;

    StandInLockConnection(StandInLock lock) {
        this.lock = lock;
    }

    void close() {
        closed = true;
        notifications.onError(new BleDisconnectedException(lock.getMacAddress()));
    }

    @Override
    public Observable<RxBleDeviceServices> discoverServices() {
        return Observable.fromCallable(() -> {
            BluetoothGattService service = new BluetoothGattService(lock.serviceUuid(),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(lock.notifyUuid(),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
            service.addCharacteristic(new BluetoothGattCharacteristic(lock.writeUuid(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            return new RxBleDeviceServices(Collections.singletonList(service));
        });
    }

    @Override
    public Observable<RxBleDeviceServices> discoverServices(long timeout, TimeUnit timeUnit) {
        // The timeout is ignored in this stub, while in the library it bounds service discovery
        // and ends it with an error once exceeded.
        return discoverServices();
    }

    /**
     * Like the library: one Observable of the notified values, and the setup stays open.
     */
    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid) {
        if (closed) {
            return Observable.error(new BleDisconnectedException(lock.getMacAddress()));
        }
        if (!lock.notifyUuid().equals(uuid)) {
            return Observable.error(new BleCharacteristicNotFoundException(uuid));
        }
        return Observable.just(notifications.asObservable()).concatWith(Observable.never());
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid, NotificationSetupMode mode) {
        // The setup mode is ignored in this stub, while in the library it decides how the client
        // characteristic configuration descriptor is written.
        return setupNotification(uuid);
    }

    @Override
    public Observable<byte[]> writeCharacteristic(UUID uuid, byte[] data) {
        return Observable.fromCallable(() -> {
            if (closed) {
                throw new BleDisconnectedException(lock.getMacAddress());
            }
            if (!lock.writeUuid().equals(uuid)) {
                throw new BleCharacteristicNotFoundException(uuid);
            }
            byte[] answer = lock.handle(data);
            if (answer != null) {
                notifications.onNext(answer);
            }
            return data;
        });
    }

    @Override
    public int getMtu() {
        // This stub always reports the minimum MTU, while the library reports the value in use on
        // the connection, which a successful MTU request can raise.
        return GATT_MTU_MINIMUM;
    }

    /**
     * Every member that uses this throws at the call itself, where the library returns an
     * Observable that carries out the operation.
     */
    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not part of the lock stand-in");
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) {
        throw unsupported();
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic, NotificationSetupMode mode) {
        throw unsupported();
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid) {
        throw unsupported();
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic) {
        throw unsupported();
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid, NotificationSetupMode mode) {
        throw unsupported();
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic, NotificationSetupMode mode) {
        throw unsupported();
    }

    @Override
    public Observable<BluetoothGattCharacteristic> getCharacteristic(UUID uuid) {
        throw unsupported();
    }

    @Override
    public Observable<byte[]> readCharacteristic(UUID uuid) {
        throw unsupported();
    }

    @Override
    public Observable<byte[]> readCharacteristic(BluetoothGattCharacteristic characteristic) {
        throw unsupported();
    }

    @Override
    public Observable<BluetoothGattCharacteristic> writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        throw unsupported();
    }

    @Override
    public Observable<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        throw unsupported();
    }

    @Override
    public LongWriteOperationBuilder createNewLongWriteBuilder() {
        throw unsupported();
    }

    @Override
    public Observable<byte[]> readDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        throw unsupported();
    }

    @Override
    public Observable<byte[]> readDescriptor(BluetoothGattDescriptor descriptor) {
        throw unsupported();
    }

    @Override
    public Observable<byte[]> writeDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] data) {
        throw unsupported();
    }

    @Override
    public Observable<byte[]> writeDescriptor(BluetoothGattDescriptor descriptor, byte[] data) {
        throw unsupported();
    }

    @Override
    public Completable requestConnectionPriority(int connectionPriority, long delay, TimeUnit timeUnit) {
        throw unsupported();
    }

    @Override
    public Observable<Integer> readRssi() {
        return Observable.fromCallable(lock::getRssi);
    }

    @Override
    public Observable<Integer> requestMtu(int mtu) {
        throw unsupported();
    }

    @Override
    public <T> Observable<T> queue(RxBleCustomOperation<T> operation) {
        throw unsupported();
    }
}
