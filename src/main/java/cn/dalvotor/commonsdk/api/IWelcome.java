/*
 * Splash-screen hook for channels that answers through DALVOTORCallback's success or failure
 * method.
 */
package cn.dalvotor.commonsdk.api;

import android.app.Activity;

/**
 * 渠道需要在闪屏页处理时实现此接口
 */
public interface IWelcome {

    void initWelcomeActivity(Activity activity, DALVOTORCallback callback);
}
