package com.renladex.bike.map;

import java.io.Serializable;
import java.util.Locale;

/**
 * A point on the map in degrees, independent of the map vendor.
 */
public class LLYLatLng implements Serializable {
    public double latitude;
    public double longitude;

    public LLYLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The point written as "lat,lng", the form a geocoder takes as an address until a street
     * address is known.
     */
    public String getAddress() {
        return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LLYLatLng)) return false;
        LLYLatLng other = (LLYLatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "LLYLatLng{" + latitude + "," + longitude + "}";
    }
}
