package com.renladex.bike.map;

/**
 * What reverse geocoding tells of a point: its street address, its city and a place id (the
 * city's when the city was asked for).
 */
public class LLYAddress {
    public String address;
    public String city;
    public String placeId;
}
