/*
 * Collects a snapshot of the running device and app into a request model that is sent to the
 * server. Callers get an instance only through newInstance, because the constructor is private.
 * newInstance fills the fields from the device utilities, the channel utility and the package
 * manager, using the library singleton's application context.
 */
package com.bratarel.loginlib.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.enums.DeviceKind;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.util.ChannelUtil;
import com.bratarel.loginlib.util.DeviceUtil;

/**
 * 请求中携带到服务器的设备信息
 */
public class Device implements RequestModel {
    public String    sn;
    /**
     * 客户端设备类型
     */
    public DeviceKind kind;

    /**
     * 渠道
     */
    public String     channel;

    /**
     * 设备OS
     */
    public String     os;

    /**
     * 设备制造商名称
     */
    public String     name;

    /**
     * 设备OS版本号
     */
    public String       osVersion;

    /**
     * 设备型号
     */
    public String     model;

    /**
     * MAC地址
     */
    public String     mac;

    /**
     * 屏幕分辨率
     */
    public String     resolution;

    /**
     * app版本
     */
    public String     appVersion ;

    /**
     * app
     */
    public String app;

    /**
     * IMEI
     */
    public String imei;

    public int memberId;//0

    /**
     * 构建Device实例
     */
    public static Device newInstance() {
        Device device = new Device();
        Context context = LoginLibrary.getInstance().getApplicationContext();
        device.sn = DeviceUtil.getUniqueId();
        device.kind = DeviceKind.Mobile;
        device.channel = ChannelUtil.getChannel(context);
        device.os = "Android";
        device.name = DeviceUtil.getManufacturer();
        device.osVersion = DeviceUtil.getSDKVersionName();
        device.model = DeviceUtil.getModel();
        // MAC address and IMEI are never read here; they go out as empty strings, not null.
        device.mac = "";
        device.app = "Bike.Android";
        device.imei = "";
        // Resolution is the width and height joined by an asterisk, so 1080 and 1920 give
        // "1080*1920".
        device.resolution = DeviceUtil.getWindowWidth() + "*" + DeviceUtil.getWindowHeigh();

        device.memberId = 0;

        // If the package lookup fails, the exception is only printed, so appVersion stays null
        // while every other field is still set.
        try {
            android.content.pm.PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            device.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return device;
    }

    private Device() {

    }
}
