package com.renladex.bike.event;

/**
 * Posted on EventBus.getDefault() when a bike marker icon has been downloaded, so the map redraws
 * its bike markers.
 */
public class LoadBikeIconFinishEvent {
}
