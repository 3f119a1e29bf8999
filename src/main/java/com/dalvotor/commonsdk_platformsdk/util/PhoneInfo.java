/*
 * Lazily builds one shared set of device details read through PhoneInfoUtil and Build and exposes
 * them in public fields. Values are read once, in the constructor, and never refreshed.
 */
package com.dalvotor.commonsdk_platformsdk.util;

import android.content.Context;
import android.os.Build;

import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

/**
 * 提供给 H5 页面的手机信息(getPhoneParam), 首次取用时读取一次
 */
public class PhoneInfo {
    private static PhoneInfo mPhoneInfo;

    /**
     * Static, so filled when the class loads rather than by getInstance.
     */
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;

    // 设备标识: IMEI, 读不到时为 OAID 或 Android ID
    public String IMEI;
    public String mac;
    // 硬件构建信息计算的设备标识
    public String deviceInfo;
    // 本机安装标识
    public String utma;
    // 屏幕分辨率 宽*高
    public String resolution;
    public String androidVersion;
    public String android_Id;

    private PhoneInfo(Context context) {
        IMEI = PhoneInfoUtil.getImeiFitstCode(context);
        mac = PhoneInfoUtil.getMacAddress(context);
        deviceInfo = PhoneInfoUtil.getDevice();
        utma = PhoneInfoUtil.getUname(context);
        resolution = PhoneInfoUtil.getResolution(context);
        androidVersion = Build.VERSION.RELEASE;
        android_Id = PhoneInfoUtil.getAndroidId(context);
    }

    public static synchronized PhoneInfo getInstance(Context context) {
        if (mPhoneInfo == null) {
            // Reads go through the application context, and synchronized ensures only one instance
            // is built even when first calls race.
            mPhoneInfo = new PhoneInfo(context.getApplicationContext());
        }
        return mPhoneInfo;
    }
}
