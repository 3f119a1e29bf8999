/*
 * Resolves resource ids by name in the package of the context saved by init; before init every
 * lookup logs and returns 0.
 */
package cn.dalvotor.commonsdk.util;

import android.content.Context;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * 按名称查找资源 id，使用 init 保存的上下文
 */
public class FindResHelper {

    private static Context sContext;

    public static void init(Context context) {
        // Falls back to the given context when it has no application context yet.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static int find(String name, String type) {
        if (sContext == null) {
            FLogger.e(FLogger.TAG, "FindResHelper 未初始化, 无法查找 " + type + "/" + name);
            return 0;
        }
        // getIdentifier also returns 0 for an unknown name.
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int RId(String name) {
        return find(name, "id");
    }

    public static int RLayout(String name) {
        return find(name, "layout");
    }
}
