/*
 * Describes a city by name and place id, with a point in it and four public fields for the city's
 * bounding box, which callers fill in; being Serializable it can be stored or passed whole.
 */
package com.renladex.bike.map;

import java.io.Serializable;

/**
 * A city (name and place id) with a point in it and, once forward-geocoded, the city's bounds.
 */
public class LocationInfo implements Serializable {
    private double latitude;
    private double longitude;
    private String city;
    private String placeId;

    /**
     * These stay 0.0 until a caller sets them.
     */
    public double city_northeast_lat;
    public double city_northeast_lng;
    public double city_southwest_lat;
    public double city_southwest_lng;

    public LocationInfo(double latitude, double longitude, String city, String placeId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.placeId = placeId;
    }

    /**
     * Leaves latitude and longitude at 0.0, so this can't be told apart from a point at 0,0.
     */
    public LocationInfo(String city, String placeId) {
        this.city = city;
        this.placeId = placeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public String getPlaceId() {
        return placeId;
    }
}
