/*
 * A scanned Bluetooth lock: its MAC, name, signal strength and the bike it belongs to, carried as
 * a Parcelable. The Parcel constructor reads fields in the order writeToParcel writes them, with
 * the bike passing through Java serialization.
 */
package com.renladex.bike.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.response.Bike;

/**
 * 扫描到的蓝牙锁及其所属车辆
 */
public class LLBluetoothDevice implements Parcelable {
    public String mac;
    public String name;
    public int rssi;
    public Bike bike;

    public LLBluetoothDevice() {
    }

    public LLBluetoothDevice(String mac, String name, int rssi, Bike bike) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
        this.bike = bike;
    }

    protected LLBluetoothDevice(Parcel in) {
        mac = in.readString();
        name = in.readString();
        rssi = in.readInt();
        // Needs Bike to be Serializable; a null bike written comes back null.
        bike = (Bike) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeInt(rssi);
        dest.writeSerializable(bike);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LLBluetoothDevice> CREATOR = new Creator<LLBluetoothDevice>() {
        @Override
        public LLBluetoothDevice createFromParcel(Parcel in) {
            return new LLBluetoothDevice(in);
        }

        @Override
        public LLBluetoothDevice[] newArray(int size) {
            return new LLBluetoothDevice[size];
        }
    };
}
