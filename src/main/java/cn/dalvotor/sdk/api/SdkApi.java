/*
 * Entry points a game calls on the platform SDK. init takes the game and channel setup and reports
 * through InitCallBack; login and re-login report through LoginCallBack. The other methods handle
 * payment, release, debug mode and the floating button.
 */
package cn.dalvotor.sdk.api;

import android.app.Activity;
import android.content.Context;

import cn.dalvotor.sdk.entry.DalvotorPayInfo;
import cn.dalvotor.sdk.entry.GowaninitInfo;

/**
 * 平台SDK对外接口
 */
public interface SdkApi {
    void init(Activity context, GowaninitInfo gowaninitInfo, InitCallBack initCallBack);

    void showloginView(Activity activity, LoginCallBack loginCallBack);

    void DoRelease(Context context);

    void showChargeView(Activity context, DalvotorPayInfo dalvotorPayInfo);

    void createFloatView(int[] ints);

    void setDebuggable(boolean debuggable);

    void controlFlowView(Activity context, boolean appear);

    void showReLogionView(Activity context, LoginCallBack loginCallBack);
}
