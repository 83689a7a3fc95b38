package com.renladex.bike.event;

/**
 * Asks the main screen to draw the ride areas again; showAllArea moves the camera to show them
 * all.
 */
public class RefreshRideAreaEvent {

    public final boolean showAllArea;

    public RefreshRideAreaEvent(boolean showAllArea) {
        this.showAllArea = showAllArea;
    }
}
