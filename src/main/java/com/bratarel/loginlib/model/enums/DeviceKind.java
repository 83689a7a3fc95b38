/*
 * The four kinds of client device the library names.
 */
package com.bratarel.loginlib.model.enums;

/**
 * 客户端设备类型
 */
public enum DeviceKind {
    Mobile, Pad, PC, Web
}
