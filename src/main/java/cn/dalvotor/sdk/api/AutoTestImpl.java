/*
 * Forwards SDK event messages by reflection to a static autoTestSendMsg(Context, String) on the
 * test module's class when that class can be loaded; otherwise it only logs them.
 */
package cn.dalvotor.sdk.api;

import android.app.Activity;
import android.content.Context;

import cn.dalvotor.sdk.util.Logger;

import java.lang.reflect.Method;

/**
 * 通过反射将SDK事件转发给可选的自动化测试模块, 模块不存在时只记录日志
 */
public class AutoTestImpl {

    /**
     * Passed as the Context argument; it stays null until setActivity is called.
     */
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static void AutoTestEvent(String msg) {
        Logger.d("sdk AutoTestEvent: " + msg);
        Class<?> aClass = null;
        try {
            aClass = Class.forName("cn.dalvotor.autotest.present.AutoTestCenter");
        } catch (Exception e) {
        }
        // Class not found means no test module is bundled, so the event was only logged.
        if (aClass == null) {
            return;
        }
        try {
            Method autoTestSendMsg = aClass.getMethod("autoTestSendMsg", Context.class, String.class);
            // Invoked with a null receiver because the target is static; a missing method or a
            // failure inside it is only logged.
            autoTestSendMsg.invoke(null, mActivity, msg);
        } catch (Exception e) {
            Logger.d("sdk autotest send failed: " + e);
        }
    }
}
