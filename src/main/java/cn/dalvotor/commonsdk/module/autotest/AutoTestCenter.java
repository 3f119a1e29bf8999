/*
 * Forwards event messages to an optional test module, found by class name through reflection, so
 * this SDK builds and runs without that module.
 */
package cn.dalvotor.commonsdk.module.autotest;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.dalvotor.commonsdk.util.log.FLogger;

import java.lang.reflect.Method;

/**
 * 通过反射将事件转发给可选的自动化测试模块
 */
public class AutoTestCenter {

    /**
     * Passed as the Context argument; it stays null until setActivity has been called.
     */
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        AutoTestCenter.mActivity = activity;
    }

    public static void AutoTestEvent(String msg) {
        FLogger.d("commonsdk AutoTestEvent："+msg);
        Class<?> aClass = null;
        try {
            aClass = Class.forName("cn.dalvotor.autotest.present.AutoTestCenter");
        } catch (Exception e) {
        }
        // When the test module is not on the classpath, the message is only logged and dropped.
        if (aClass == null) return;
        try {
            Method autoTestSendMsg = aClass.getMethod("autoTestSendMsg", Context.class,String.class);
            // The null receiver means autoTestSendMsg is called as a static method.
            autoTestSendMsg.invoke(null,mActivity,msg);
        } catch (Exception e) {
            Log.e("dalvotor", "commonsdk dont neet autotest");
        }
    }
}
