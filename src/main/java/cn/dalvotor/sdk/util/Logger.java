/*
 * Writes debug messages to logcat only while the public DEBUG flag is true.
 */
package cn.dalvotor.sdk.util;

import android.util.Log;

/**
 * 调试日志，只有 DEBUG 打开时才输出（由初始化时的调试配置决定）。
 */
public class Logger {

    public static boolean DEBUG = false;

    private static final String TAG = "dalvotor";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
