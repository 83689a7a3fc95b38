/*
 * Billing rules for renting: a list of items, each a named price per interval for one bike kind.
 */
package com.renladex.bike.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * 租车计费规则
 */
public class RentalBillingRules implements Serializable {
    public List<Item> items;

    /**
     * No-argument constructor, which leaves items null.
     */
    public RentalBillingRules() {
    }

    public RentalBillingRules(List<Item> items) {
        this.items = items;
    }

    public static class Item implements Serializable {
        public String code;
        public String name;
        public double unitPrice;
        public int unitInterval;
        public int bikeKind;
    }
}
