package com.renladex.bike.util;

import android.content.Context;
import android.text.TextUtils;

import com.renladex.bike.model.LLBluetoothDevice;

/**
 * Which found locks a Bluetooth search keeps: a signal (RSSI, dBm) between minRssi and maxRssi,
 * where 0 leaves that bound open, and, when a lock code is pointed at, only that lock.
 */
public class LLBluetoothDeviceFilter {
    private int maxRssi;
    private int minRssi;
    private String lockCode;

    public LLBluetoothDeviceFilter(Context context) {
    }

    public LLBluetoothDeviceFilter maxRssi(int maxRssi) {
        this.maxRssi = maxRssi;
        return this;
    }

    public LLBluetoothDeviceFilter minRssi(int minRssi) {
        this.minRssi = minRssi;
        return this;
    }

    /**
     * Null or empty searches every lock.
     */
    public LLBluetoothDeviceFilter pointLockCode(String lockCode) {
        this.lockCode = lockCode;
        return this;
    }

    /**
     * A lock advertises its lock code as its name.
     */
    public boolean isPointedLock(String name) {
        return !TextUtils.isEmpty(lockCode) && lockCode.equalsIgnoreCase(name);
    }

    public boolean accept(LLBluetoothDevice device) {
        if (!TextUtils.isEmpty(lockCode) && !isPointedLock(device.name)) {
            return false;
        }
        if (minRssi != 0 && device.rssi < minRssi) {
            return false;
        }
        if (maxRssi != 0 && device.rssi > maxRssi) {
            return false;
        }
        return true;
    }
}
