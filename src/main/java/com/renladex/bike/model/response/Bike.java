/*
 * Bike record from the server: code, kind, position, lock identity and state, battery level, and a
 * nested price per interval.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.model.enums.LockStatus;

import java.io.Serializable;

/**
 * 车辆信息（随 Intent 传递，需可序列化）
 */
public class Bike implements Serializable {
    public int id;
    public String code;
    /**
     * 1 = 扫码（机械锁）车，2 = 蓝牙锁车
     */
    public int kind;
    public String model;
    public double latitude;
    public double longitude;
    public String lockCode;
    public String lockMac;
    public String photoUrl;
    public String icon;
    public int powerBattery;
    public boolean isLocked;
    /**
     * Lock state as an enum, kept beside the plain isLocked flag.
     */
    public LockStatus lockStatus;
    public Price price;

    public static class Price implements Serializable {
        /**
         * The charge for one unitInterval of riding.
         */
        public double unitPrice;
        /**
         * 计费间隔（分钟），必须大于 0
         */
        public int unitInterval;
    }
}
