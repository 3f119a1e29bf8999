/*
 * Implements the SDK entry points a game calls. init stores the game's ids, picks the server
 * environment, sets up shared helpers and a receiver that sends the player back to login, then
 * starts the service and fetches init data on a background thread. Login, charge, float-window and
 * anti-addiction methods share state through static fields of DalvotorService, such as isInit,
 * isLogin, mSession, loginCallBack, initResult and roleData. Charging either goes through the
 * separate package cn.dalvotor.charge.widget, installing or downloading it when initResult asks
 * for an update, or opens an H5 order page. controlFlowView pairs showing and hiding the floating
 * ball with opening and closing anti-addiction tracking.
 */
package cn.dalvotor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.View;

import cn.dalvotor.sdk.advert.GDTAdvertImpl;
import cn.dalvotor.sdk.advert.OrderManager;
import cn.dalvotor.sdk.advert.TouTiaoImpl;
import cn.dalvotor.sdk.api.AnimationCallBack;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.AutoTestImpl;
import cn.dalvotor.sdk.api.Common3KCallBack;
import cn.dalvotor.sdk.api.Constants;
import cn.dalvotor.sdk.api.ExitCallBack;
import cn.dalvotor.sdk.api.InitCallBack;
import cn.dalvotor.sdk.api.LoginCallBack;
import cn.dalvotor.sdk.api.SdkApi;
import cn.dalvotor.sdk.download.DownloadJob;
import cn.dalvotor.sdk.download.DownloadJobListener;
import cn.dalvotor.sdk.entry.DalvotorPayInfo;
import cn.dalvotor.sdk.entry.GowaninitInfo;
import cn.dalvotor.sdk.entry.InitResult;
import cn.dalvotor.sdk.entry.RoleData;
import cn.dalvotor.sdk.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import cn.dalvotor.sdk.ui.TipsDialog;
import cn.dalvotor.sdk.ui.UpdateDialog;
import cn.dalvotor.sdk.ui.floatview.FlyingBall;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.FileUtil;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.Utils;

import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

import java.io.File;

public class SdkApiImpl implements SdkApi {
    /**
     * Null until init runs; showloginView, goToChargeActivtity, downUpdateApk and the change-user
     * receiver read it, so init must be called before them.
     */
    private Activity mContext;
    private String fromId;
    private String gameId;
    private Boolean testEnvironment;
    /**
     * Only ever set to true here; a later init with isLandS false does not reset it.
     */
    private boolean isLands=false;
    /**
     * The null check means repeated init calls on one instance register the receiver only once.
     */
    private BroadcastReceiver changeUserReceiver;

    @Override
    public void init(Activity context, GowaninitInfo gowaninitInfo, final InitCallBack initCallBack) {
        mContext = context;
        this.fromId = gowaninitInfo.getFromId();
        this.gameId = gowaninitInfo.getGameId();
        this.testEnvironment = gowaninitInfo.getTestEnvironment();
        if (gowaninitInfo.isLandS())
            this.isLands = true;
        Logger.d("fromid: " + fromId + "gameID: " + gameId + " currentEnvironment: " + (gowaninitInfo.getTestEnvironment() ? "gowanme" : "dalvotor8"));
        // Chooses the game-center base URL from the test flag before the API client is first
        // fetched below.
        Constants.setCurrentBasicGameCenterUrl(gowaninitInfo.getTestEnvironment());
        ApiClient.getInstance(context);
        FlyingBall.getInstance().init(mContext);
        AutoTestImpl.setActivity(context);
        if (changeUserReceiver == null) {
            // 注销账号或防沉迷强制下线的广播: 退回登录页
            changeUserReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Uses the mContext field rather than the receiver's Context, and the login
                    // callback stored by the most recent login request.
                    showReLogionView(mContext, DalvotorService.loginCallBack);
                }
            };
            IntentFilter filter = new IntentFilter("cn.dalvotor.change.user");
            // The flagged overload exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out. Registering on the application context lets the receiver outlive the
            // activity passed in.
            if (Build.VERSION.SDK_INT >= 33)
                context.getApplicationContext().registerReceiver(changeUserReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.getApplicationContext().registerReceiver(changeUserReceiver, filter);
        }

        // Each init call starts a fresh background HandlerThread, so starting the service and
        // fetching init data stay off the caller's thread; initCallBack receives the outcome from
        // DalvotorService.getInitData.
        HandlerThread mWorkThread = new HandlerThread("gowansdk", Process.THREAD_PRIORITY_BACKGROUND);
        mWorkThread.start();
        final Handler handler = new Handler(mWorkThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, DalvotorService.class);
                mContext.startService(intent);
                DalvotorService.getInitData(false, mContext, fromId, gameId, initCallBack);
            }
        });
    }

    public void initPluginInApplication(Context context) {
    }

    @Override
    public void showloginView(final Activity activity, final LoginCallBack loginCallBack) {
        // Three paths: already initialised, init data available from getInitData(activity), or
        // neither. Only the last fetches data first, behind a progress dialog, before opening
        // login.
        if (!DalvotorService.isInit) {
            if (DalvotorService.getInitData(activity) == null) {
                final Dialog progressDialog = DialogHelper.showProgress(activity, "正在初始化...", false);
                HandlerThread mWorkThread = new HandlerThread("gowansdk", Process.THREAD_PRIORITY_BACKGROUND);
                mWorkThread.start();
                final Handler handler = new Handler(mWorkThread.getLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reuses mContext, fromId and gameId captured by init, not the activity
                        // passed to this method.
                        DalvotorService.getInitData(true, mContext, fromId, gameId, new InitCallBack() {
                            @Override
                            public void callback(int code, String msg) {
                                // The dialog closes whatever the result; code 0 continues to
                                // login, any other code reports code 1 with null user fields.
                                progressDialog.dismiss();
                                if (code == 0)
                                    loginRequest(activity, loginCallBack);
                                else
                                    loginCallBack.callback(1, null, null, null, "初始化异常, 无法登陆");
                            }
                        });
                    }
                });
            } else
                loginRequest(activity, loginCallBack);
        } else
            loginRequest(activity, loginCallBack);
    }

    /**
     * The callback is stored statically so LoginActivity, started next, can report to it; a second
     * request replaces the earlier callback.
     */
    private void loginRequest(final Activity activity, LoginCallBack loginCallBack) {
        DalvotorService.isLogin = false;
        DalvotorService.loginCallBack = loginCallBack;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void onStop(Context context) {
        FlyingBall.getInstance().onStop();
        TouTiaoImpl.getInstance(context).onDestroy();
    }

    @Override
    public void DoRelease(Context context) {
        GDTAdvertImpl.getInstance(context).onDestroy();
        DalvotorService.isLogin = false;
        DalvotorService.mSession = null;
        FlyingBall.getInstance().destroy();
        context.stopService(new Intent(context, DalvotorService.class));
    }

    @Override
    public void showChargeView(final Activity context, final DalvotorPayInfo dalvotorPayInfo) {
        // If initResult is null or does not ask for an update, the H5 path runs instead.
        InitResult initResult = DalvotorService.initResult;
        if (initResult != null && initResult.updateInfo != null && initResult.updateInfo.needUpdate) {
            // 服务器开启了支付插件: 走插件支付(未安装或版本低时先下载更新)
            goToChargeActivtity(context, new Intent(Intent.ACTION_MAIN).setPackage("cn.dalvotor.charge.widget"));
            return;
        }
        ApiClient.getInstance(context).h5orderCreateUrl(dalvotorPayInfo, new ApiCallBack() {
            @Override
            public void onFinish(String data) {
                Intent intent = new Intent(context, DalvotorH5PActivity.class);
                // The string handed to onFinish is passed to the H5 activity as its url extra.
                intent.putExtra("url", data);
                context.startActivity(intent);
            }
        });
    }

    /**
     * With needUpdate set, a missing package, or one whose version code is below the server code,
     * is either downloaded (server code above 1) or installed from the bundled asset, and the
     * method returns without opening it. Example: server code 3, installed code 2 gives 3 > 2 and
     * 3 > 1, so downUpdateApk runs; server code 1 with nothing installed installs the asset.
     */
    private void goToChargeActivtity(final Activity context, final Intent intent) {
        InitResult initResult = DalvotorService.initResult;
        if (initResult != null && initResult.updateInfo != null && initResult.updateInfo.needUpdate) {
            if (!Utils.isPackageInstalled(context, "cn.dalvotor.charge.widget")) {
                if (initResult.updateInfo.code > 1) {
                    downUpdateApk(context, intent, initResult);
                } else
                    Utils.installPackageByAssertFile(mContext, "dalvotor_charge_v1.0.apk");
                return;
            } else {
                if (initResult.updateInfo.code > Utils.AppCode(context, "cn.dalvotor.charge.widget")) {
                    if (initResult.updateInfo.code > 1) {
                        downUpdateApk(context, intent, initResult);
                    } else
                        Utils.installPackageByAssertFile(mContext, "dalvotor_charge_v1.0.apk");
                    return;
                }
            }
        } else {
            // Without needUpdate, a missing package is installed from the asset and the method
            // returns; an installed package with version code below 1 is reinstalled but still
            // falls through to goChargeApk.
            if (!Utils.isPackageInstalled(context, "cn.dalvotor.charge.widget")) {
                Utils.installPackageByAssertFile(context, "dalvotor_charge_v1.0.apk");
                return;
            } else {
                if (Utils.AppCode(context, "cn.dalvotor.charge.widget") < 1) {
                    Utils.installPackageByAssertFile(context, "dalvotor_charge_v1.0.apk");
                }
            }
        }
        goChargeApk(context, intent);
    }

    /**
     * Adds prompt, channel and user-type data from initResult as extras when present, then
     * launches the ACTION_MAIN intent aimed at the charge package.
     */
    private void goChargeApk(Activity context, Intent intent) {
        if (DalvotorService.initResult != null) {
            intent.putExtra("tips", DalvotorService.initResult.prompt);
            intent.putExtra("charge_chanle", DalvotorService.initResult.channelMessages);
            intent.putExtra("charge_Ctype", DalvotorService.initResult.userSft);
        }
        context.startActivity(intent);
    }

    private void downUpdateApk(final Activity context, final Intent intent, final InitResult initResult) {
        // Downloads only when getNet returns "3"; any other value opens the installed package or
        // installs the bundled asset instead.
        if (!PhoneInfoUtil.getNet(mContext).equals("3")) {
            if (Utils.isPackageInstalled(mContext, "cn.dalvotor.charge.widget")) {
                goChargeApk(context, intent);
            } else
                Utils.installPackageByAssertFile(mContext, "dalvotor_charge_v1.0.apk");
            return;
        }
        // The version name goes into the file name, e.g. fileName charge.apk with
        // updateVersionName 2.1 gives charge_2.1.apk; every ".apk" in fileName is removed first.
        String fileName = initResult.updateInfo.fileName.replace(".apk", "") + "_" + initResult.updateInfo.updateVersionName + ".apk";
        File downFile;
        // Without mounted external storage the app cache directory holds the file; otherwise a
        // DalvoTor/charge folder under the external storage root does.
        if (!FileUtil.isMounted()) {
            File cacheDir = mContext.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            downFile = new File(cacheDir, fileName);
        } else {
            File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DalvoTor/charge");
            if (!cacheDir.exists() || cacheDir.isFile()) {
                cacheDir.mkdirs();
            }
            downFile = new File(cacheDir, fileName);
        }
        // A file already downloaded for this version and accepted by isApkFileexists is installed
        // directly without another download.
        if (FileUtil.isApkFileexists(downFile)) {
            Utils.installPackage(mContext, downFile);
        } else {
            downFile(context, initResult, downFile);
        }
    }

    private void downFile(final Activity context, final InitResult initResult, final File downFile) {
        // The dialog cannot be dismissed by the user; the download starts only once its button is
        // tapped, which swaps the button for the progress bar.
        final UpdateDialog dialog = new UpdateDialog(context,
                "新版本更新:" + initResult.updateInfo.updateVersionName, initResult.updateInfo.updateContent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setBtOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.button.setVisibility(View.GONE);
                dialog.progressBar.setVisibility(View.VISIBLE);
                final DownloadJob job = new DownloadJob(mContext, initResult.updateInfo.updateUrl, downFile, 0);
                job.setType(1);
                job.setName("示例平台快捷支付");
                job.setDownloadJobListener(new DownloadJobListener() {

                    /**
                     * 下载进度更新时回调，下载完成后关闭对话框。
                     */
                    public void onDownloading(final DownloadJob downloadJob, long downloadSpeed) {
                        // Every progress callback updates the bar, and reaching 100 cancels the
                        // dialog if it is still showing.
                        dialog.setProgress(downloadJob.getProgress());
                        if (downloadJob.getProgress() == 100)
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                    }

                    public void onDownloadStateChanged(DownloadJob downloadJob, int state) {

                    }

                });
                job.start();
            }
        });
    }

    @Override
    public void createFloatView(int[] ints) {

    }

    @Override
    public void setDebuggable(boolean debuggable) {
        // Logger.DEBUG is static, so the flag applies to all logging in the process.
        if (debuggable)
            Logger.DEBUG = true;
        else
            Logger.DEBUG = false;
    }

    @Override
    public void controlFlowView(final Activity mContext, boolean appear) {
        if (appear) {
            GDTAdvertImpl.getInstance(mContext).onResume();
            OrderManager.getInstance(mContext).backToGame();
            openAntiAddiction(mContext);
            showFloatWindow(mContext, null);
        } else {
            cancelAntiAddiction(mContext);
            cancelFloatWindow(mContext);
        }
    }

    public void showFloatWindow(Activity mContext, int[] ints) {
        if (DalvotorService.isLogin && DalvotorService.mSession != null) {
            // Exceptions from displayFull are caught and only printed, so they do not reach the
            // game.
            try {
                FlyingBall.getInstance().displayFull(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void cancelFloatWindow(Activity mContext) {
        // Hiding is skipped for an activity that is already finishing.
        if (!mContext.isFinishing()) {
            FlyingBall.getInstance().disappear();
        }
    }

    public void openAntiAddiction(final Activity context) {
        if (DalvotorService.isLogin && DalvotorService.mSession != null)
            AntiAddictionSystemManager.getInstance(context).openAntiAddictionSystem();
    }

    public void cancelAntiAddiction(Activity mContext) {
        if (DalvotorService.isLogin && DalvotorService.mSession != null) {
            // The accumulated time is uploaded before the system is closed.
            AntiAddictionSystemManager.getInstance(mContext).uploadAntiAddictionTime();
            AntiAddictionSystemManager.getInstance(mContext).closeAntiAddictionSystem();
        }
    }

    @Override
    public void showReLogionView(Activity mcontext, LoginCallBack loginCallBack) {
        // Must run before isLogin and mSession are cleared, because the anti-addiction helpers
        // check both and would otherwise skip uploading time and closing.
        controlFlowView(mcontext, false);
        DalvotorService.isLogin = false;
        DalvotorService.mSession = null;
        DalvotorService.autoLoadUser(mcontext);
        DalvotorService.loginCallBack = loginCallBack;
        Intent intent = new Intent(mcontext, LoginActivity.class);
        // The type extra of 1 is what separates this launch from loginRequest, which sends no
        // extra.
        intent.putExtra("type", 1);
        mcontext.startActivity(intent);
    }

    public void showExitView(Activity mContext, final ExitCallBack exitCallBack) {
        // Confirming sets TouTiaoImpl.exitNormal and reports code 0; cancelling reports code 2 so
        // the game keeps running.
        final TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoClose(mContext, "退出游戏提示", "您确认立即退出游戏吗？", "立即退出",  "暂不");
        tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
            @Override
            public void onConfirm() {
                TouTiaoImpl.exitNormal = true;
                exitCallBack.onFinish("退出游戏", 0);
            }
        });
        tipsDialog.setOnCancelListener(new TipsDialog.TipsCancelListener() {
            @Override
            public void onCancel() {
                exitCallBack.onFinish("继续游戏", 2);
            }
        });
    }

    /**
     * A null role keeps the previous one; role login and role creation write the same field, so
     * whichever was called last wins.
     */
    public void submitExtendDataRoleLogin(Activity mcontext, RoleData roleData) {
        Logger.d("****角色登录统计**");
        Logger.d(String.valueOf(roleData));
        if (roleData != null)
            DalvotorService.roleData = roleData;
    }

    public void sendExtendDataRoleCreate(Activity mcontext, RoleData roleData) {
        Logger.d("****角色创建统计**");
        Logger.d(String.valueOf(roleData));
        if (roleData != null)
            DalvotorService.roleData = roleData;
    }

    /**
     * A null callback is ignored and any callback set earlier stays in place.
     */
    public void setCommon3KSdkCallBack(Common3KCallBack commonCallBack) {
        if (commonCallBack != null)
            DalvotorService.commonCallBack = commonCallBack;
    }

    public void animation(Activity mContext, AnimationCallBack animationCallBack) {
    }
}
