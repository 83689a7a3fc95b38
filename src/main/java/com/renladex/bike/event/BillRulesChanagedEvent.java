package com.renladex.bike.event;

/**
 * Posted on SDKEventBus when the server answers 483 (offer or billing rules changed); the main
 * screen reloads its settings.
 */
public class BillRulesChanagedEvent {
}
