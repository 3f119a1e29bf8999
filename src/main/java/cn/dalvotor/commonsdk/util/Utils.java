/*
 * Independent helpers used around the SDK: the current process name, random values from one shared
 * SecureRandom, decryption of server responses, emulator and root heuristics, and 18-digit
 * resident ID number validation. decodeResult builds its key through getEvenStr. Several methods
 * catch exceptions and fall back to a default result or the input, logging through FLogger where
 * they do.
 */
package cn.dalvotor.commonsdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.List;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * commonsdk 通用工具
 */
public class Utils {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String RAND_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** 身份证校验码加权因子 */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和对 11 取余后对应的校验码 */
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 当前进程名
     */
    public static String getProcessName(Context context) {
        // Tries three sources in turn: the ActivityManager list of running processes,
        // Application.getProcessName on API 28 and later, then /proc/<pid>/cmdline. If all of them
        // fail, the package name is returned.
        int pid = Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null service or a null process list skips straight to the next source.
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid && !TextUtils.isEmpty(info.processName)) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            FLogger.Ex(e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            // cmdline holds NUL-separated arguments, and the name is the bytes before the first
            // NUL, within at most 256 bytes; if read returns -1, end stays 0 and this source is
            // skipped.
            while (end < len && buf[end] != 0) {
                end++;
            }
            if (end > 0) {
                return new String(buf, 0, end).trim();
            }
        } catch (Exception e) {
            // 读不到 cmdline 时按主进程处理
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * 6 位随机数
     */
    public static int ranNumber() {
        // nextInt(900000) gives 0..899999, so the result is always 100000..999999, exactly six
        // digits.
        return 100000 + RANDOM.nextInt(900000);
    }

    /**
     * 10 位随机字母数字串
     */
    public static String randStr() {
        StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            // Each of the 10 characters is drawn uniformly from the 62 letters and digits.
            sb.append(RAND_CHARS.charAt(RANDOM.nextInt(RAND_CHARS.length())));
        }
        return sb.toString();
    }

    public static String getEvenStr(String str) {
        return StrUtil.getEvenStr(str);
    }

    /**
     * 解密服务端返回的 data：形如 {"d":密文,"ts":时间戳}，密钥 getEvenStr(md5(ts)+md5(ts))。
     * data 不是这种加密结构（空、普通 JSON 或文本）时原样返回。
     */
    public static String decodeResult(String data) {
        if (TextUtils.isEmpty(data)) {
            // Null or empty input yields an empty string, not the input itself.
            return "";
        }
        try {
            JSONObject jobj = new JSONObject(data);
            // Only an object with both d and ts is treated as encrypted; any other JSON object
            // passes through unchanged.
            if (!jobj.has("d") || !jobj.has("ts")) {
                return data;
            }
            String md5Ts = EncoderUtil.encodeByMD5(jobj.getString("ts"));
            return Encryption.decrypt(jobj.getString("d"), getEvenStr(md5Ts + md5Ts));
        } catch (JSONException e) {
            // Text that is not a JSON object makes the constructor throw and is returned as is;
            // other exception types propagate to the caller.
            return data;
        }
    }

    /**
     * 模拟器检测：构建信息中的模拟器特征，或运营商名为 Android
     */
    public static boolean isEmulator(Context context) {
        // String.valueOf turns a null Build field into the text null, so the string checks below
        // cannot throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        // A single match among these emulator build values is enough; the telephony check runs
        // only when none match.
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || "google_sdk".equals(product) || "sdk".equals(product) || product.startsWith("sdk_gphone")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")) {
            return true;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName())) {
                return true;
            }
        } catch (Exception e) {
            // A failure here is logged and treated as not an emulator.
            FLogger.Ex(e);
        }
        return false;
    }

    /**
     * root 检测：测试签名的系统，或常见位置存在 su
     */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            // Only existence is checked, not whether the file can be run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 居民身份证号校验（18 位）：前 17 位数字、地区码首位非 0、出生日期有效且不晚于今天、末位校验码正确（X 不区分大小写）。
     */
    public static boolean idNumberValidation(String idNumber) {
        if (idNumber == null) {
            return false;
        }
        // Trimming and upper-casing let surrounding spaces and a lowercase x check code pass.
        String id = idNumber.trim().toUpperCase();
        // Requires exactly 18 characters: a nonzero digit, 16 more digits, then a digit or X, so
        // the parseInt calls below cannot fail.
        if (!id.matches("[1-9]\\d{16}[0-9X]")) {
            return false;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar birth = Calendar.getInstance();
        // Non-lenient mode rejects impossible dates such as month 13 or February 30 instead of
        // rolling them into the next month.
        birth.setLenient(false);
        birth.clear();
        try {
            birth.set(year, month - 1, day);
            // Forces the fields to be computed, which is when the non-lenient check throws; set
            // alone does not validate.
            birth.getTimeInMillis();
        } catch (Exception e) {
            return false;
        }
        // Also rejects years before 1900 and birth dates later than the current moment.
        if (year < 1900 || birth.after(Calendar.getInstance())) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: a weighted sum of 124 gives 124 % 11 = 3, so the last character must be '9'.
        return ID_CHECK_CODES[sum % 11] == id.charAt(17);
    }
}
