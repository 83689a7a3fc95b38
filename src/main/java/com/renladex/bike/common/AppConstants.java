/*
 * Holds app-wide constants: map zoom levels, the application code and credential kind, pay and
 * global flags, the help dialog image sets and the Bluetooth lock UUID strings.
 */
package com.renladex.bike.common;

import com.renladex.bike.R;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;

public class AppConstants {
    /**
     * A station zoom of 17 is one step closer than the default of 16, and the city zoom of 10 is
     * far wider.
     */
    public static final float MAP_ZOOM_LEVEL_BIKE_STATIONS = 17f;
    public static final float CITY_MAP_ZOOM = 10f;
    public static final float DEFAULT_MAP_ZOOM = 16f;

    /**
     * app 可根据具体应用，改变此值
     */
    public static final String ApplicationCode = "GlobalBike";
    public static final MemberCredentialKind MEMBER_CREDENTIAL_KIND = MemberCredentialKind.Email;
    /**
     * Unlike the other values here this is not final, so any code can change it at runtime; it
     * starts as true.
     */
    public static  boolean PAY_STATUS = true;
    public static final boolean GLOBAL = true;

    /**
     * Final fixes only the array reference, so any caller can still reassign its eight drawable
     * ids.
     */
    public static final int HELP_IMAGE_RESOURCES[] = {
            R.drawable.dialog_help_unlock_bt_bike,//解锁蓝牙页面
            R.drawable.dialog_pager_help_page_1,//相隔最近车辆
            R.drawable.dialog_help_how_to_park,//车辆摆放方式
            R.drawable.dialog_help_lock_bt_bike,//蓝牙注意事项
            R.drawable.dialog_help_unlock_qr_bike,//解锁二维码
            R.drawable.dialog_help_lock_qr_bike,//关锁注意事项
            R.drawable.dialog_pager_help_page_4,
            R.drawable.dialog_help_know_more};


    /**
     * Holds the two unlock pages, which also appear in HELP_IMAGE_RESOURCES in the same relative
     * order.
     */
    public static final int HELP_UNLOCK_IMAGE_RESOURCES[] = {
            R.drawable.dialog_help_unlock_bt_bike,//解锁蓝牙页面
            R.drawable.dialog_help_unlock_qr_bike//解锁二维码
    };

    /**
     * Each lock array holds three UUID strings; the third entry is the second entry written out in
     * full on the Bluetooth base UUID.
     */
    public final static String[] LOCK_SERVICEID = { "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "1834", "00001834-0000-1000-8000-00805f9b34fb" };
    public final static String[] LOCK_NOTIFY_CHARACTERISTIC = { "6e400003-b5a3-f393-e0a9-e50e24dcca9e", "1835", "00001835-0000-1000-8000-00805f9b34fb" };
    public final static String[] LOCK_WRITE_CHARACTERISTIC = { "6e400002-b5a3-f393-e0a9-e50e24dcca9e", "1836", "00001836-0000-1000-8000-00805f9b34fb" };
}
