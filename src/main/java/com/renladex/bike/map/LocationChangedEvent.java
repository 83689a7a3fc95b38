package com.renladex.bike.map;

/**
 * A new device location; accuracy is a radius in metres.
 */
public class LocationChangedEvent {
    public double latitude;
    public double longitude;
    public float accuracy;
}
