/*
 * Connects a game to a channel SDK implementation that is loaded by reflection, and adds server
 * init, notices, order creation, advert reporting and role reporting around it. The Application
 * hook initGamesApi loads the channel class and registers the advert reporters. init then stores
 * the activity and the wrapped callback and waits for the OAID answer. After that the main-looper
 * handler runs apiInit, whose worker thread calls the server, shows any notice or ban, and posts
 * back so the channel init runs once. login, charge and hasExitView check the shared flags
 * isInitOK and isIniting and the static isban. charge fetches an order on a pool thread and hands
 * it to getOrderHandler, which picks H5 or channel payment.
 */
package cn.dalvotor.commonsdk;

import android.content.pm.PackageManager;
import java.util.ArrayList;
import cn.dalvotor.commonsdk.module.permission.impl.PermissionGrantActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvotor.commonsdk.api.ActivityCycle;
import cn.dalvotor.commonsdk.api.CommonInterface;
import cn.dalvotor.commonsdk.api.CommonSdkCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkPermissionCallBack;
import cn.dalvotor.commonsdk.api.CommonSdkRealNameCallBack;
import cn.dalvotor.commonsdk.api.DALVOTORCallback;
import cn.dalvotor.commonsdk.api.IApplication;
import cn.dalvotor.commonsdk.api.IDataShare;
import cn.dalvotor.commonsdk.api.IPermission;
import cn.dalvotor.commonsdk.api.IRoleDataAnaly;
import cn.dalvotor.commonsdk.api.IWelcome;
import cn.dalvotor.commonsdk.api.ImplCallback;
import cn.dalvotor.commonsdk.api.YYBRoleDataAnaly;
import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.CommonSdkInitInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkLoginInfo;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.httpdns.config.Constants;
import cn.dalvotor.commonsdk.module.advert.AdvertSdkObserverImpl;
import cn.dalvotor.commonsdk.module.advert.config.AdvertConfig;
import cn.dalvotor.commonsdk.module.advert.impl.AdvertOrderManager;
import cn.dalvotor.commonsdk.module.advert.impl.AdvertStatusEnum;
import cn.dalvotor.commonsdk.module.advert.impl.GDTAdvertApi;
import cn.dalvotor.commonsdk.module.advert.impl.ReYunAdvertApi;
import cn.dalvotor.commonsdk.module.advert.impl.TalkingDataAdvertApi;
import cn.dalvotor.commonsdk.module.advert.impl.TouTiaoAdvertApi;
import cn.dalvotor.commonsdk.module.advert.report.LoginTimeLogManager;
import cn.dalvotor.commonsdk.module.autotest.AutoTestCenter;
import cn.dalvotor.commonsdk.module.demo.ui.MySwitchEnvironmentDialog;
import cn.dalvotor.commonsdk.module.floatview.FloatWindowManager;
import cn.dalvotor.commonsdk.module.initactive.impl.InitActiveSdkManager;
import cn.dalvotor.commonsdk.module.installreceiver.api.InstallAppReceiver;
import cn.dalvotor.commonsdk.module.pay.cutpay.impl.DalvotorActivity;
import cn.dalvotor.commonsdk.module.realname.impl.DalvotorRealNameActivity;
import cn.dalvotor.commonsdk.module.reco.FloatReManager;
import cn.dalvotor.commonsdk.module.reporter.report.CommonReporter;
import cn.dalvotor.commonsdk.module.reporter.report.ReportInfo;
import cn.dalvotor.commonsdk.module.splash.WelcomeAcitivity;
import cn.dalvotor.commonsdk.ui.NoticeAdDialog;
import cn.dalvotor.commonsdk.ui.NoticeDialog;
import cn.dalvotor.commonsdk.util.FindResHelper;
import cn.dalvotor.commonsdk.util.MyUncaughtExceptionHandler;
import cn.dalvotor.commonsdk.util.PermissionUtil;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import cn.dalvotor.commonsdk.util.SpUtils;
import cn.dalvotor.commonsdk.util.ToastUtil;
import cn.dalvotor.commonsdk.util.Utils;
import cn.dalvotor.commonsdk.util.log.FLogger;
import cn.dalvotor.commonsdk.util.log.ResUtils;
import cn.dalvotor.commonsdk.util.thread.pool.NetWorkThreadManager;

import com.dalvotor.utils.OaidUtil;
import com.dalvotor.utils.callback.onOaidCallBack;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most lifecycle, role and share calls are forwarded to mImpl only when it also implements the
 * matching interface. Otherwise they do nothing, so a channel can support just the hooks it needs.
 */
public class CommonSdkImpl implements CommonInterface, ActivityCycle, IRoleDataAnaly, IWelcome, IApplication,
        IPermission {
    /**
     * Overwritten by init, login, charge, reLogin, showExitView, getAdult and showPersonView. The
     * handlers and worker threads read it later, so they always act on the activity passed most
     * recently.
     */
    public static Activity mActivity;
    /**
     * Filled by apiInit from the channel implementation and saved with each created order by
     * advertCreateOrderReport; it stays empty until apiInit runs.
     */
    public static String chandID ="";
    /**
     * Holds "0.0" until apiInit copies the channel's version name.
     */
    public static String VersionName = "0.0";
    /**
     * Stays -1 until getCommonInterfaceImpl or login reads the platform id. In getOrderHandler, 0
     * sends every order straight to the channel charge. charge compares it with specific ids to
     * choose which sign field to use.
     */
    public static int chanleId = -1;
    /**
     * Static, and set only by getNotice from the notice's "isban" field. The value "true" stops
     * serverInit before channel init and makes login reshow the ban instead of logging in.
     */
    private static String isban = "";
    /**
     * Holds the wrapper built by wrapCallBack, not the game's own callback, so advert reports and
     * timer shutdowns run before each result reaches the game.
     */
    private CommonSdkCallBack mBack;
    private CommonInterface mImpl;
    private CommonSdkInitInfo sdkInitInfo;
    /**
     * Set by submitExtendData and sendExtendDataRoleCreate. charge only shows a reminder toast
     * when it is false and still goes on.
     */
    private boolean isSubmitData = false;
    /**
     * Shared between the order thread and the 9-second timer in charge. The order thread sets it
     * after posting its result, and the timer posts a failure only if it is still false.
     */
    private boolean isSendOrder = false;
    private String mOrderId;
    /**
     * Keeps the most recent notice dialog that getNotice created.
     */
    private Dialog noticeDialog;
    /**
     * The role data from the last submitExtendData that had a user id. checkChargeUserInfo copies
     * its fields into each charge.
     */
    private CommonSdkExtendData mCommonSdkExtendData;
    private AdvertSdkObserverImpl mAdvertImpl;
    /**
     * True from the moment handler what 1 starts channel init until DoRelease. charge and
     * hasExitView refuse to proceed while it is false.
     */
    private boolean isInitOK = false;
    /**
     * True while a serverInit worker runs. Handler what 1, a failed server code or a ban clears
     * it, and the login retry polls it.
     */
    private boolean isIniting = false;


    /**
     * Bound to the main looper, so the channel init and the retried login run on the UI thread.
     * What 0 runs server init once the OAID result arrives. What 1 runs channel init after server
     * init succeeds. What 3 retries login after the delay set in login(), while that init runs.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Posted only from the OAID callback in init, so server init begins after the OAID SDK
            // answers, on the main thread, which then starts the serverInit worker.
            if (msg.what == 0) {
                apiInit(mActivity, sdkInitInfo);
            }

            if (msg.what == 1) {
                FLogger.d("init sdk");
                // Set before mImpl.init, so a later serverInit() run sees it and does not send
                // what 1 again. Channel init therefore runs at most once until DoRelease clears
                // the flag.
                isInitOK = true;
                isIniting = false;
                // The channel gets the stored init info, the wrapped callback and a MyImplCallback
                // built from the same activity, callback, channel implementation and advert
                // observer.
                mImpl.init(mActivity, sdkInitInfo, mBack,new MyImplCallback(mActivity, mBack, mImpl, mAdvertImpl));
            }

            // The retry waits while the init runs and gives up when it failed.
            if (msg.what == 3 && isIniting) {
                // The retry polls every 250 ms. For example, an init that takes one second is
                // checked about four times before login is called. When both flags are false,
                // meaning the init failed or was banned, the message is dropped and login is not
                // retried.
                handler.sendEmptyMessageDelayed(3, 250);
            } else if (msg.what == 3 && isInitOK) {
                login(mActivity, null);
            }

        }
    };

    @Override
    public void initNoPermission(Activity activity, CommonSdkInitInfo info, CommonSdkCallBack callBack) {
        // Goes straight to the channel implementation and skips the OAID wait, server init and
        // notices that init performs, so isInitOK is not set by this path.
        mImpl.initNoPermission(activity,info,callBack);
    }

    @Override
    public void init(final Activity activity, CommonSdkInitInfo info, CommonSdkCallBack back, ImplCallback implCallback) {
        mActivity = activity;
        CommonReporter.init(activity);
        sdkInitInfo = info;
        mBack = wrapCallBack(back);
        // Returns the instance the Application hook already created, if any; otherwise it loads
        // the channel class now.
        mImpl = getCommonInterfaceImpl(activity);
        if (mAdvertImpl == null){ FLogger.d("没有广告sdk"); }
        if (mImpl == null) {
            ToastUtil.toastInfo(activity, "找不到渠道融合文件");
        }
        // The OAID value itself is ignored here; only the callback's arrival matters, because it
        // triggers the server init through handler what 0.
        OaidUtil.getInstance().MdidSdkInit(activity, new onOaidCallBack() {
            @Override
            public void OnResult(String oaid) {
                handler.sendEmptyMessage(0);
            }
        });

        SpUtils.setContext(activity);
        FindResHelper.init(activity);
        ResUtils.init(activity.getApplicationContext());
        AutoTestCenter.setActivity(activity);
        // mAdvertImpl is assigned in initGamesApi through registerAdvertApis, so the Application
        // hook must have run in this process before init.
        mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.SDK_INIT, null);
    }
    /**
     * Writes "false" under the "activate" key and then calls SpUtils.CleanFile on the preference
     * storage.
     */
    public void clearActivate(Activity activity) {//清空 activate 标记
        SpUtils.setStringValue(activity, "activate", "false");
        SpUtils.CleanFile();
    }

    public void applyForPermission(Activity activity, String[] groups, CommonSdkPermissionCallBack callBack) {
        if (!isInitOK){
        }
        // Splits the requested permissions into those already granted and those still needing a
        // system prompt.
        ArrayList<String> grantPermissions = new ArrayList<>();
        ArrayList<String> requestPermissions = new ArrayList<>();
        for (String permission : groups) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                grantPermissions.add(permission);
            } else {
                requestPermissions.add(permission);
            }
        }
        if (requestPermissions.isEmpty()) { // 全部已授权：系统不接受空的申请，直接回调
            // An empty groups array reaches this point too and produces a callback with null for
            // both arrays.
            callBack.OnPermissionResult(grantPermissions.isEmpty() ? null : grantPermissions.toArray(new String[0]), null);
            return;
        }
        // Both lists are passed on with request code 1, so the grant activity can report the
        // already-granted permissions together with the ones the user answers.
        PermissionGrantActivity.requestPermission(activity, grantPermissions, requestPermissions, 1, callBack);
    }

    /**
     * Delegates to PermissionUtil, which decides whether a rationale should be shown before asking
     * again.
     */
    public boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        return PermissionUtil.shouldShowRequestPermissionRationaleCompat(activity,permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach the channel only if it implements IPermission; otherwise they
        // are dropped here.
        if (mImpl instanceof IPermission){
            ((IPermission)mImpl).onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    public void goToSetting(Activity activity) {
        PermissionUtil.goToSetting(activity);
    }

    /**
     * Asks the server on a new thread whether the user is already verified, then switches to the
     * UI thread. Code 0 returns a JSON object with code 0 straight to the callback. Any other code
     * opens DalvotorRealNameActivity so the user can enter their details.
     */
    public void showRealNameActivity(final Activity activity, final CommonSdkRealNameCallBack realNameCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> params = new HashMap<>();
                params.put("mode", "2");
                ResultInfo resultInfo = ApiClient.getInstance(activity).realNameApply(params);
                final int isrealname = resultInfo.code;

                FLogger.d(resultInfo.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isrealname == 0) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", 0);
								jsonObject.put("msg", "已经进行过实名认证，无需多次认证");
                                realNameCallBack.OnRealNameResult(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

						} else {
                            DalvotorRealNameActivity.RealNameRequest(activity, realNameCallBack);
                        }

                    }
                });

            }
        }).start();


    }

    /**
     * Opens the system settings page for this app, using the package of the last recorded
     * activity.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        mActivity.startActivity(intent);
    }


    public void apiInit(Activity activity, CommonSdkInitInfo sdkInitInfo) {
        // Without a channel implementation, init cannot proceed: the problem is reported with code
        // 1000, the game gets initOnFinish with -1, and a toast asks the developer to check the
        // manifest.
        if (mImpl == null) {
            CommonReporter.getInstance().reportInfo(new ReportInfo(1000, "未找到渠道对接实现类,gowan客户端的 DALVOTOR_Platform_ChanleId可能配置错误"));
            mBack.initOnFinish("初始化失败", -1);
            ToastUtil.toastInfo(activity, "平台id参数错误，请检查配置清单");
            return;
        }
        // Copied into the statics before serverInit so the server request and later order reports
        // can read the channel id and version.
        chandID = mImpl.getChannelID();
        VersionName = mImpl.getVersionName();
        FLogger.d(chandID + "|" + VersionName);
        // serverInit returns at once after starting its thread, so the activation report below
        // runs whatever the server init result turns out to be.
        serverInit();
        //sdk激活上报
        InitActiveSdkManager.getInstance(activity).sdkActive();


    }
    AlertDialog banDialog =null;
    /**
     * Keeps a single ban dialog in banDialog. A second call while it is still showing does
     * nothing, so login retries do not stack dialogs.
     */
    private void showAlertDialog(Activity activity, String title, String msg) {//封禁等公告弹窗

        if (banDialog != null && banDialog.isShowing()) {
            FLogger.d("dalvotor_common", "有dialog展示..");
            return;
        }

        AlertDialog.Builder builder;
        // Uses the Material light alert theme on API 21 and above and the Holo light theme below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        }
        // The layout and its views are found by resource name through ResUtils, so the layout must
        // define tv_title, tv_msg, confi and rl_confrim.
        View banView = View.inflate(activity, ResUtils.getInstance().getLayoutResByName("dalvotor_ban_dialog"), null);
        TextView tv_title = (TextView) banView.findViewById(ResUtils.getInstance().getIdResByName("tv_title"));
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setText(title);
        TextView tv_msg = (TextView) banView.findViewById(ResUtils.getInstance().getIdResByName("tv_msg"));
        tv_msg.setText("\t\t" + msg);
        TextView confi = (TextView) banView.findViewById(ResUtils.getInstance().getIdResByName("confi"));
        confi.getPaint().setFakeBoldText(true);
        confi.setText("确定");

        RelativeLayout rl_confrim = (RelativeLayout) banView.findViewById(ResUtils.getInstance().getIdResByName("rl_confrim"));
        banDialog = builder.setView(banView).create();
        banDialog.show();
        // Tapping the confirm area only dismisses the dialog. isban stays "true", so the next
        // login shows the ban again.
        rl_confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    banDialog.dismiss();
                } catch (Exception e) {
                    FLogger.Ex("dalvotor_common", e);
                }
            }
        });
    }

    public void serverInit() {
        // One init thread at a time: a second call while it runs starts no other.
        if (isIniting) {
            return;
        }
        isIniting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This worker thread gets its own Looper so that code reached from ApiClient can
                // create Handlers here. The looper quits once what is queued has run.
                Looper.prepare();

                HashMap<String, String> params = null;
                // Only a channel that implements IDataShare adds parameters to the init request;
                // otherwise the request is sent with null parameters.
                if (mImpl instanceof IDataShare) {
                    params = ((IDataShare) mImpl).getDataMap(mActivity, null);
                }

                ResultInfo resultInfo = ApiClient.getInstance(mActivity).sdkInit(params);
                // A non-zero code is reported as 1004 and the server message is shown as a toast.
                // Then isIniting is cleared while isInitOK stays false, so a pending login retry
                // stops instead of polling.
                if (resultInfo.code != 0) {
                    CommonReporter.getInstance().reportInfo(new ReportInfo(1004, "初始化失败,gowan服务端初始化返回的code不为0 code:" + resultInfo.code, null, resultInfo.toString()));
                    final String msg = resultInfo.msg;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toastInfo(mActivity, msg);
                        }
                    });
                    isIniting = false;
                    // This early return drains and ends the worker's looper in the same way as the
                    // normal path.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                    return;

                }

				// Notice and web-client settings are parsed only when data is present and the
				// activity is still alive. A positive "is_debug" switches the reporter flag on,
				// and a missing value switches it off.
				if (!TextUtils.isEmpty(resultInfo.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo.data.trim());
                        if (mActivity != null && !mActivity.isFinishing()) {
                            getNotice(jsonObject);
                            noticeWeiDuan(jsonObject);
                            CommonReporter.FLAG = jsonObject.optInt("is_debug") > 0;
                        }

                    } catch (JSONException e) {
						e.printStackTrace();
                        Log.e("commonsdk", "融合初始化解析出现异常");
                        CommonReporter.getInstance().reportInfo(new ReportInfo(1006, "gowan公告内容格式异常", e, resultInfo.toString()));
                    }

                }

                // A ban stops init here: isIniting is cleared and isInitOK stays false. After that
                // charge and hasExitView refuse, and the login retry gives up.
                if ("true".equals(isban)) {
                    FLogger.e("dalvotor_common", "isban is true,不再继续");
                    isIniting = false;
                    return;
                }

                // Skipped when init already succeeded, for example when login() calls apiInit
                // again only to reshow the notice. What 1 ends the running init.
                if (!isInitOK) {
                    handler.sendEmptyMessage(1);
                } else {
                    isIniting = false;
                }

                Looper.myLooper().quitSafely();
                Looper.loop();


            }
        }).start();
    }

    /**
     * 微端配置方法
     *
     * @param jsonObject
     */
    private void noticeWeiDuan(JSONObject jsonObject) {
        // Only a "weiduan" entry triggers this. Its JSON text is passed to a static
        // startH5GameStart(String) method found by reflection on the game client's main activity
        // class. Any failure, including a missing class or a value that is not an object, is
        // caught and logged.
        if (jsonObject.has("weiduan")) {
            JSONObject jsonWeiDuan = jsonObject.optJSONObject("weiduan");
            try {
                Class clazz = Class.forName("com.dalvotor.gameclient.MainActivity");
                Method method = clazz.getDeclaredMethod("startH5GameStart", String.class);
                method.invoke(null, jsonWeiDuan.toString());
            } catch (Exception e) {
                FLogger.d("非微端项目，请检查");
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FLogger.e("dalvotor_common", "onConfigurationChanged");
        // Passes the new configuration to the floating recommendation view manager together with
        // the last recorded activity.
        FloatReManager.onConfigurationChanged(newConfig,mActivity);
    }

    /**
     * Called on the serverInit worker thread. It posts its dialogs to the main-looper handler so
     * that they are created on the UI thread.
     */
    private void getNotice(JSONObject noticeObject) {
        try {
            if (!noticeObject.has("init_notice")) {
                FLogger.w("dalvotor_common", "没有公告内容");
                return;
            }
            JSONObject jsonNotice = noticeObject.getJSONObject("init_notice");
            if (jsonNotice == null) {
                FLogger.e("dalvotor_common", "非公告 jsonNotice is null");
                return;
            }

            // getString throws when a key is absent, so one missing field among those read here
            // skips the whole notice through the catch below. isban then keeps its earlier value,
            // because it is assigned only after all of these reads.
            final String title = jsonNotice.getString("title");
            final String content = jsonNotice.getString("content"); //公告内容
            final String url_type = jsonNotice.getString("url_type");
            final String url = jsonNotice.getString("url"); //活动跳转链接

            //广告公告按钮需要的字段
            final String image_land = jsonNotice.getString("image_land");
            final String image = jsonNotice.getString("image");
            // The value is discarded; the read only requires that the notice carries an "id" key.
            jsonNotice.getString("id");
            //公告对齐方式
            String align = jsonNotice.getString("align");
            isban = jsonNotice.getString("isban");

            // For a ban, the title and content go to the ban alert. Every other value shows a
            // regular notice instead.
            if (isban.equals("true")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(mActivity, title, content);
                    }
                });

            } else {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty image gives a text notice that uses the alignment. Otherwise an
                        // image notice is shown, using "image" in portrait and "image_land" in any
                        // other orientation.
                        if (TextUtils.isEmpty(image)) {
                            FLogger.d("newNoticeDialog");
                            noticeDialog = NoticeDialog.newNoticeDialog(mActivity, url, title, content, align, null, url_type);
                            noticeDialog.show();
                        } else {
                            FLogger.d("newNoticeAdDialog");
                            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                noticeDialog = NoticeAdDialog.newNoticeAdDialog(mActivity, image, url, title, url_type);
                            } else {
                                noticeDialog = NoticeAdDialog.newNoticeAdDialog(mActivity, image_land, url, title, url_type);
                            }
                            noticeDialog.show();
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            FLogger.e("dalvotor_common", "解析公告异常");
            // A malformed notice is reported as 1005 with the raw JSON attached, and init
            // continues without showing a dialog.
            CommonReporter.getInstance().reportInfo(new ReportInfo(1005, "gowan公告内容解析异常", e, noticeObject.toString()));
            return;
        }
    }


    public AdvertSdkObserverImpl registerAdvertApis(Context activity) {
        // Each of the four advert SDKs is registered independently when AdvertConfig enables its
        // channel. With none enabled, the observer is still returned, just with no reporters.
        mAdvertImpl = AdvertSdkObserverImpl.getInstance(activity);
        if (AdvertConfig.getAdvertChannel(activity, "toutiao")) {
            mAdvertImpl.registerAdvert(TouTiaoAdvertApi.getInstance());
        }
        if (AdvertConfig.getAdvertChannel(activity, "talkingdata")) {
            mAdvertImpl.registerAdvert(TalkingDataAdvertApi.getInstance());
        }
        if (AdvertConfig.getAdvertChannel(activity, "reyun")) {
            mAdvertImpl.registerAdvert(ReYunAdvertApi.getInstance());
        }
        if (AdvertConfig.getAdvertChannel(activity, "gdt")) {
            mAdvertImpl.registerAdvert(GDTAdvertApi.getInstance());
        }

        return mAdvertImpl;
    }


    public CommonInterface getCommonInterfaceImpl(Context activity) {
        try {
            // Loaded only once. After a failure mImpl stays null, so the next call tries again,
            // and the exceptions are only printed.
            if (mImpl == null) {
                // The platform id is read here on first load, so chanleId is already set by the
                // time the Application hook has run.
                chanleId = PhoneInfoUtil.getplatformChanleId(activity);
                Class registerClass = Class.forName("com.dalvotor.commonsdk_platformsdk.present.platformApi");
                mImpl = (CommonInterface) registerClass.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mImpl;
    }

    public void initPluginInAppcation(Context appContext) {
        initPluginInAppcation(null, appContext);
    }

    @Override
    public void initPluginInAppcation(Application application, Context appContext) {
        // The second getCommonInterfaceImpl call returns the instance cached by the first, so the
        // channel class is created only once.
        if (getCommonInterfaceImpl(appContext) instanceof IApplication) {
            ((IApplication) getCommonInterfaceImpl(appContext)).initPluginInAppcation(application, appContext);
        }
    }


    @Override
    public void initGamesApi(Application application) {
        FLogger.d("application initGamesApi Running Process is " + Utils.getProcessName(application));

        try {
            // The OAID application init runs in every process, before the process check, and any
            // exception from it is swallowed.
            OaidUtil.getInstance().MdidSdkApplicationInit(application);
        } catch (Exception e) {
        }
        // A process whose name differs from the package name, such as a secondary service process,
        // stops here. The channel and advert setup therefore run only in the main process.
        if (!application.getPackageName().equals(Utils.getProcessName(application))) {
            FLogger.d("return initGamesApi");
            return;
        }
        if (getCommonInterfaceImpl(application) instanceof IApplication) {
            ((IApplication) getCommonInterfaceImpl(application)).initGamesApi(application);
        }
        // This assignment is what init relies on later, when it reports SDK_INIT through
        // mAdvertImpl.
        mAdvertImpl = registerAdvertApis(application);
        mAdvertImpl.notifyAdvertReport(application, AdvertStatusEnum.APPLICATION_INIT, null);


    }

    private void registerExceptionHandler() {
        // Reads the application context of mActivity, so mActivity must already be set by init or
        // login.
        MyUncaughtExceptionHandler.getInstance().init(mActivity.getApplicationContext());
    }

    @Override
    public void login(Activity activity, CommonSdkLoginInfo info) {
        // While banned, login only reruns serverInit, which fetches the notice again and reshows
        // the ban, and then stops without logging in.
        if (!TextUtils.isEmpty(isban) && isban.equals("true")) {
            serverInit();
            FLogger.w("dalvotor_common", "isban is true stop login");
            return;
        }
        mActivity = activity;
        // Read again on every login, so the later charge routing uses the current platform id.
        chanleId = PhoneInfoUtil.getplatformChanleId(activity);
        ApiClient.getInstance(activity).setFromId("");// 重置渠道参数
        // The install-app receiver is registered on each login and relogin.
        InstallAppReceiver.registerInstallAppBroadcastReceiver(activity);

        // Before init has succeeded, server init is started again and login is re-posted after 250
        // ms. The retry waits for that init and comes back here once isInitOK is true.
        if (!isInitOK) {//登录时存在没有 sdk初始化的情况
            // apiInit sends a new server request, which also shows any notice again. The delayed
            // what 3 then carries this login through once init succeeds.
            apiInit(mActivity, sdkInitInfo);
            handler.sendEmptyMessageDelayed(3, 250);
        } else {
            // Once init has succeeded and no channel implementation exists, login does nothing and
            // gives no callback.
            if (mImpl != null) {
                mImpl.login(activity, info);
            }
        }

    }


    @SuppressLint("HandlerLeak")
    private Handler getOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                CommonSdkChargeInfo chargeInfo = (CommonSdkChargeInfo) msg.obj;
                // A failed order shows the message that the order thread stored and is reported as
                // 5006.
                if (!chargeInfo.isState()) {
                    ToastUtil.toastInfo(mActivity, chargeInfo.getMsg());
                    CommonReporter.getInstance().reportInfo(new ReportInfo(5006, "订单状态为false"));
                    return;
                }
                try {
                    // The callback info is set before the braces are removed. For example, app id
                    // "A1" and order id "{123}" give callback info "A1||{123}" and order id "123".
                    // Without an app id the callback info is just "{123}".
                    if (!TextUtils.isEmpty(PhoneInfoUtil.getRealAppid(mActivity))) {
                        chargeInfo.setCallBackInfo(PhoneInfoUtil.getRealAppid(mActivity) + "||" + chargeInfo.getOrderId());
                    } else {
                        chargeInfo.setCallBackInfo(chargeInfo.getOrderId());
                    }

                    chargeInfo.setOrderId(chargeInfo.getOrderId().replace("{", ""));
                    chargeInfo.setOrderId(chargeInfo.getOrderId().replace("}", ""));

                } catch (Exception e) {
                    CommonReporter.getInstance().reportInfo(new ReportInfo(5007, "还原orderid异常", e, chargeInfo.toString()));
                    e.printStackTrace();
                }
                FLogger.d("order====" + chargeInfo.getCallBackInfo());
                // In auto-test mode the order is only logged and no payment page is opened.
                if (Constants.AUTO_TEST) {
                    FLogger.d("融合下单正常");
                } else {
                    // Platform id 0 always uses the channel charge, whatever cut_pay says.
                    if (chanleId == 0) {
                        mImpl.charge(mActivity, chargeInfo);
                    } else {

                        // cut_pay "true" opens the H5 payment page in DalvotorActivity with a URL
                        // built by ApiClient, reported as 5008, and the channel charge is skipped.
                        if ("true".equals(chargeInfo.getCut_pay())) {
                            FLogger.d("切支付");
                            try {
                                // If building the H5 URL or starting DalvotorActivity throws,
                                // execution falls through to the channel payment below.
                                chargeInfo.setChargeUrl(ApiClient.getInstance(mActivity).H5orderCreateUrl(chargeInfo, null));
                                CommonReporter.getInstance().reportInfo(new ReportInfo(5008, "切换gowan支付", null, chargeInfo.toString()));
                                Intent in = new Intent(mActivity, DalvotorActivity.class);
                                in.putExtra("url", chargeInfo.getChargeUrl());
                                mActivity.startActivity(in);
                                return;
                            } catch (Exception e) {
                                // 切支付失败时回退到渠道支付
                                FLogger.Ex("dalvotor_common", e);
                                e.printStackTrace();
                            }

                        }
                        FLogger.d("不切支付");
                        // Reported as 5009 before the channel's own payment is started.
                        CommonReporter.getInstance().reportInfo(new ReportInfo(5009, "开启渠道sdk支付", null, chargeInfo.toString()));
                        mImpl.charge(mActivity, chargeInfo);
                    }
                }
            } else {
                ToastUtil.toastInfo(mActivity, "获取充值信息失败,请稍后重试");
            }

        }
    };

    @Override
    public void charge(final Activity activity, final CommonSdkChargeInfo chargeInfo) {

        // The guards run in this order: init done, network up, amount at least 100, which the
        // toast presents as 1 yuan. Any failed guard returns before an order is requested.
        if (!isInitOK) {
            CommonReporter.getInstance().reportInfo(new ReportInfo(5000, "客户端检测初始化失败"));
            ToastUtil.toastInfo(activity, "初始化失败，停止充值");
            Log.e("commonsdk", "初始化失败，停止充值");
            return;
        }
        mActivity = activity;

        if (!ApiClient.isNetworkConnected(activity)) {
            CommonReporter.getInstance().reportInfo(new ReportInfo(5001, "客户端检测网络错误"));
            ToastUtil.toastInfo(activity, "请检查您的网络配置，稍后重试！");
            return;
        }

        if (chargeInfo.getAmount() < 100) {
            ToastUtil.toastInfo(activity, "最小充值金额为1元！~");
            return;
        }


        // Missing role data only produces a reminder; the charge still goes ahead.
        if (!isSubmitData) {
            ToastUtil.toastInfo(activity, "角色登录、切换后请发送运营统计数据！~");

        }


        // Fills the role and server fields from the last submitted role data, overriding what the
        // game put into chargeInfo.
        checkChargeUserInfo(chargeInfo);


        NetWorkThreadManager.getInstance().execute(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                // The timer does not cancel the request. If no result has been posted after 9000
                // ms, the handler gets -1 and shows a failure toast, and a later result is still
                // delivered as well.
                isSendOrder = false;
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (!isSendOrder) {
                            getOrderHandler.sendEmptyMessage(-1);
                        }

                    }
                }, 9000);


                FLogger.d(chargeInfo.toString());
                String useid = CommonBackLoginInfo.getInstance().userId;
                // With no user id, no order message is posted from this branch, so the user only
                // sees the timer's toast after 9 s.
                if (TextUtils.isEmpty(useid)) {
                    CommonReporter.getInstance().reportInfo(new ReportInfo(5002, "用户登录信息过期,uerId 为空"));
                    chargeInfo.setState(false);
                    chargeInfo.setMsg("用户信息过期，请重新登录");
                    FLogger.d("用户信息过期，请重新登录");
                } else {
                    chargeInfo.setUid(useid);
                    // The state is preset to failed with a generic message, so every path that
                    // does not reach the success line ends as a failed order.
                    chargeInfo.setState(false);
                    chargeInfo.setMsg("获取充值信息失败，请稍后再试");
                    // The channel may create the order itself. A null result falls back to this
                    // class's getOderId, which asks the server.
                    ResultInfo resultInfo = mImpl.getOderId(chargeInfo, activity);
                    if (resultInfo == null) {
                        resultInfo = getOderId(chargeInfo, activity);
                        FLogger.d("普通获取订单信息");
                    } else {
                        FLogger.d("特殊渠道获取订单信息");
                    }
                    if (resultInfo != null && resultInfo.code == 0) {
                        if (!TextUtils.isEmpty(resultInfo.data)) {
                            try {
                                JSONObject orderObject = new JSONObject(resultInfo.data);
                                // order_id is required. order_sign, cut_pay and ext use optString,
                                // which gives an empty string when the key is absent.
                                chargeInfo.setOrderId(orderObject.getString("order_id"));
                                setOrderId(orderObject.getString("order_id"));
                                FLogger.d("这里是订单" + getOrderId());
                                chargeInfo.setOrderSign(orderObject.optString("order_sign"));
                                chargeInfo.setCut_pay(orderObject.optString("cut_pay"));
                                chargeInfo.setExt(orderObject.optString("ext"));
                                // For these platform ids the sign is taken from a field inside the
                                // ext JSON. An empty or malformed ext throws here, which the catch
                                // reports as 5003 and marks as failed.
                                if (chanleId == 32) {
                                    String ext = orderObject.optString("ext");
                                    JSONObject extObject = new JSONObject(ext);
                                    chargeInfo.setOrderSign(extObject.optString("sign"));
                                }
                                if (chanleId == 202 || chanleId == 10202) {
                                    String ext = orderObject.optString("ext");
                                    JSONObject extObject = new JSONObject(ext);
                                    chargeInfo.setOrderSign(extObject.optString("game_sign"));
                                }
                                // Success is marked only after every field has parsed, and the
                                // advert order report is sent only then.
                                chargeInfo.setState(true);
                                /**
                                 * 上报广告
                                 */
                                advertCreateOrderReport(activity, chargeInfo);


                            } catch (JSONException e) {
                                CommonReporter.getInstance().reportInfo(new ReportInfo(5003, "解析订单json失败", e, resultInfo.toString()));
                                chargeInfo.setState(false);
                                e.printStackTrace();
                            }
                        } else {
                            // Empty data is reported as 5004, and the preset failed state and
                            // message are kept.
                            CommonReporter.getInstance().reportInfo(new ReportInfo(5004, "服务端返回的  data字段 为空", null, resultInfo.toString()));
                        }
                    } else {
                        if (Constants.AUTO_TEST) {//脚本内置代码
                            AutoTestCenter.AutoTestEvent("Gowan融合调起充值页面失败-code:" + resultInfo.code + "-msg:" + resultInfo.msg);
                        }

                        CommonReporter.getInstance().reportInfo(new ReportInfo(5005, "服务端返回的订单信息为空或者code字段不为0", null, "resultInfo.toString()"));
                        chargeInfo.setState(false);

                        // The server's message replaces the generic one, so the handler's toast
                        // shows the server's reason.
                        chargeInfo.setMsg(resultInfo.msg);
                    }
                    //进行下单
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = chargeInfo;
                    getOrderHandler.sendMessage(msg);
                    isSendOrder = true;

                }
            }
        });
    }

    private void advertCreateOrderReport(Context context, CommonSdkChargeInfo chargeInfo) {
        // Without an advert observer, neither the report nor the saved order happens. The saved
        // order is what onResume's backToGame works with.
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(context, AdvertStatusEnum.SDK_CREATE_ORDER, chargeInfo);
            AdvertOrderManager.getInstance(context).saveOrderInfo(chargeInfo, CommonSdkImpl.chandID);
        }

    }

    private void checkChargeUserInfo(CommonSdkChargeInfo chargeInfo) {
        // With no role data submitted yet, the charge keeps whatever role fields the game
        // supplied.
        if (mCommonSdkExtendData != null) {
            chargeInfo.setRoleName(mCommonSdkExtendData.getRoleName());
            chargeInfo.setRoleId(mCommonSdkExtendData.getRoleId());
            chargeInfo.setServerId(mCommonSdkExtendData.getServceId());
            chargeInfo.setServerName(mCommonSdkExtendData.getServceName());
        }
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }


    @Override
    public ResultInfo getOderId(CommonSdkChargeInfo chargeInfo, Activity activity) {
        JSONObject object = new JSONObject();
        try {
            // The server request gets {"issign":1} when the channel needs a charge sign, and no
            // extra object otherwise.
            if (isNeedChargeSign()) {
                object.put("issign", 1);
            } else {
                object = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiClient.getInstance(activity).orderCreate(chargeInfo, object);
    }


    @Override
    public boolean showExitView(Activity activity) {
        // Records the activity and asks the channel to show its exit view. The result is false
        // when no channel implementation is loaded.
        mActivity = activity;

        if (mImpl != null) {
            return mImpl.showExitView(activity);
        }

        return false;
    }

    @Override
    public boolean getAdult(Activity activity) {
        // Records the activity and asks the channel for the adult status. The result is false when
        // no channel implementation is loaded.
        mActivity = activity;

        if (mImpl != null) {
            return mImpl.getAdult(activity);
        }

        return false;
    }

    @Override
    public void setDebug(boolean onOff) {
        if (mImpl != null) {
            mImpl.setDebug(onOff);
        }
    }

    @Override
    public void reLogin(Activity activity, CommonSdkLoginInfo info) {
        // Unlike login, this skips the ban and init checks and goes straight to the channel
        // relogin.
        mActivity = activity;
        ApiClient.getInstance(activity).setFromId("");// 重置渠道参数
        InstallAppReceiver.registerInstallAppBroadcastReceiver(activity);
        if (mImpl != null) {
            mImpl.reLogin(activity, info);
        }
    }

    @Override
    public boolean showPersonView(Activity activity) {

        // Records the activity and asks the channel to show its account view. The result is false
        // when no channel implementation is loaded.
        mActivity = activity;

        if (mImpl != null) {
            return mImpl.showPersonView(activity);
        }
        return false;
    }

    @Override
    public void controlFlow(Activity activity, boolean isShow) {
        // The channel's own floating view is toggled first, then this layer's logo. The logo is
        // placed at the left edge, a third of the way down the screen; for example, a screen 1920
        // pixels tall gives y = 640.
        if (mImpl != null) {
            mImpl.controlFlow(activity, isShow);
        }
        // 融合层的悬浮 logo：游戏回到前台时显示，离开时移除
        if (isShow) {
            FloatWindowManager.createLogoWindow(activity, new int[]{0, activity.getResources().getDisplayMetrics().heightPixels / 3}, chanleId);
        } else {
            FloatWindowManager.removeLogoWindow(activity);
        }
    }

    @Override
    public void submitExtendData(final Activity activity, final CommonSdkExtendData data) {
        // The flag is set even when the call returns early, so the charge reminder is silenced
        // before a user exists.
        isSubmitData = true;
        // Without a channel user id the role data is not stored, not sent to the server and not
        // passed to the channel.
        if (TextUtils.isEmpty(mImpl.getUserId())) {
            return;
        }
        mCommonSdkExtendData = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                // The server role login runs on its own looper thread, while the channel submit
                // below runs on the caller's thread.
                ApiClient.getInstance(activity).roleLogin(data, null);

                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();

        mImpl.submitExtendData(mActivity, data);
        FLogger.d(data);

    }

    public int getPlatformChanleId(Context context) {

        return PhoneInfoUtil.getplatformChanleId(context);
    }

    public void sendExtendDataRoleCreate(final Activity activity, final CommonSdkExtendData data) {
        isSubmitData = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty creation time only produces a warning toast; the data is still sent
                // below.
                if (TextUtils.isEmpty(data.getRoleCTime())) {
                    ToastUtil.toastInfo(activity, "角色创建时间不能为空！");
                }
            }
        });

        // The advert and channel hooks run first. Then the server role login follows on a worker
        // thread, but only when the server role create returns 0.
        roleCreate(activity, data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    if (ApiClient.getInstance(activity).roleCreate(data, null) == 0) {
                        ApiClient.getInstance(activity).roleLogin(data, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();


    }


    public void sendExtendDataRoleLevelUpdate(final Activity activity, final CommonSdkExtendData data) {

        // The advert and channel hooks run first. Then the server level update runs on its own
        // looper thread, with any exception printed.
        roleLevelUpdate(activity, data);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    ApiClient.getInstance(activity).roleLevelUpdate(data, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    public void sendExtendDataRoleMsg(Activity activity, CommonSdkExtendData data) {
        // Forwarded only when the channel implements YYBRoleDataAnaly; otherwise the call has no
        // effect.
        if (mImpl instanceof YYBRoleDataAnaly) {
            ((YYBRoleDataAnaly) mImpl).roleMsg(activity, data);
        }
    }

    public void sendExtendDataRoleTask(Activity activity, CommonSdkExtendData data) {
        // Forwarded only when the channel implements YYBRoleDataAnaly; otherwise the call has no
        // effect.
        if (mImpl instanceof YYBRoleDataAnaly) {
            ((YYBRoleDataAnaly) mImpl).roleTask(activity, data);
        }
    }

    public void sendExtendDataRoleHonor(Activity activity, CommonSdkExtendData data) {
        // Forwarded only when the channel implements YYBRoleDataAnaly; otherwise the call has no
        // effect.
        if (mImpl instanceof YYBRoleDataAnaly) {
            ((YYBRoleDataAnaly) mImpl).roleHonor(activity, data);
        }
    }

    public void openImmersive() {
        // Forwarded only when the channel implements YYBRoleDataAnaly; otherwise the call has no
        // effect.
        if (mImpl instanceof YYBRoleDataAnaly) {
            ((YYBRoleDataAnaly) mImpl).openImmersive();
        }
    }

    protected static void sendAction(final Activity activity, String url, String action) {
        // Runs a login verification request on a worker thread with its own looper, in the same
        // way as the other server calls here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                ApiClient.getInstance(activity).userLoginVerify(null);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }


        }).start();
    }

    @Override
    public void onStart(Activity activity) {
        if (mImpl instanceof ActivityCycle) {
            ((ActivityCycle) mImpl).onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mImpl instanceof ActivityCycle) {
            ((ActivityCycle) mImpl).onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {

        // The advert resume report and the order check in backToGame run before the channel's
        // onResume, and only when an advert observer exists.
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_RESUME, null);
            AdvertOrderManager.getInstance(activity).backToGame();
        }
        if (mImpl instanceof ActivityCycle) {
            ((ActivityCycle) mImpl).onResume(activity);
            Log.i("commonsdk", "sdk.onResume");

        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_PAUSE, null);
        }
        if (mImpl instanceof ActivityCycle) {
            ((ActivityCycle) mImpl).onPause(activity);
            Log.i("commonsdk", "sdk.onPause");
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mImpl instanceof ActivityCycle) {
            ((ActivityCycle) mImpl).onStop(activity);

        }
    }

    @Override
    public void DoRelease(Activity activity) {
        // Clearing the flag makes the next login run server init and channel init again. It also
        // makes charge and hasExitView refuse until then.
        isInitOK = false;
        LoginTimeLogManager.getInstance(activity).closeTimeTaskSystem();
        mImpl.DoRelease(activity);
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_DESTROY, null);
        }

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mImpl instanceof ActivityCycle) {
            ((ActivityCycle) mImpl).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (mImpl instanceof ActivityCycle) {
            ((ActivityCycle) mImpl).onNewIntent(activity, intent);
        }
    }

    @Override
    public void roleCreate(Activity activity, CommonSdkExtendData data) {
        // The advert report is sent before the channel hook, and either step is skipped when its
        // target is missing.
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.GAME_CREATE_ROLE, data);

        }
        if (mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly) mImpl).roleCreate(activity, data);
        }
    }


    @Override
    public void roleLevelUpdate(Activity activity, CommonSdkExtendData data) {
        // The advert level report is sent before the channel hook, and either step is skipped when
        // its target is missing.
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.GAME_UPDATE_LEVEL, data);

        }
        if (mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly) mImpl).roleLevelUpdate(activity, data);
        }
    }


    @Override
    public String getUserId() {


        return mImpl.getUserId();
    }

    @Override
    public String getVersionName() {


        return mImpl.getVersionName();
    }

    @Override
    public String getChannelID() {

        return mImpl.getChannelID();
    }

    @Override
    public boolean hasExitView() {

        // Before init succeeds this answers false, so the game uses its own exit flow rather than
        // calling the channel.
        if (!isInitOK) {
            Log.d("commonsdk", "初始化失败，hasExitView return false");
            return false;
        }
        return mImpl.hasExitView();
    }

    @Override
    public boolean isNeedChargeSign() {

        return mImpl.isNeedChargeSign();
    }

    @Override
    public void initWelcomeActivity(final Activity mActivity, final DALVOTORCallback dalvotorCallback) {

        /**
         * 这个方法要运行在闪屏页面里面
         * uc 渠道下带 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动时直接关闭
         */
        if (PhoneInfoUtil.getplatformChanleId(mActivity) == 13) {
            FLogger.d("WelcomeAcitivity oncreate to uc");
            if ((mActivity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                FLogger.d("WelcomeAcitivity uc onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
                mActivity.finish();
                return;
            }
        }
        // The splash can run before init, so the channel class is loaded here if the Application
        // hook has not already done so.
        if (mImpl == null) {
            mImpl = getCommonInterfaceImpl(mActivity);
            FLogger.w("dalvotor_common", "initWelcomeActivity ..");
        }

        if (mImpl instanceof IWelcome) {
            ((IWelcome) mImpl).initWelcomeActivity(mActivity, dalvotorCallback);
        }
        // With a logo, a 1.5-second fade from 0.3 to full opacity runs, and the game is told to
        // continue when it ends. The cast requires the splash activity to be a WelcomeAcitivity.
        boolean haslogo = PhoneInfoUtil.getHasLogo(mActivity);
        FLogger.d("hasLogo: " + haslogo);
        if (haslogo) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);
            alphaAnimation.setDuration(1500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dalvotorCallback.onSuccess(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ((WelcomeAcitivity) mActivity).setView(alphaAnimation);
        } else {

            // Without a logo the game continues at once, but only when a channel implementation
            // was found; otherwise no callback is made.
            if (mImpl != null) {
                dalvotorCallback.onSuccess(null);
            }
        }


    }

    /**
     * Reports the logout through the game's callback, as the channel's own logout does.
     */
    public void logOut(Activity activity) {
        // Going through the wrapped callback also stops the login time task before the game is
        // told.
        mBack.logoutOnFinish("注销", 0);
    }

    public void share(String url, String name) {
        if (mImpl instanceof YYBRoleDataAnaly) {
            ((YYBRoleDataAnaly) mImpl).share(url, name);
        }
    }

    /**
     * Wraps the game's callback so this layer can act first. Login results are parsed for advert
     * reports, and exit, relogin and logout stop the login time task before the game's callback
     * runs.
     */
    private CommonSdkCallBack wrapCallBack(final CommonSdkCallBack commonSdkCallBack) {
        return new CommonSdkCallBack() {

            @Override
            public void initOnFinish(String result, int code) {

                commonSdkCallBack.initOnFinish(result, code);

            }

            @Override
            public void loginOnFinish(String result, int code) {
                // Any result other than the failure text is treated as JSON. Malformed JSON only
                // prints a trace, and the game's callback is still called below.
                if (!result.equals("登录失败")) {
                    try {
                        JSONObject loginJson = new JSONObject(result);
                        // A missing "is_register" defaults to "1", so a login without it is
                        // reported to the advert observer as a registration too.
                        String register = loginJson.optString("is_register", "1");

                        String userId = loginJson.optString("user_id", "user_id");

                        // With an observer, up to three reports go out in order: registration when
                        // flagged, then login, then the user id, whose default value is "user_id"
                        // when the field is missing.
                        if (register.equals("1") && mAdvertImpl != null) {

                            mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_REGISTER, loginJson);
                        }
                        if (mAdvertImpl != null) {

                            mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_LOGIN, loginJson);
                        }
                        if (mAdvertImpl != null) {
                            mAdvertImpl.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_USER_ID, userId);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                commonSdkCallBack.loginOnFinish(result, code);
            }

            @Override
            public void chargeOnFinish(String result, int code) {
                commonSdkCallBack.chargeOnFinish(result, code);
            }

            @Override
            public void exitViewOnFinish(String result, int code) {
                LoginTimeLogManager.getInstance(mActivity).closeTimeTaskSystem();
                commonSdkCallBack.exitViewOnFinish(result, code);

            }

            @Override
            public void getAdultOnFinish(String result, int code) {
                commonSdkCallBack.getAdultOnFinish(result, code);
            }

            @Override
            public void ReloginOnFinish(String result, int code) {
                LoginTimeLogManager.getInstance(mActivity).closeTimeTaskSystem();
                commonSdkCallBack.ReloginOnFinish(result, code);
            }

            @Override
            public void logoutOnFinish(String result, int code) {
                LoginTimeLogManager.getInstance(mActivity).closeTimeTaskSystem();
                commonSdkCallBack.logoutOnFinish(result, code);
            }

            @Override
            public void realNameOnFinish(int code) {
                commonSdkCallBack.realNameOnFinish(code);
            }
        };
    }

    public void go2SwitchEnvironment(Activity activity) {
        // Shows the environment switch dialog through the activity's framework fragment manager
        // under the tag "switchEnvironment".
        MySwitchEnvironmentDialog dialog = new MySwitchEnvironmentDialog();
        dialog.setActivity(activity);
        dialog.show(activity.getFragmentManager(), "switchEnvironment");
    }

    public void sysUserId(String userid) {

    }

    @Deprecated
    public void startAdvert(Activity activity) {
    }
}
