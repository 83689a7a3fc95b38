/*
 * Stand-in for the Bluetooth bike locks around the phone (devices; RxAndroidBle's own mockclient
 * is not served for 1.4.x): an RxAndroidBle 1.4.3 RxBleClient whose scans find the StandInLocks in
 * range (advertising their lock service, their lock code as name, their signal as RSSI) and whose
 * devices connect to them. Install it before the app is created:
 *   MainApplication.bleClient = BikeLockStubClient.withSeedLocks();
 * MainApplication keeps a client already set.
 */
package bikelockstub;

import android.os.ParcelUuid;
import android.util.SparseArray;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.scan.ScanCallbackType;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanRecord;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Observable;

public class BikeLockStubClient extends RxBleClient {
    private final Map<String, StandInLock> locks = new LinkedHashMap<>();

    public BikeLockStubClient(StandInLock... locks) {
        for (StandInLock lock : locks) {
            addLock(lock);
        }
    }

    /**
     * The locks of the backend stand-in's seed Bluetooth bikes (same lock codes, MACs and keys),
     * all close to the phone.
     */
    public static BikeLockStubClient withSeedLocks() {
        return new BikeLockStubClient(
                new StandInLock("C8:FD:19:00:00:01", "LK0000001", "LockKey-00000001", -45),
                new StandInLock("C8:FD:19:00:00:02", "LK0000002", "LockKey-00000002", -60),
                new StandInLock("C8:FD:19:00:00:03", "LK0000003", "LockKey-00000003", -75));
    }

    public synchronized void addLock(StandInLock lock) {
        locks.put(lock.getMacAddress(), lock);
    }

    public synchronized StandInLock getLock(String mac) {
        return locks.get(mac.toUpperCase());
    }

    public synchronized StandInLock getLockByCode(String lockCode) {
        for (StandInLock lock : locks.values()) {
            if (lock.getName().equals(lockCode)) {
                return lock;
            }
        }
        return null;
    }

    private synchronized List<StandInLock> inRange() {
        List<StandInLock> found = new ArrayList<>();
        for (StandInLock lock : locks.values()) {
            if (lock.isInRange()) {
                found.add(lock);
            }
        }
        return found;
    }

    /**
     * Any address gives a device, as on a phone; one with no stand-in lock cannot be connected.
     */
    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        StandInLock lock = getLock(macAddress);
        if (lock != null) {
            return lock;
        }
        StandInLock absent = new StandInLock(macAddress, null, "0000000000000000", 0);
        absent.setInRange(false);
        return absent;
    }

    @Override
    public Set<RxBleDevice> getBondedDevices() {
        return new HashSet<>();
    }

    /**
     * Each lock in range that one of the filters (or no filter) matches is reported once; like a
     * real scan, the stream then stays open until unsubscribed.
     */
    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        return Observable.defer(() -> {
            List<ScanResult> results = new ArrayList<>();
            for (StandInLock lock : inRange()) {
                if (matches(lock, scanFilters)) {
                    results.add(new ScanResult(lock, lock.getRssi(), System.nanoTime(),
                            ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, new Advertisement(lock)));
                }
            }
            return Observable.from(results).concatWith(Observable.<ScanResult>never());
        });
    }

    private static boolean matches(StandInLock lock, ScanFilter[] filters) {
        if (filters == null || filters.length == 0) {
            return true;
        }
        for (ScanFilter filter : filters) {
            boolean serviceOk = filter.getServiceUuid() == null
                    || filter.getServiceUuid().getUuid().equals(lock.serviceUuid());
            boolean nameOk = filter.getDeviceName() == null || filter.getDeviceName().equals(lock.getName());
            boolean addressOk = filter.getDeviceAddress() == null
                    || filter.getDeviceAddress().equalsIgnoreCase(lock.getMacAddress());
            if (serviceOk && nameOk && addressOk) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        return Observable.error(new UnsupportedOperationException("the lock stand-in scans with ScanSettings"));
    }

    @Override
    public Observable<State> observeStateChanges() {
        return Observable.never();
    }

    @Override
    public State getState() {
        return State.READY;
    }

    /**
     * What a lock advertises: its service and its lock code as name.
     */
    private static final class Advertisement implements ScanRecord {
        private final StandInLock lock;

        Advertisement(StandInLock lock) {
            this.lock = lock;
        }

        @Override
        public int getAdvertiseFlags() {
            return 0x06;
        }

        @Override
        public List<ParcelUuid> getServiceUuids() {
            return Collections.singletonList(new ParcelUuid(lock.serviceUuid()));
        }

        @Override
        public SparseArray<byte[]> getManufacturerSpecificData() {
            return new SparseArray<>();
        }

        @Override
        public byte[] getManufacturerSpecificData(int manufacturerId) {
            return null;
        }

        @Override
        public Map<ParcelUuid, byte[]> getServiceData() {
            return Collections.emptyMap();
        }

        @Override
        public byte[] getServiceData(ParcelUuid serviceDataUuid) {
            return null;
        }

        @Override
        public int getTxPowerLevel() {
            return Integer.MIN_VALUE;
        }

        @Override
        public String getDeviceName() {
            return lock.getName();
        }

        @Override
        public byte[] getBytes() {
            return new byte[0];
        }
    }
}
