/*
 * Declares what a game can call on the fused SDK, grouped into initialization, views, role data
 * reports, other features, lifecycle forwarding, queries and permissions. Several methods share
 * signatures with the optional channel interfaces in the api package, such as the lifecycle calls
 * with ActivityCycle and the permission result with IPermission. Most calls return nothing, and
 * CommonSdkCallBack, which initialization receives, declares result methods for init, login,
 * charge and exit.
 */
package cn.dalvotor.commonsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import cn.dalvotor.commonsdk.api.CommonSdkCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkPermissionCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkRealNameCallBack;
import cn.dalvotor.commonsdk.api.DALVOTORCallback;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.CommonSdkInitInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkLoginInfo;

/**
 * 融合SDK 对外接口，由 DexUtils 加载出实现类（CommonSdkMangerImpl），CommonSdkManger 把游戏的调用转到这里
 */
public interface ISdkManager {

    // 初始化

    void initNoPermissionCommonSdk(Activity mActivity, CommonSdkInitInfo mInitInfo, CommonSdkCallBack mCallBack);

    /**
     * Takes the same parameters as initNoPermissionCommonSdk, mirroring CommonInterface's split
     * between initNoPermission and init.
     */
    void initCommonSdk(Activity mActivity, CommonSdkInitInfo mInitInfo, CommonSdkCallBack mCallBack);

    void initPluginInAppcation(Context context);

    /**
     * Matches IApplication.initPluginInAppcation; the overload above takes only a Context.
     */
    void initPluginInAppcation(Application mApp, Context mContext);

    void initGamesApi(Application mContext);

    /**
     * Same signature as IWelcome.initWelcomeActivity.
     */
    void initWelcomeActivity(Activity activity, DALVOTORCallback callback);

    // 界面

    void clearActivate(Activity activity);

    void showLoginView(Activity mainActivity, CommonSdkLoginInfo commonSdkLoginInfo);

    void showChargeView(Activity mainActivity, CommonSdkChargeInfo commonSdkChargeInfo);

    /**
     * Returns a flag, as CommonInterface.showExitView does, where true means the channel has its
     * own exit screen.
     */
    boolean showExitView(Activity mainActivity);

    void showReLogionView(Activity mainActivity, CommonSdkLoginInfo commonSdkLoginInfo);

    /**
     * CommonSdkExampleActivity calls this with true in onResume and false in onPause.
     */
    void controlFlowView(Activity mainActivity, boolean isShow);

    void onDestroy(Activity mainActivity);

    void showReLoginBefore(Activity mainActivity);

    void showRealNameActivity(Activity activity, CommonSdkRealNameCallBack callBack);

    void openGmPage(Context context, String url);

    void go2SwitchEnvironment(Activity activity);

    void logOut(Activity activity);

    // 角色数据

    void sendExtendData(Activity mainActivity, CommonSdkExtendData commonSdkExtendData);

    /**
     * Create and level-update match IRoleDataAnaly; the three after them match the role message,
     * task and honor methods of YYBRoleDataAnaly.
     */
    void sendExtendDataRoleCreate(Activity activity, CommonSdkExtendData extendData);

    void sendExtendDataRoleLevelUpdate(Activity activity, CommonSdkExtendData extendData);

    void sendExtendDataRoleMsg(Activity activity, CommonSdkExtendData extendData);

    void sendExtendDataRoleTask(Activity activity, CommonSdkExtendData extendData);

    void sendExtendDataRoleHonor(Activity activity, CommonSdkExtendData extendData);

    // 其他

    void updateApk(Context activity, boolean isZipan, Handler handler);

    /**
     * openImmersive and share also appear in YYBRoleDataAnaly with the same parameter types.
     */
    void openImmersive();

    void share(String title, String desc);

    void startAdvert(Activity activity);

    void sysUserId(String userId);

    void postGiftCode(String code);

    void getVipGrade(DALVOTORCallback callback);

    // 生命周期

    void onStop(Activity activity);

    void onWindowFocusChanged();

    /**
     * Unlike ActivityCycle.onActivityResult, this takes no Activity, only the request and result
     * data.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    // 查询

    String getOrderId();

    int getPlatformChanleId(Context context);

    String getKKKChanleId(Context context);

    String getPlatformChannelName();

    String getCurrentVersionName();

    String getCurrentCommonSdkVersionName();

    String getCurrentUserId(Activity activity);

    boolean hasExitView(Context context);

    int getUserAge();

    // 权限

    void applyForPermission(Activity activity, String[] perArray, CommonSdkPermissionCallBack permissionCallBack);

    boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission);

    void goToSetting(Activity activity);

    /**
     * Same signature as IPermission.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
