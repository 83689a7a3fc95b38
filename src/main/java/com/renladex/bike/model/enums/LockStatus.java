/*
 * The two states a bike lock can be in.
 */
package com.renladex.bike.model.enums;

/**
 * 车锁状态
 */
public enum LockStatus {
    Locked, Open
}
