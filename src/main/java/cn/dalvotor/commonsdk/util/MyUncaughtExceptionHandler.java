/*
 * Installs itself as the process-wide default handler, logs the crashing thread's name and stack
 * under dalvotor_crash, then hands the exception to the handler that was installed before it.
 */
package cn.dalvotor.commonsdk.util;

import android.content.Context;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * 未捕获异常处理：记录崩溃日志后交给系统原有的处理器
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static MyUncaughtExceptionHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private MyUncaughtExceptionHandler() {
    }

    public static synchronized MyUncaughtExceptionHandler getInstance() {
        if (instance == null) {
            instance = new MyUncaughtExceptionHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed keeps mDefaultHandler from pointing at this instance,
        // which would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String where = mContext == null ? "" : mContext.getPackageName() + " ";
        FLogger.e("dalvotor_crash", where + "线程 " + thread.getName() + " 崩溃");
        FLogger.Ex("dalvotor_crash", ex);
        // With no earlier handler the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
