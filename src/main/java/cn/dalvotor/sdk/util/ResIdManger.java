/*
 * Resolves resource names to ids at run time through Resources.getIdentifier.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;

/**
 * 按类型和名称查找应用包中的资源 id，找不到时为 0。注意参数顺序是类型在前（与 GetResouesId 相反）。
 */
public class ResIdManger {

    public static int getResId(Context context, String type, String name) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // A missing resource gives 0, which is still returned; SoundManager.play, for one, treats
        // 0 as missing.
        if (id == 0) {
            Logger.d("ResIdManger", "resource not found: " + type + "/" + name);
        }
        return id;
    }
}
