/*
 * Gives the game one entry point that forwards almost every call to a shared ISdkManager
 * implementation held in a static field. The implementation is produced lazily by
 * DexUtils.dexLoader, but only attachBaseContext, the two-argument initPluginInAppcation,
 * initNoPermissionCommonSdk and initCommonSdk go through getSdkManager to create it. Every other
 * forwarding method dereferences the static field directly, so one of those four must have run
 * first or the call throws NullPointerException. A few members do work locally instead of
 * forwarding: the MultiDex step in attachBaseContext, the version literal and the data popup in
 * showRequestDataView.
 */
package cn.dalvotor.commonsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import cn.dalvotor.commonsdk.api.CommonSdkCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkPermissionCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkRealNameCallBack;
import cn.dalvotor.commonsdk.api.DALVOTORCallback;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.CommonSdkInitInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkLoginInfo;
import cn.dalvotor.commonsdk.module.demo.datadisplay.CommonDataShowPopwindow;
import cn.dalvotor.commonsdk.module.dex.impl.DexUtils;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * 务必注意 在 sdk 初始化前 ，不要调用此类的任何方法 所有的方法，都在 调用 initCommonSdk()之后
 */
public class CommonSdkManger {

    /**
     * Shared by all instances and filled on the first getSdkManager call. The lifecycle, login,
     * charge and reporting methods read it without a null check.
     */
    private static ISdkManager sdkManagerImpl;
    private Context mContext;
    private Activity mActivity;

    /**
     * Lazy creation without synchronization: the first Context passed in is the one handed to
     * dexLoader, and later contexts are ignored once the field is non-null.
     */
    private ISdkManager getSdkManager(Context context) {
        if (sdkManagerImpl == null) {
            sdkManagerImpl = DexUtils.dexLoader(context);
        }
        return sdkManagerImpl;
    }

    @Deprecated
    public void initPluginInAppcation(Context context) {
        attachBaseContext(context);
    }

    /**
     * Runs the plugin's application-level init first, then installs MultiDex through reflection
     * only if that class can be loaded. The app therefore does not need a compile-time dependency
     * on the support MultiDex library.
     */
    public void attachBaseContext(Context context) {
        getSdkManager(context).initPluginInAppcation(context);
        Class multiDex = null;
        try {
            // A missing class raises ClassNotFoundException, which is swallowed here, so multiDex
            // stays null and the method returns below.
            multiDex = Class.forName("android.support.multidex.MultiDex");
        } catch (Exception e) {
        }
        // MultiDex is optional; skip installation when it is not on the classpath
        if (multiDex == null) {
            return;
        }
        try {
            // MultiDex.install is static, so invoke gets a null receiver. Any reflection or
            // install failure is only logged and does not stop startup.
            multiDex.getMethod("install", Context.class).invoke(null, context);
        } catch (Exception m) {
            Logger.d("dont need multidex");
        }
    }

    /**
     * One of the four entry points that create sdkManagerImpl, so it may be called before the
     * others.
     */
    public void initPluginInAppcation(Application mApp, Context mContext) {
        getSdkManager(mContext).initPluginInAppcation(mApp, mContext);
    }

    /**
     * 仅仅初始化广告部分，不需要权限
     *
     * @param mActivity
     * @param mInitInfo
     * @param mCallBack
     */
    public void initNoPermissionCommonSdk(Activity mActivity, CommonSdkInitInfo mInitInfo, CommonSdkCallBack mCallBack) {
        getSdkManager(mActivity).initNoPermissionCommonSdk(mActivity, mInitInfo, mCallBack);
    }

    /**
     * 初始化在自己应用中的入口 在 角色选择后 ，上报 作为参数传入，
     *
     * @param mActivity
     */
    public void initCommonSdk(Activity mActivity, CommonSdkInitInfo mInitInfo, CommonSdkCallBack mCallBack) {
        // Order matters. The no-permission part (which also creates sdkManagerImpl) runs first,
        // then the full init runs on the same implementation with the same callback. The callback
        // can therefore be reached from both stages.
        initNoPermissionCommonSdk(mActivity, mInitInfo, mCallBack);
        getSdkManager(mActivity).initCommonSdk(mActivity, mInitInfo, mCallBack);
    }

    private static CommonSdkManger instance;

    /**
     * Synchronized lazy singleton. The instance holds no state of its own that the forwarding
     * methods use, since they all read the static sdkManagerImpl.
     */
    public static synchronized CommonSdkManger getInstance() {
        if (instance == null) {
            instance = new CommonSdkManger();
        }
        return instance;
    }

    /**
     * 展示登陆页面 包括登录，游客登录，快速注册 页面都是这个 调用这个接口就是走 登录，游客登录，或者注册
     *
     * @param mainActivity
     */
    public void showLoginView(Activity mainActivity, CommonSdkLoginInfo commonSdkLoginInfo) {
        // Reads sdkManagerImpl directly, so an init method must already have created it. The two
        // version strings are only logged before the login view is forwarded.
        Log.i("commonsdk", "当前融合版本" + sdkManagerImpl.getCurrentCommonSdkVersionName());
        Log.i("commonsdk", "当前sdk版本" + sdkManagerImpl.getCurrentVersionName());
        sdkManagerImpl.showLoginView(mainActivity, commonSdkLoginInfo);
    }

    public void clearActivate(Activity activity) {
        sdkManagerImpl.clearActivate(activity);
    }


    /**
     * 展示充值页面
     */
    public void showChargeView(Activity mainActivity, CommonSdkChargeInfo commonSdkChargeInfo) {
        FLogger.d("commonSdkChargeInfo");
        // Calling toString here requires a non-null charge info, even before the implementation
        // sees it.
        FLogger.d("commonSdkChargeInfo:" + commonSdkChargeInfo.toString());
        sdkManagerImpl.showChargeView(mainActivity, commonSdkChargeInfo);
    }

    /**
     * 是否可以展示退出页面,是否退出游戏
     *
     * @return true退出游戏，false 展示退出页面 此方法在游戏中 不建议使用；
     */
    public boolean ShowExitView(Activity mainActivity) {
        // The boolean is returned unchanged from the implementation. Per the doc above, true means
        // the game should exit and false means an exit view is shown instead.
        return sdkManagerImpl.showExitView(mainActivity);
    }

    /**
     * 展示重新登陆页面 在登陆过程中用户离开游戏，然后重新返回到游戏时调用,,主要用于登陆过程，需要切换角色或者切换
     * 账号，在走完角色选择，后 ，再次登陆进行了切换角色，然后想要完成界面堆栈清除
     *
     * @param mainActivity
     */
    public void showReLogionView(Activity mainActivity, CommonSdkLoginInfo commonSdkLoginInfo) {
        sdkManagerImpl.showReLogionView(mainActivity, commonSdkLoginInfo);
    }


    /**
     * 管理悬浮按钮流程 ，在游戏过程中调用
     */
    public void controlFlowView(Activity mainActivity, boolean isShow) {
        sdkManagerImpl.controlFlowView(mainActivity, isShow);
    }

    /**
     * 最后调用 ，释放内存
     */
    public void onDestroy(Activity mainActivity) {
        sdkManagerImpl.onDestroy(mainActivity);
    }

    @Deprecated
    public void DoRelease(Activity mainActivity) {
        // Deprecated alias that behaves exactly like onDestroy.
        onDestroy(mainActivity);
    }

    /**
     * 在CP 角色选择上传，角色离线和注销上传
     */
    public void sendExtendData(Activity activity, CommonSdkExtendData commonSdkExtendData) {
        sdkManagerImpl.sendExtendData(activity, commonSdkExtendData);
    }

    /**
     * 角色创建调用
     *
     * @param activity
     * @param extendData
     */
    public void sendExtendDataRoleCreate(Activity activity, CommonSdkExtendData extendData) {
        sdkManagerImpl.sendExtendDataRoleCreate(activity, extendData);
    }

    /**
     * 角色升级调用
     *
     * @param activity
     * @param extendData
     */
    public void sendExtendDataRoleLevelUpdate(Activity activity, CommonSdkExtendData extendData) {
        sdkManagerImpl.sendExtendDataRoleLevelUpdate(activity, extendData);
    }

    /**
     * 角色信息调用
     *
     * @param activity
     * @param extendData
     */
    public void sendExtendDataRoleMsg(Activity activity, CommonSdkExtendData extendData) {
        sdkManagerImpl.sendExtendDataRoleMsg(activity, extendData);
    }

    /**
     * 角色信息调用
     *
     * @param activity
     * @param extendData
     */
    public void sendExtendDataRoleTask(Activity activity, CommonSdkExtendData extendData) {
        sdkManagerImpl.sendExtendDataRoleTask(activity, extendData);
    }

    /**
     * 角色信息调用
     *
     * @param activity
     * @param extendData
     */
    public void sendExtendDataRoleHonor(Activity activity, CommonSdkExtendData extendData) {
        sdkManagerImpl.sendExtendDataRoleHonor(activity, extendData);
    }

    /**
     * 在游戏开始前调用 ，可充当游戏入口，也可自己游戏启动开屏页面
     */
    public void openImmersive() {
        Logger.d("openImmersive");
        sdkManagerImpl.openImmersive();
    }


    // 需了解谷歌权限兼容低版本方案
    @Deprecated
    public void dalvotorApiApplyforPermission(Activity activity, String[] perArray, CommonSdkPermissionCallBack permissionCallBack) {
        // Forwards to applyForPermission on the implementation. The public name differs from the
        // interface method it reaches.
        sdkManagerImpl.applyForPermission(activity, perArray, permissionCallBack);
    }


    /**
     * 分享
     **/
    public void share(String title, String desc) {
        Logger.d("share");
        sdkManagerImpl.share(title, desc);
    }

    /**
     * 展示广告页
     **/
    public void startAdvert(Activity activity) {
        sdkManagerImpl.startAdvert(activity);
    }

    public void updateApk(Context context, boolean isZipan, Handler handler) {
        sdkManagerImpl.updateApk(context, isZipan, handler);

    }

    /**
     * 移除接口
     */
    @Deprecated
    public void logOut(Activity activity) {
        sdkManagerImpl.logOut(activity);
    }

    ////////////////////// 游戏原生方法接口
    public void onStop(Activity activity) {
        sdkManagerImpl.onStop(activity);

    }

    public void onWindowFocusChanged() {
        sdkManagerImpl.onWindowFocusChanged();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkManagerImpl.onActivityResult(requestCode, resultCode, data);
    }

    private void onPause(Activity activity) {
        sdkManagerImpl.onPause(activity);
    }

    private void onResume(Activity activity) {
        sdkManagerImpl.onResume(activity);
    }

    public void onRestart(Activity activity) {
        sdkManagerImpl.onRestart(activity);
    }

    public void onStart(Activity activity) {
        sdkManagerImpl.onStart(activity);
    }

    public void onNewIntent(Intent intent) {
        sdkManagerImpl.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdkManagerImpl.onConfigurationChanged(newConfig);
    }

    public String getOrderId() {
        return sdkManagerImpl.getOrderId();
    }

    public int getPlatformChanleId(Context context) {
        return sdkManagerImpl.getPlatformChanleId(context);
    }

    /**
     * 获取 渠道名称
     */
    public String getPlatformChannelName() {
        return sdkManagerImpl.getPlatformChannelName();
    }

    /**
     * 获取 KKK渠道号
     */
    public String getChanleId(Context context) {
        // The public name says getChanleId but it forwards to getKKKChanleId. It is distinct from
        // getPlatformChanleId, which returns an int.
        return sdkManagerImpl.getKKKChanleId(context);
    }

    public String getCurrentVersionName() {
        return sdkManagerImpl.getCurrentVersionName();
    }

    public String getCurrentCommonSdkVersionName() {
        return sdkManagerImpl.getCurrentCommonSdkVersionName();
    }



    public String getCurrentUserId(Activity activity) {
        return sdkManagerImpl.getCurrentUserId(activity);
    }

    public String getCommonSDKVersion() {
        // Returns a literal without touching sdkManagerImpl, so it works before init. It must be
        // kept equal to the literal in CommonSdkMangerImpl.getCurrentCommonSdkVersionName.
        return "2.2.3";
    }

    public void initGamesApi(Application application) {
        sdkManagerImpl.initGamesApi(application);
    }

    /**
     * 渠道内部调用
     *
     * @return
     */
    public boolean hasExitView(Context context) {
        return sdkManagerImpl.hasExitView(context);
    }

    /**
     * 在 用户ID创建的时候调用 ， userid为空时不上报 否则 起不到作用效果
     *
     * @param userId
     */
    public void sysUserId(String userId) {
        sdkManagerImpl.sysUserId(userId);
    }

    public void postGiftCode(String code) {
        sdkManagerImpl.postGiftCode(code);
    }

    public void showReLoginBefore(Activity mainActivity) {
        sdkManagerImpl.showReLoginBefore(mainActivity);
    }

    public void openGmPage(Context context, String url) {
        sdkManagerImpl.openGmPage(context, url);
    }

    public int getUserAge() {
        return sdkManagerImpl.getUserAge();
    }

    public void getVipGrade(DALVOTORCallback callback) {
        sdkManagerImpl.getVipGrade(callback);
    }

    public void showRealNameActivity(Activity activity, CommonSdkRealNameCallBack callBack) {
        sdkManagerImpl.showRealNameActivity(activity, callBack);
    }

    public boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        return sdkManagerImpl.shouldShowRequestPermissionRationaleCompat(activity, permission);
    }

    public void goToSetting(Activity activity) {
        sdkManagerImpl.goToSetting(activity);
    }


    /**
     * 环境切换
     * @param activity ;
     * */
    public void go2SwitchEnvironment(Activity activity) {
        sdkManagerImpl.go2SwitchEnvironment(activity);

    }

    /**
     * 显示SDK 上报数据
     *
     * @param activity
     * @param view
     */
    public void showRequestDataView(Activity activity, View view) {
        // Does not use sdkManagerImpl. Each call builds a new CommonDataShowPopwindow for the
        // activity and shows it anchored to the given view.
        new CommonDataShowPopwindow(activity).showPopupWindow(view);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must be called from the host Activity's own onRequestPermissionsResult so that requests
        // made through applyForPermission get their results.
        sdkManagerImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
