/*
 * A point, its address and an optional display name, built only through the newInstance factories
 * and passed between screens as a Parcelable. The point is written first as a presence byte and
 * two doubles, then address and name; the Parcel constructor reads them back in that same order,
 * so a new field must go into both at the same position.
 */
package com.renladex.bike.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point with its address and a name to show for it.
 */
public class LatLngAddress implements Parcelable {
    private LLYLatLng latLng;
    private String address;
    private String name;

    /**
     * tip must not be null; its point may be null and is kept as is.
     */
    public static LatLngAddress newInstance(LLYTip tip) {
        return newInstance(tip.point, tip.address, tip.name);
    }

    public static LatLngAddress newInstance(LLYLatLng latLng, String address) {
        // Leaves the name null.
        return newInstance(latLng, address, null);
    }

    public static LatLngAddress newInstance(LLYLatLng latLng, String address, String name) {
        LatLngAddress latLngAddress = new LatLngAddress();
        latLngAddress.latLng = latLng;
        latLngAddress.address = address;
        latLngAddress.name = name;
        return latLngAddress;
    }

    /**
     * Private so instances come only from the factories or a Parcel.
     */
    private LatLngAddress() {
    }

    public LLYLatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LLYLatLng latLng) {
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    protected LatLngAddress(Parcel in) {
        // A zero byte leaves latLng null and skips the doubles, matching writeToParcel.
        if (in.readByte() != 0) {
            latLng = new LLYLatLng(in.readDouble(), in.readDouble());
        }
        address = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (latLng != null ? 1 : 0));
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
        dest.writeString(address);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LatLngAddress> CREATOR = new Creator<LatLngAddress>() {
        @Override
        public LatLngAddress createFromParcel(Parcel in) {
            return new LatLngAddress(in);
        }

        @Override
        public LatLngAddress[] newArray(int size) {
            return new LatLngAddress[size];
        }
    };
}
