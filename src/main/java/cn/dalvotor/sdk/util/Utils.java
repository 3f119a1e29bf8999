/*
 * Static helpers for package and manifest lookups, installing APKs bundled in assets, building
 * drawables from bitmaps, and regex checks on account and identity input, plus a random account
 * generator. Package lookups catch exceptions and fall back to "", null or 0 instead of throwing.
 * The generator's output passes both the register-name and the password checks.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import cn.dalvotor.sdk.api.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * 平台SDK通用工具: 包信息、安装、图片和输入校验
 */
public class Utils {
    /**
     * Login names allow any 5 to 20 letters or digits; the register pattern adds lookaheads
     * requiring at least one letter and one digit, so "abcde" passes login but fails register.
     */
    private static final Pattern USERNAME_LOGIN = Pattern.compile("^[A-Za-z0-9]{5,20}$");
    private static final Pattern USERNAME_REGISTER = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{5,20}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    /**
     * Six-digit region starting 1-9, birth year 18xx to 20xx, month 01-12, day 01-31, three
     * digits, then a digit or X/x; the check digit itself is verified in idNumberValidation.
     */
    private static final Pattern ID_NUMBER = Pattern.compile("^[1-9][0-9]{5}(18|19|20)[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])[0-9]{3}[0-9Xx]$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * One weight per each of the first 17 digits; the weighted sum mod 11 indexes ID_CHECK_CODES,
     * so remainder 2 requires X.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * LETTERS lacks l and o and DIGITS lacks 0 and 1, so generated strings never contain them.
     */
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz";
    private static final String DIGITS = "23456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * 实际的渠道(来源)id: 包体配置的渠道号, 没有时用游戏初始化时传入的 fromId
     */
    public static String getRealFromId(Context context) {
        // The package config wins; ApiClient.fromId is used only when that is empty, and null
        // becomes "".
        String id = PhoneInfoUtil.getConfigFromId(context);
        if (TextUtils.isEmpty(id)) {
            id = ApiClient.fromId;
        }
        return id == null ? "" : id;
    }

    /**
     * 清单中的 meta-data, 没有时返回 ""
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // Non-string values are turned into text, e.g. an integer 5 becomes "5"; any lookup
            // failure is logged and yields "".
            if (bundle != null && bundle.get(key) != null) {
                return String.valueOf(bundle.get(key));
            }
        } catch (Exception e) {
            Logger.d("read meta-data " + key + " failed: " + e);
        }
        return "";
    }

    public static String getGameVersion(Context context) {
        String[] nameCode = getNameCode(context, context.getPackageName());
        return nameCode == null ? "" : nameCode[0];
    }

    public static String getGameName(Context context) {
        try {
            CharSequence label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 应用的 {versionName, versionCode}, 未安装时返回 null
     */
    public static String[] getNameCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionCode is returned as a string; AppCode parses it back, giving 0 for a missing
            // package or a failed parse.
            return new String[]{info.versionName == null ? "" : info.versionName, String.valueOf(info.versionCode)};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 应用的 versionCode, 未安装时返回 0
     */
    public static int AppCode(Context context, String packageName) {
        String[] nameCode = getNameCode(context, packageName);
        if (nameCode == null) {
            return 0;
        }
        try {
            return Integer.parseInt(nameCode[1]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 把 assets 中的安装包复制到缓存目录后安装
     */
    public static void installPackageByAssertFile(Context context, String assetName) {
        // Copies the asset into the cache dir under the same name, overwriting any earlier copy.
        File apk = new File(context.getCacheDir(), assetName);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Logger.d("copy asset apk " + assetName + " failed: " + e);
            ToastUitl.ToastMessage(context, "安装包不存在, 无法安装");
            // A failed copy shows a toast and returns without installing; the finally block still
            // closes both streams.
            return;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after both streams are closed, so the copied file is complete when
        // installation starts.
        installPackage(context, apk);
    }

    public static void installPackage(Context context, File file) {
        try {
            // Errors thrown by FileUtil.installPackage are caught here and reported with a toast.
            FileUtil.installPackage(context, file);
        } catch (Exception e) {
            Logger.d("install " + file + " failed: " + e);
            ToastUitl.ToastMessage(context, "安装失败");
        }
    }

    /**
     * 普通和按下两种状态的图片
     */
    public static Drawable getStateListDrawable(Context context, Bitmap normal, Bitmap pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added before the empty state set because StateListDrawable picks
        // the first matching entry and the empty set matches every state; a null bitmap leaves its
        // state out.
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), pressed));
        }
        if (normal != null) {
            drawable.addState(new int[]{}, new BitmapDrawable(context.getResources(), normal));
        }
        return drawable;
    }

    /**
     * 读取本地图片, 文件不存在或无法解码时返回 null
     */
    public static Bitmap decodeBitmapFromSDCard(Context context, File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        try {
            // Catching Throwable means an OutOfMemoryError on a large image also yields null;
            // decodeFile itself returns null for data it cannot decode.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Throwable e) {
            Logger.d("decode " + file + " failed: " + e);
            return null;
        }
    }

    /**
     * 登录用户名: 5-20位字母或数字
     */
    public static boolean usernameValidationForLogin(String username) {
        return username != null && USERNAME_LOGIN.matcher(username).matches();
    }

    /**
     * 注册用户名: 5-20位字母与数字组合
     */
    public static boolean usernameValidationForRegister(String username) {
        return username != null && USERNAME_REGISTER.matcher(username).matches();
    }

    /**
     * 密码: 6-20位字母或数字
     */
    public static boolean passwordValidation(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * 手机号: 11位大陆手机号
     */
    public static boolean phoneValidation(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 身份证号: 18位, 出生日期和校验位正确
     */
    public static boolean idNumberValidation(String idNumber) {
        if (idNumber == null || !ID_NUMBER.matcher(idNumber).matches()) {
            return false;
        }
        // Each digit's value is multiplied by its weight; sum % 11 = 0 requires a final '1', 1
        // requires '0', and a lower-case x is upper-cased before comparing.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    public static boolean emailValidation(String email) {
        // Local part of letters, digits and ._%+-, then a domain of dot-separated labels ending in
        // a label of at least two letters.
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 随机用户名或密码: 字母开头, 字母与数字组合, 共8位
     */
    public static String getRandomUserNameOrPassword() {
        StringBuilder builder = new StringBuilder();
        // The first character is always a letter; positions 1 to 7 alternate digit, letter, ending
        // in a digit, giving e.g. a3k7m2p9 with four letters and four digits.
        builder.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        for (int i = 1; i < 8; i++) {
            String pool = (i % 2 == 0) ? LETTERS : DIGITS;
            builder.append(pool.charAt(random.nextInt(pool.length())));
        }
        return builder.toString();
    }
}
