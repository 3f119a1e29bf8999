/*
 * Keeps small SDK values in one private SharedPreferences file and in one text file on external
 * storage. Every preference accessor gets its Context through getSp, which falls back to the
 * context saved by setContext. A null context therefore only works after setContext has been
 * called with a non-null one. The file helpers take their path from getInFile and read the whole
 * file as trimmed UTF-8, overwrite it completely, or delete it. They log failures instead of
 * throwing.
 */
package cn.dalvotor.commonsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * SDK 本地存储：SharedPreferences 中的键值（commonsdk、平台 SDK 与壳工程共用一个文件），
 * 以及外部存储上的共享文件（同一设备上各游戏包共用的激活记录，卸载重装后仍在）。
 */
public class SpUtils {

    private static final String SP_NAME = "dalvotor_sdk_sp";
    private static final String IN_FILE_DIR = "dalvotor";
    private static final String IN_FILE_NAME = "dalvotor_active.json";

    /**
     * getSp uses this when a caller passes null; it stays null until setContext receives a
     * non-null context, so that call must come first.
     */
    private static Context sContext;

    /**
     * 保存应用上下文，调用方传入的 context 为空时使用
     */
    public static void setContext(Context context) {
        if (context != null) {
            // Prefers the application context, so the static field does not keep an Activity; if
            // getApplicationContext returns null, the given context is stored.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static SharedPreferences getSp(Context context) {
        Context ctx = context != null ? context : sContext;
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未保存时返回空串
     */
    public static String getStringValue(Context context, String key) {
        String value = getSp(context).getString(key, "");
        // The default covers a missing key; this check also guarantees callers never get null
        // back.
        return value == null ? "" : value;
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply makes the value visible to reads through this SharedPreferences at once and writes
        // it to disk in the background.
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * 未保存时返回 0
     */
    public static int getIntValue(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * 未保存时返回 false
     */
    public static boolean getBooleanValue(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    private static File getInFile() {
        // The path is <external storage root>/dalvotor/dalvotor_active.json, the same for every
        // app that uses this code.
        return new File(new File(Environment.getExternalStorageDirectory(), IN_FILE_DIR), IN_FILE_NAME);
    }

    /**
     * 读取外部存储上的共享文件内容，文件不存在或读取失败时返回空串
     */
    public static String getInFileValue() {
        File file = getInFile();
        // A missing path or a directory gives an empty string, the same result as a read error.
        if (!file.isFile()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Decoded as UTF-8 to match saveInFileValue, then stripped of surrounding whitespace.
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            FLogger.Ex(e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * 写入外部存储上的共享文件（整体覆盖）
     */
    public static void saveInFileValue(String value, Context context) {
        // Also stores the context for later null-context preference calls; the file write itself
        // does not use it.
        setContext(context);
        File file = getInFile();
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            // Creates the dalvotor directory on the first write; if it cannot be created, the
            // write is skipped after logging.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                FLogger.e(FLogger.TAG, "创建目录失败:" + dir);
                return;
            }
            // append=false truncates the file, so it holds only the latest value; a null value
            // leaves it empty.
            out = new FileOutputStream(file, false);
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            FLogger.Ex(e);
        } finally {
            close(out);
        }
    }

    /**
     * 删除外部存储上的共享文件
     */
    public static void CleanFile() {
        File file = getInFile();
        // A file that does not exist counts as removed; only a failed delete of an existing file
        // is logged.
        if (file.exists() && !file.delete()) {
            FLogger.e(FLogger.TAG, "删除文件失败:" + file);
        }
    }

    /**
     * Close errors are swallowed so they cannot replace the result or exception of the read or
     * write.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
