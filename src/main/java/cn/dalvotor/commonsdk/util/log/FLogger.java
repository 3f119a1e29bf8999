/*
 * Thin wrapper over android.util.Log: every method passes its message through String.valueOf, so
 * null prints as null, and the one-argument d and Ex forms use the shared TAG.
 */
package cn.dalvotor.commonsdk.util.log;

import android.util.Log;

/**
 * SDK 日志输出，所有模块共用（commonsdk、平台 SDK 与壳工程）。
 * d(Object) 接受任意对象，按 toString 输出；传入异常时输出堆栈。
 */
public class FLogger {

    public static final String TAG = "dalvotor";

    public static void d(Object msg) {
        // Throwables go to Ex, so they are logged at error level with their stack trace instead of
        // as a debug line.
        if (msg instanceof Throwable) {
            Ex(TAG, (Throwable) msg);
            return;
        }
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /**
     * 输出异常及其堆栈
     */
    public static void Ex(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void Ex(Throwable e) {
        Ex(TAG, e);
    }
}
