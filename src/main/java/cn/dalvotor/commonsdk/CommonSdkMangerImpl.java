/*
 * Implements ISdkManager by handing nearly every call to one CommonSdkImpl created with the
 * instance, adding logging, small checks and a few locally handled features. The first
 * initCommonSdk stores an Activity in mContext and mActivity. initGamesApi later overwrites
 * mContext with the Application. Those two fields are what onActivityResult, onNewIntent,
 * onConfigurationChanged and getUserAge rely on, so those calls need the matching init to have
 * run. Locally handled work includes moving the charge callback payload before charging,
 * validating extend data, resolving the current user id and launching the GM page activity.
 */
package cn.dalvotor.commonsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.commonsdk.api.CommonSdkCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkPermissionCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkRealNameCallBack;
import cn.dalvotor.commonsdk.api.DALVOTORCallback;
import cn.dalvotor.commonsdk.api.IChannelInterface;
import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.CommonSdkInitInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkLoginInfo;
import cn.dalvotor.commonsdk.module.gm.impl.GmPageActivity;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import cn.dalvotor.commonsdk.util.ToastUtil;

/**
 * 务必注意 在 sdk 初始化前 ，不要调用此类的任何方法 所有的方法，都在 调用 initCommonSdk()之后
 * 游戏不可以直接调用 会有外部 通过 同名反射 调用到此类
 */
public class CommonSdkMangerImpl implements ISdkManager {

    /**
     * Null until initCommonSdk or initGamesApi runs. It is passed to PhoneInfoUtil to read the
     * platform channel id.
     */
    private Context mContext; // 上下文
    /**
     * Created eagerly and never reassigned here, so every delegating method shares this one
     * CommonSdkImpl.
     */
    private CommonSdkImpl mImpl = new CommonSdkImpl();
    /**
     * Set only by the first initCommonSdk. It is the Activity handed to mImpl for activity results
     * and new intents, whatever Activity actually received them.
     */
    private Activity mActivity;

    /**
     * 此接口在融合 执行后执行 ，此接口只执行了广告部分的初始化
     */
    @Override
    public void initNoPermissionCommonSdk(Activity mActivity, CommonSdkInitInfo mInitInfo, CommonSdkCallBack mCallBack) {
        mImpl.initNoPermission(mActivity, mInitInfo, mCallBack);
    }

    /**
     * 初始化在自己应用中的入口 在 角色选择后 ，上报 作为参数传入，
     *
     * @param mActivity
     */
    @Override
    public void initCommonSdk(final Activity mActivity, final CommonSdkInitInfo mInitInfo, CommonSdkCallBack mCallBack) {
        // Both fields are filled only while still null. After the first init, a later
        // initCommonSdk with a different Activity still leaves the first one stored.
        if (mContext == null) {
            mContext = mActivity;
        }
        if (this.mActivity == null) {
            this.mActivity = mActivity;
        }
        if (mImpl == null) {
            Logger.d("mImpl == null");
        }
        mImpl.init(mActivity, mInitInfo, mCallBack, null);
    }

    private static CommonSdkMangerImpl instance;

    /**
     * Synchronized lazy singleton for this class, separate from the CommonSdkManger singleton that
     * forwards to an ISdkManager.
     */
    public static synchronized CommonSdkMangerImpl getInstance() {
        if (instance == null) {
            instance = new CommonSdkMangerImpl();
        }
        return instance;
    }

    @Override
    public void clearActivate(Activity activity) {
        mImpl.clearActivate(activity);
    }

    @Override
    public void showLoginView(Activity mainActivity, CommonSdkLoginInfo commonSdkLoginInfo) {
        Log.i("commonsdk", "showLoginView");
        mImpl.login(mainActivity, commonSdkLoginInfo);
    }

    @Override
    public void showChargeView(Activity mainActivity, CommonSdkChargeInfo commonSdkChargeInfo) {
        System.out.println("进行充值");
        ToastUtil.toastInfo(mainActivity, "进行充值！");

        if (commonSdkChargeInfo.getDes() != null) {
            System.out.println(commonSdkChargeInfo.getDes());
        }
        if (commonSdkChargeInfo.getProductId() != null) {
            System.out.println(commonSdkChargeInfo.getProductId());
        }

        // Copies the caller's callBackInfo into callBackInfoCP, then blanks callBackInfo before
        // charging. mImpl.charge therefore sees an empty callBackInfo and the original text only
        // under the CP field.
        commonSdkChargeInfo.setCallBackInfoCP(new String(commonSdkChargeInfo.getCallBackInfo()));
        commonSdkChargeInfo.setCallBackInfo("");
        mImpl.charge(mainActivity, commonSdkChargeInfo);
    }

    private boolean checkCode(Activity mainActivity, CommonSdkChargeInfo commonSdkChargeInfo) {

        if (commonSdkChargeInfo.getAmount() < 0) {
            return false;
        }

        if (getPlatformChanleId(mainActivity) == 11) {
            if (!checkXiaoMi(commonSdkChargeInfo)) {
                return false;
            }
        }

        if (TextUtils.isEmpty(commonSdkChargeInfo.getCallbackURL()) || TextUtils.isEmpty(commonSdkChargeInfo.getRoleId())
                || TextUtils.isEmpty(commonSdkChargeInfo.getServerId()) || TextUtils.isEmpty(commonSdkChargeInfo.getProductName())
                || commonSdkChargeInfo.getRate() < 0) {
            return false;
        }

        return true;

    }

    private boolean checkXiaoMi(CommonSdkChargeInfo commonSdkChargeInfo) {
        if (TextUtils.isEmpty(commonSdkChargeInfo.getServerName()) || TextUtils.isEmpty(commonSdkChargeInfo.getRoleLevel())
                || TextUtils.isEmpty(commonSdkChargeInfo.getSociaty()) || TextUtils.isEmpty(commonSdkChargeInfo.getLastMoney())
                || TextUtils.isEmpty(commonSdkChargeInfo.getVipLevel())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean showExitView(Activity mainActivity) {
        return mImpl.showExitView(mainActivity);
    }

    @Override
    public void showReLogionView(Activity mainActivity, CommonSdkLoginInfo commonSdkLoginInfo) {

        Log.i("commonsdk", "showReLogionView");
        mImpl.reLogin(mainActivity, commonSdkLoginInfo);
    }

    public boolean showPersonView(Activity mainActivity) {
        return mImpl.showPersonView(mainActivity);
    }

    @Override
    public void controlFlowView(Activity mainActivity, boolean isShow) {
        // After updating the floating view, showing it also forwards onResume and hiding it
        // forwards onPause. The game's call thus drives mImpl's resume/pause hooks too.
        mImpl.controlFlow(mainActivity, isShow);

        if (isShow) {
            Log.i("commonsdk", "onResume");
            this.onResume(mainActivity);
        } else {
            Log.i("commonsdk", "onPause");
            this.onPause(mainActivity);
        }
    }

    @Override
    public void onDestroy(Activity mainActivity) {
        System.out.println("*********释放接口调用*******");
        // A null activity makes this a no-op, so mImpl.DoRelease never receives null from here.
        if (mainActivity == null) {
            return;
        }
        mImpl.DoRelease(mainActivity);
    }

    @Deprecated
    private boolean getAdultInfo(Activity mainActivity) {
        return mImpl.getAdult(mainActivity);
    }

    @Deprecated
    private void setDebug(boolean debug) {
        if (debug) {
            Logger.DEBUG = true;
        } else {
            Logger.DEBUG = false;
        }
        mImpl.setDebug(debug);
    }

    @Override
    public void sendExtendData(final Activity mainActivity, CommonSdkExtendData commonSdkExtendData) {
        Log.d("commonsdk", "****角色进入统计接口**");

        // Both user money and VIP level must be non-empty. For example, a blank VIP level shows
        // the toast and returns without submitting anything.
        if (TextUtils.isEmpty(commonSdkExtendData.getUserMoney()) || TextUtils.isEmpty(commonSdkExtendData.getVipLevel())) {
            // The toast is posted to the UI thread so the check works even when the report is sent
            // from a background thread.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toastInfo(mainActivity, "缺少必要参数，请参考运营统计接口文档");
                }
            });
            return;
        }
        mImpl.submitExtendData(mainActivity, commonSdkExtendData);
    }

    @Override
    public void sendExtendDataRoleCreate(Activity activity, CommonSdkExtendData extendData) {
        Log.d("commonsdk", "****角色创建统计接口**");
        mImpl.sendExtendDataRoleCreate(activity, extendData);
    }

    @Override
    public void sendExtendDataRoleLevelUpdate(Activity activity, CommonSdkExtendData extendData) {
        Log.d("commonsdk", "****角色升级统计接口**");
        mImpl.sendExtendDataRoleLevelUpdate(activity, extendData);
    }

    @Override
    public void sendExtendDataRoleMsg(Activity activity, CommonSdkExtendData extendData) {
        Log.d("commonsdk", "****角色信息统计接口**");
        mImpl.sendExtendDataRoleMsg(activity, extendData);
    }

    @Override
    public void sendExtendDataRoleTask(Activity activity, CommonSdkExtendData extendData) {
        Log.d("commonsdk", "****角色信息统计接口**");
        mImpl.sendExtendDataRoleTask(activity, extendData);
    }

    @Override
    public void sendExtendDataRoleHonor(Activity activity, CommonSdkExtendData extendData) {
        Log.d("commonsdk", "****角色信息统计接口**");
        mImpl.sendExtendDataRoleHonor(activity, extendData);
    }

    @Override
    public void updateApk(final Context activity, boolean isZipan, Handler handler) {

        Log.d("commonsdk", "****升级apk接口**");
        // Forwards only when the CommonSdkImpl instance also implements IChannelInterface.
        // Otherwise the update request is not passed on.
        if (mImpl instanceof IChannelInterface) {

            ((IChannelInterface) mImpl).updateApk(activity, isZipan, handler);
        }

        getPlatformChanleId(activity);
    }


    @Override
    public void onStop(Activity activity) {
        mImpl.onStop(activity);
    }

    @Override
    public void onWindowFocusChanged() {
        // Same guard as updateApk: without IChannelInterface on mImpl, focus changes are not
        // forwarded.
        if (mImpl instanceof IChannelInterface) {

            ((IChannelInterface) mImpl).onWindowFocusChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("commonsdk", "onActivityResult");
        // Uses the stored mActivity, not the caller's activity, so this depends on initCommonSdk
        // having run.
        mImpl.onActivityResult(mActivity, requestCode, resultCode,
                data);

    }

    @Override
    public void onPause(Activity activity) {

        mImpl.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {

        mImpl.onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {

        mImpl.onRestart(activity);
    }

    @Override
    public void onStart(Activity activity) {

        mImpl.onStart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Also passes the stored mActivity, so the new intent reaches mImpl paired with the first
        // initialised Activity.
        mImpl.onNewIntent(mActivity, intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Uses mContext, so this needs initCommonSdk or initGamesApi to have run. mImpl receives
        // the configuration change once, for id 203 as for the others.
        int id = PhoneInfoUtil.getplatformChanleId(mContext);

        if (id == 203) {
            mImpl.onConfigurationChanged(newConfig);
            return;
        }
        mImpl.onConfigurationChanged(newConfig);
    }



    @Override
    public int getPlatformChanleId(Context context) {
        // Reads the channel id from the given context through PhoneInfoUtil, without consulting
        // mImpl.
        return PhoneInfoUtil.getplatformChanleId(context);
    }

    @Override
    public String getKKKChanleId(Context context) {
        return PhoneInfoUtil.getKKKChanleId(context);
    }

    @Override
    public String getPlatformChannelName() {
        return mImpl.getChannelID();
    }

    /**
     * 当前SDK 版本
     */
    @Override
    public String getCurrentVersionName() {
        // Read from a static field of CommonSdkImpl, unlike the fused version below, which is a
        // literal here.
        return CommonSdkImpl.VersionName;
    }

    @Override
    public String getCurrentCommonSdkVersionName() {
        // Must match CommonSdkManger.getCommonSDKVersion, which returns the same literal
        // independently.
        return "2.2.3";
    }

    @Override
    public String getCurrentUserId(Activity activity) {
        // Prefers the user id stored in the CommonBackLoginInfo singleton. When it is null or
        // empty, it falls back to mImpl.getUserId(). The activity argument is not used.
        String userId = CommonBackLoginInfo.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            userId = mImpl.getUserId();
        }
        return userId;
    }

    @Override
    public void initPluginInAppcation(Context context) {
        mImpl.initPluginInAppcation(context);
    }

    @Override
    public void initPluginInAppcation(Application mApp, Context mContext) {
        mImpl.initPluginInAppcation(mApp, mContext);
    }



    @Override
    public void initGamesApi(Application mContext) {
        // Unlike initCommonSdk, this overwrites mContext unconditionally, so channel-id lookups
        // then use the Application.
        this.mContext = mContext;
        mImpl.initGamesApi(mContext);
    }

    @Override
    public boolean hasExitView(Context context) {
        // The context argument is ignored. The answer comes only from mImpl.
        return mImpl.hasExitView();
    }

    @Override
    public void sysUserId(String userId) {
        mImpl.sysUserId(userId);
    }

    @Override
    public void postGiftCode(String code) {

        int id = getPlatformChanleId(mContext);
        if (id == 120) {
            TextUtils.isEmpty(code);
        }
    }

    @Override
    public void showReLoginBefore(Activity mainActivity) {
        // Forwards only when mImpl also implements IChannelInterface, the same guard as updateApk.
        if (mImpl instanceof IChannelInterface) {
            ((IChannelInterface) mImpl).showReLoginBefore(mainActivity);

        }
    }

    @Override
    public void openGmPage(Context context, String url) {
        if (context == null) {
            return;
        }
        // A null or empty url shows a toast and returns, so GmPageActivity is never started
        // without a url.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.toastInfo(context, "url为空");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, GmPageActivity.class);
        // Resolving the explicit intent first means an app whose manifest lacks GmPageActivity
        // gets a toast instead of an ActivityNotFoundException.
        int queRet = context.getPackageManager().queryIntentActivities(intent, 0).size();
        if (queRet == 0) {
            ToastUtil.toastInfo(context, "GmPageActivity未配置");
            return;
        }
        // The page address travels in the gm_url extra, which GmPageActivity must read under that
        // key.
        intent.putExtra("gm_url", url);
        context.startActivity(intent);
    }

    @Override
    public int getUserAge() {
        // Returns 18 only when the platform channel id read from mContext is 0, and 0 for every
        // other id. For example, id 5 gives 0.
        int retAge = 0;

        int platform = PhoneInfoUtil.getplatformChanleId(mContext);
        if (platform == 0) {
            retAge = 18;
        }
        return retAge;
    }

    @Override
    public void getVipGrade(DALVOTORCallback callback) {
        PhoneInfoUtil.getplatformChanleId(mContext);
    }

    @Override
    public void initWelcomeActivity(Activity activity, DALVOTORCallback callback) {
        Logger.d("initWelcomeActivity");
        mImpl.initWelcomeActivity(activity, callback);
    }

    @Override
    public void openImmersive() {
        mImpl.openImmersive();
    }

    @Override
    public void share(String title, String desc) {
        mImpl.share(title, desc);
    }

    @Override
    public void startAdvert(Activity activity) {
        mImpl.startAdvert(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void applyForPermission(Activity activity, String[] perArray, final CommonSdkPermissionCallBack permissionCallBack) {
        mImpl.applyForPermission(activity, perArray, permissionCallBack);
    }

    @Override
    public void showRealNameActivity(Activity activity, CommonSdkRealNameCallBack callBack) {
        mImpl.showRealNameActivity(activity, callBack);
    }

    @Override
    public boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        return mImpl.shouldShowRequestPermissionRationaleCompat(activity, permission);
    }

    @Override
    public void goToSetting(Activity activity) {
        mImpl.goToSetting(activity);
    }

    @Override
    public String getOrderId() {
        return mImpl.getOrderId();
    }

    @Override
    public void go2SwitchEnvironment(Activity activity) {
        mImpl.go2SwitchEnvironment(activity);
    }

    @Override
    public void logOut(Activity activity) {
        mImpl.logOut(activity);
    }

}
