// Stand-in for the Toutiao (bytedance) ad report SDK (com.bytedance.applog.AppLog): records what it
// is given in EVENTS (GameReportHelper's events go there too); nothing is sent.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    /** "event arg arg…" per call, in order, e.g. "init appId=… channel=…", "onEventRegister dalvotor true". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig config) {
        record("init " + config);
    }

    static void record(String event) {
        if (enableLog) {
            Log.d("AppLog", event);
        }
        EVENTS.add(event);
    }
}
