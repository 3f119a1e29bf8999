/*
 * Gathers package configuration and device facts as strings for request parameters. Manifest
 * values come from one PackageManager query per call through getMetaBundle, with getMetaData,
 * getMetaInt and the named getters layered on top. The channel id is resolved in layers:
 * getRealFromId prefers a value saved in preferences, else getConfigFromId tries an assets file, a
 * class-path properties file and the manifest. Device identity falls back from IMEI to the saved
 * OAID to Android ID. Most getters catch their own failures and return "" or 0, so results can go
 * straight into parameter maps.
 */
package cn.dalvotor.commonsdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalvotor.utils.util.EncoderUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * 设备与包体信息：清单 meta-data、assets 配置、设备/网络信息。读不到的值返回空串（数值返回 0）。
 *
 * 读取的 meta-data：DALVOTOR_Platform_ChanleId（int）、DALVOTOR_KKK_ChanleId、DALVOTOR_RealAppID、
 * DALVOTOR_AppID、DALVOTOR_AppKey、DALVOTOR_GAMEID、DALVOTOR_HasLogo（true/1）、DALVOTOR_FromID，
 * 以及调用方直接传入的键（Dalvotor_Service_debug、DALVOTOR_ADVERT_CHANNEL、DALVOTOR_CLIENTTYPE 等）。
 */
public class PhoneInfoUtil {

    /** 服务端下发或测试面板设置的渠道号，优先于包体配置 */
    private static final String SP_KEY_CHANNEL_ID = "key_channelid";
    private static final String SP_KEY_OAID = "dalvotor_oaid";
    /**
     * Key for the generated install id that getUname returns.
     */
    private static final String SP_KEY_UTMA = "dalvotor_utma";
    /**
     * Holds the text "true" or "false" written by setNoticeState.
     */
    private static final String SP_KEY_NOTICE = "dalvotor_notice_state";

    // ---------------- meta-data ----------------

    private static Bundle getMetaBundle(Context context) {
        // Nothing is cached: every meta-data getter repeats this query, and metaData is null when
        // the manifest declares none.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            FLogger.Ex(e);
            return null;
        }
    }

    /**
     * 清单 meta-data 的文本值，没有该键时返回空串
     */
    public static String getMetaData(Context context, String key) {
        Bundle bundle = getMetaBundle(context);
        if (bundle == null || !bundle.containsKey(key)) {
            return "";
        }
        // Manifest values arrive typed, e.g. android:value="1001" as an Integer and "true" as a
        // Boolean, so String.valueOf gives "1001" or "true".
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 清单 meta-data 的整数值，没有或不是数字时返回 0
     */
    public static int getMetaInt(Context context, String key) {
        String value = getMetaData(context, key).trim();
        if (value.length() == 0) {
            return 0;
        }
        try {
            // Parsing through double accepts float-typed values such as "3.0" → 3; fractions
            // truncate ("7.9" → 7) and values beyond int range saturate ("3e9" → 2147483647).
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            FLogger.e(FLogger.TAG, key + " 不是数字: " + value);
            return 0;
        }
    }

    public static int getplatformChanleId(Context context) {
        return getMetaInt(context, "DALVOTOR_Platform_ChanleId");
    }

    public static String getKKKChanleId(Context context) {
        return getMetaData(context, "DALVOTOR_KKK_ChanleId");
    }

    public static String getRealAppid(Context context) {
        return getMetaData(context, "DALVOTOR_RealAppID");
    }

    public static String getAppId(Context context) {
        return getMetaData(context, "DALVOTOR_AppID");
    }

    public static String getAppkey(Context context) {
        return getMetaData(context, "DALVOTOR_AppKey");
    }

    public static String getGameId(Context context) {
        return getMetaData(context, "DALVOTOR_GAMEID");
    }

    public static boolean getHasLogo(Context context) {
        String value = getMetaData(context, "DALVOTOR_HasLogo").trim();
        // Only "true" in any case or "1" count; a missing key or any other text is false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * 客户端类型等配置项（meta-data 文本）
     */
    public static String getCheckClient(Context context, String key) {
        return getMetaData(context, key);
    }

    /**
     * 包体配置的渠道号：运营包 assets/DalvotorChannel.data 的 channelId，其次广告包
     * META-INF/dalvotorConfig.properties 的 dalvotor_package_id，最后清单 DALVOTOR_FromID
     */
    public static String getConfigFromId(Context context) {
        String id = getAssetsPropertiesData(context, "DalvotorChannel.data", "channelId");
        if (TextUtils.isEmpty(id)) {
            // TextUtils.isEmpty also treats a present but empty value as absent, so the search
            // moves on; the leading "/" makes the resource path absolute on the class loader.
            id = getClassPathProperty(context, "/META-INF/dalvotorConfig.properties", "dalvotor_package_id");
        }
        if (TextUtils.isEmpty(id)) {
            id = getMetaData(context, "DALVOTOR_FromID");
        }
        return id == null ? "" : id.trim();
    }

    /**
     * 实际使用的渠道号：服务端下发/测试面板保存的渠道号优先，否则为包体配置的渠道号
     */
    public static String getRealFromId(Context context) {
        // A saved value wins over every package source and stays until the preference changes.
        String saved = SpUtils.getStringValue(context, SP_KEY_CHANNEL_ID);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        return getConfigFromId(context);
    }

    /**
     * 测试面板上显示（并可修改）的渠道号，即当前实际使用的渠道号
     */
    public static String getDemoShowFromId(Context context) {
        // Returns exactly what getRealFromId does.
        return getRealFromId(context);
    }

    /**
     * assets 下 properties 格式文件中的值，文件或键不存在时返回空串
     */
    public static String getAssetsPropertiesData(Context context, String fileName, String key) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            Properties p = new Properties();
            p.load(in);
            String value = p.getProperty(key);
            return value == null ? "" : value.trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String getClassPathProperty(Context context, String resource, String key) {
        InputStream in = null;
        try {
            in = context.getClass().getResourceAsStream(resource);
            // A missing resource yields a null stream and "".
            if (in == null) {
                return "";
            }
            Properties p = new Properties();
            p.load(in);
            String value = p.getProperty(key);
            return value == null ? "" : value.trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // ---------------- 应用信息 ----------------

    public static String getGameVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest omits it.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            FLogger.Ex(e);
            return "";
        }
    }

    /**
     * 游戏名称：应用名
     */
    public static String getGameName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            CharSequence label = pm.getApplicationLabel(context.getApplicationInfo());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            FLogger.Ex(e);
            return "";
        }
    }

    /**
     * 包名
     */
    public static String getAppName(Context context) {
        // The package name, not the label; getGameName gives the label.
        return context.getPackageName();
    }

    // ---------------- 设备信息 ----------------

    private static boolean hasPermission(Context context, String permission) {
        // Always true below Android 6.0 through PermissionUtil.
        return PermissionUtil.checkPermission(context, permission);
    }

    /**
     * 设备标识：能读到 IMEI 时用 IMEI，否则依次用 OAID、Android ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiFitstCode(Context context) {
        String imei = "";
        // Without READ_PHONE_STATE the IMEI step is skipped, so no permission and no saved OAID
        // returns the Android ID; once an OAID is saved, the same device reports that instead.
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // getImei exists from API 26; older versions use getDeviceId.
                    imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
                }
            } catch (Exception e) {
                // Android 10 起普通应用无法读取 IMEI
                imei = "";
            }
        }
        if (TextUtils.isEmpty(imei)) {
            imei = getOaidCode(context);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = getAndroidId(context);
        }
        // "" when all three sources are empty.
        return imei == null ? "" : imei;
    }

    /**
     * 已获取的 OAID（OaidUtil 回调后保存），没有时为空串
     */
    public static String getOaidCode(Context context) {
        // Only reads the saved value; it never starts an OAID query.
        return SpUtils.getStringValue(context, SP_KEY_OAID);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null subscriber id, as with no SIM, becomes "".
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MAC 地址：优先 wlan0 网卡，其次 WifiManager
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            // Only wlan0 is used; a null or empty hardware address ends the search and falls
            // through to WifiManager, as does any exception.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x on a signed byte prints its unsigned two digits, e.g. {0x02, (byte)
                    // 0xAB} gives 02:ab; Locale.US keeps ASCII digits.
                    sb.append(String.format(Locale.US, "%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // 无网卡信息时改用 WifiManager
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null manager, connection info or address gives "".
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 屏幕分辨率，格式 宽*高（像素）
     */
    public static String getDisplay(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // getRealMetrics includes the system bars, e.g. 1080*2340; the resource metrics
                // used without a WindowManager or after an error can report a smaller size.
                wm.getDefaultDisplay().getRealMetrics(dm);
            } else {
                dm = context.getResources().getDisplayMetrics();
            }
            return dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.widthPixels + "*" + dm.heightPixels;
        }
    }

    public static String getResolution(Context context) {
        return getDisplay(context);
    }

    /**
     * 网络类型：0 无网络，1 2G，2 3G，3 WiFi，4 4G，5 5G，6 其他
     */
    @SuppressLint("MissingPermission")
    public static String getNet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Checks run in order: no active connection → "0", WiFi → "3", any other non-mobile
            // type → "6", then the mobile subtype decides, e.g. LTE → "4"; unmatched subtypes give
            // "6" and any exception "0".
            if (info == null || !info.isConnected()) {
                return "0";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "3";
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "6";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "1";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "2";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5";
                default:
                    return "6";
            }
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 运营商代码（MCC+MNC，如 46000），无 SIM 卡时为空串
     */
    public static String getOper(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperator();
            // getSimOperator returns "" when no operator is known.
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 最近一次已知位置，格式 纬度,经度；无定位权限或无位置时为空串
     */
    @SuppressLint("MissingPermission")
    public static String getLocation(Context context) {
        // Either location permission is enough.
        if (!hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return "";
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return "";
            }
            Location best = null;
            // Among enabled providers the fix with the newest getTime wins; no fresh fix is
            // requested, so the value can be old.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            // Printed as latitude,longitude in Java's double text, e.g. 31.23,121.47.
            return best == null ? "" : best.getLatitude() + "," + best.getLongitude();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本机安装标识（首次读取时生成并保存）
     */
    public static String getUname(Context context) {
        String utma = SpUtils.getStringValue(context, SP_KEY_UTMA);
        if (TextUtils.isEmpty(utma)) {
            // A random UUID without dashes, 32 hex characters, saved so later calls return it
            // until app data is cleared.
            utma = UUID.randomUUID().toString().replace("-", "");
            SpUtils.setStringValue(context, SP_KEY_UTMA, utma);
        }
        return utma;
    }

    public static String getLanguage(Context context) {
        try {
            // Only the language code, e.g. "zh", without the country.
            Locale locale = context.getResources().getConfiguration().locale;
            return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
        } catch (Exception e) {
            return Locale.getDefault().getLanguage();
        }
    }

    /**
     * 机型
     */
    public static String getPhoneType() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 设备标识：由硬件构建信息计算的 MD5（同型号同系统版本的设备相同，不需要权限）
     */
    public static String getDevice() {
        // The "|" separators keep neighbouring fields apart, so "ab"+"c" and "a"+"bc" hash
        // differently.
        return EncoderUtil.encodeByMD5(Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|"
                + Build.BOARD + "|" + Build.HARDWARE + "|" + Build.FINGERPRINT);
    }

    @SuppressWarnings("deprecation")
    public static String getSerial() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /**
     * 系统属性 ro.serialno，读不到时为 Build.SERIAL
     */
    public static String getSerialNumber() {
        try {
            // SystemProperties is a hidden class, so get is called by reflection; an empty result
            // or any failure falls back to Build.SERIAL.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String serial = (String) get.invoke(null, "ro.serialno");
            if (!TextUtils.isEmpty(serial)) {
                return serial;
            }
        } catch (Exception e) {
            // 无法读取系统属性
        }
        return getSerial();
    }

    // ---------------- 设置 ----------------

    /**
     * 消息推送开关，默认开启
     */
    public static boolean getNoticeState(Context context) {
        String state = SpUtils.getStringValue(context, SP_KEY_NOTICE);
        // Anything other than exactly "false", including an unset value, counts as on.
        return !"false".equals(state);
    }

    public static void setNoticeState(Context context, boolean state) {
        SpUtils.setStringValue(context, SP_KEY_NOTICE, String.valueOf(state));
    }
}
