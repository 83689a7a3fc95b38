/*
 * Holds a search result's name, address, place id and point and carries it through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, with the
 * point stored as a presence byte followed by its two doubles.
 */
package com.renladex.bike.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place picked from a search: its name, address, place id and point.
 */
public class LLYTip implements Parcelable {
    public String name;
    public String address;
    public String placeId;
    public LLYLatLng point;

    public LLYTip(String name, String address, String placeId, LLYLatLng point) {
        this.name = name;
        this.address = address;
        this.placeId = placeId;
        this.point = point;
    }

    protected LLYTip(Parcel in) {
        name = in.readString();
        address = in.readString();
        placeId = in.readString();
        // A zero byte means no point was written, so point stays null and no doubles are read.
        if (in.readByte() != 0) {
            point = new LLYLatLng(in.readDouble(), in.readDouble());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(placeId);
        dest.writeByte((byte) (point != null ? 1 : 0));
        if (point != null) {
            dest.writeDouble(point.latitude);
            dest.writeDouble(point.longitude);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LLYTip> CREATOR = new Creator<LLYTip>() {
        @Override
        public LLYTip createFromParcel(Parcel in) {
            return new LLYTip(in);
        }

        @Override
        public LLYTip[] newArray(int size) {
            return new LLYTip[size];
        }
    };
}
