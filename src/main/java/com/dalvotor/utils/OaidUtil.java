/*
 * Lazily created singleton that fetches the anonymous device identifier once and keeps it in oaid,
 * so MdidSdkApplicationInit and MdidSdkInit share one context and one result. MdidSdkInit sets the
 * context and runs the query only when they are still unset. It logs the cached value, then posts
 * it to the callback through a main-looper Handler, so the callback runs on the main thread after
 * MdidSdkInit has returned. queryOaid has no provider and returns an empty string, so every
 * callback receives "".
 */
package com.dalvotor.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvotor.utils.callback.onOaidCallBack;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * OAID（移动安全联盟匿名设备标识）获取。
 * 本构建不带 OAID 提供方（设备厂商的 MSA 服务 SDK），因此结果为空串；回调总在主线程发出，
 * 调用方在回调里继续初始化并操作界面。
 */
public class OaidUtil {

    /**
     * volatile so that a thread passing the unlocked first check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile OaidUtil instance;

    /**
     * Bound to the main looper when the singleton is built, so posted callbacks run on the main
     * thread whichever thread calls MdidSdkInit.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context appContext;
    /** 最近一次获取的结果，未获取时为 null */
    private String oaid;

    private OaidUtil() {
    }

    public static OaidUtil getInstance() {
        if (instance == null) {
            synchronized (OaidUtil.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new OaidUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 在 Application 中调用：保存应用上下文并预先获取一次
     */
    public void MdidSdkApplicationInit(Application application) {
        appContext = application.getApplicationContext();
        oaid = queryOaid(appContext);
    }

    /**
     * 获取 OAID，结果在主线程通过 callBack 返回
     */
    public void MdidSdkInit(Context context, final onOaidCallBack callBack) {
        if (appContext == null) {
            // Falls back to the given context when it has no application context, so queryOaid
            // still has a context to read the package name from.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        // Only null means not fetched, so a cached empty string is reused and the query is not run
        // again.
        if (oaid == null) {
            oaid = queryOaid(appContext);
        }
        // Copied into a final local so the posted Runnable delivers this call's value.
        final String result = oaid;
        FLogger.d("oaid result: " + (result.length() == 0 ? "none" : result));
        // Without a callback the cache is still filled and the result logged.
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.OnResult(result);
            }
        });
    }

    /**
     * 向 OAID 提供方查询；本构建没有提供方，返回空串
     */
    private String queryOaid(Context context) {
        FLogger.d("no oaid provider for " + context.getPackageName());
        return "";
    }
}
