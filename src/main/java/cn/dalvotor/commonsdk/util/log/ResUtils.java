/*
 * Looks up resource ids by name in the app's own package. init must be called first, because
 * getInstance only returns the instance that init stored, and each lookup uses the context saved
 * there.
 */
package cn.dalvotor.commonsdk.util.log;

import android.content.Context;

/**
 * 按名称查找资源 id（SDK 以源码或 jar 形式接入时没有自己的 R）
 */
public class ResUtils {

    private static ResUtils instance;

    private final Context mContext;

    private ResUtils(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        // Keeps the application context when there is one; calling init again replaces the
        // instance.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance = new ResUtils(app);
    }

    /**
     * 未 init 时为 null
     */
    public static ResUtils getInstance() {
        return instance;
    }

    private int getResByName(String name, String type) {
        int id = mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
        // getIdentifier returns 0 for an unknown name; that 0 is still returned after logging, so
        // callers have to check for it.
        if (id == 0) {
            FLogger.e(FLogger.TAG, "找不到资源 " + type + "/" + name);
        }
        return id;
    }

    public int getLayoutResByName(String name) {
        return getResByName(name, "layout");
    }

    public int getIdResByName(String name) {
        return getResByName(name, "id");
    }
}
