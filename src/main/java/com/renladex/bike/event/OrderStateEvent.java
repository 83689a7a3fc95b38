package com.renladex.bike.event;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

/**
 * The current order and its bike after BikeManager learned a new state, posted on SDKEventBus.
 */
public class OrderStateEvent {
    public Order.Item order;
    public Bike bike;
}
