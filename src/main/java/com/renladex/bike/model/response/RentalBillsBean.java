/*
 * A count and the list of Order.Bill entries.
 */
package com.renladex.bike.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * 订单的租车账单
 */
public class RentalBillsBean implements Serializable {
    public int count;
    public List<Order.Bill> items;
}
