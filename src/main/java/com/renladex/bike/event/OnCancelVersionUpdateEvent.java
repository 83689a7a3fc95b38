package com.renladex.bike.event;

/**
 * Posted when the user dismisses the version update dialog; the main
 * screen may then show its pop-up ads.
 */
public class OnCancelVersionUpdateEvent {
}
