/*
 * Keeps the SDK's process-wide state in static fields, together with the steps that fill it. The
 * callback form of getInitData asks the server for init data. On code 0 it sets isInit, downloads
 * the floating-menu and ad images, shows the init notice, restores a stored login session and
 * caches the raw JSON. The one-argument getInitData rebuilds the same state from that cached JSON
 * without a network call. A daemon Timer started by startLoggerTask uploads usage logs every three
 * minutes, and the Service itself returns no binder.
 */
package cn.dalvotor.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.Common3KCallBack;
import cn.dalvotor.sdk.api.InitCallBack;
import cn.dalvotor.sdk.api.LoginCallBack;
import cn.dalvotor.sdk.db.UserDataBase;
import cn.dalvotor.sdk.download.DownloadJob;
import cn.dalvotor.sdk.entry.InitNotice;
import cn.dalvotor.sdk.entry.InitResult;
import cn.dalvotor.sdk.entry.RoleData;
import cn.dalvotor.sdk.entry.Session;
import cn.dalvotor.sdk.entry.UserInfo;
import cn.dalvotor.sdk.ui.TipsDialog;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.FileUtil;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ToastUitl;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DalvotorService extends Service {
    /**
     * One shared timer; a non-null value means the log task has already been scheduled.
     */
    private static Timer loggerTimer;
    /**
     * Parsed init response, set by either getInitData and read by downloadFloatImages.
     */
    public static InitResult initResult;
    public static Session mSession;
    public static LoginCallBack loginCallBack;
    public static Common3KCallBack commonCallBack;
    public static boolean isInit = false;
    public static boolean isLogin = false;
    public static RoleData roleData;


    /**
     * Does nothing if a session is already loaded. Otherwise it takes the first stored session; if
     * the database is empty, it builds one from the file-based user record and writes it to the
     * database so that later calls find it there.
     */
    public static void autoLoadUser(Context context) {
        UserDataBase userDB = UserDataBase.getInstance(context);
        if (mSession == null) {
            Session[] mSessions = userDB.getAllSessions();
            if (mSessions != null && mSessions.length > 0) {
                mSession = mSessions[0];
            } else {
                // 数据库 为空，查找旧版的文件数据
                UserInfo userInfo = FileUtil.getUserInfo(context);
                if (userInfo != null) {
                    mSession = new Session();
                    mSession.userName = userInfo.getUserName();
                    mSession.password = userInfo.getUserPassword();
                }
                userDB.update(mSession);
            }
        } else {
            Logger.d("init no user");
        }
    }

    /**
     * 处理初始化逻辑
     *
     * @param context
     */
    protected static void getInitData(final boolean internal, final Activity context, String fromId, String gameId, final InitCallBack initCallBack) {
        ApiClient.getInstance(context).init(context, fromId, gameId, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                // A null parse shows the network-error toast in the failure branch below.
                initResult = InitResult.parseJson(result);
                if (initResult != null && initResult.getCode() == 0) {
                    isInit = true;
                    if (internal) {
                        initCallBack.callback(0, "初始化成功");
                    }
                    downloadFloatImages(context);
                    showInitNotice(context, initResult.getInitNotice());
                    autoLoadUser(context);
                    // The raw reply is saved only after a code-0 result, and the one-argument
                    // overload reads it back.
                    FileUtil.saveInitData(context, result);
                } else if (internal) {
                    ToastUitl.ToastMessage(context, initResult == null ? "网络异常, 初始化失败" : "初始化失败, " + initResult.getMessage());
                    initCallBack.callback(1, "初始化失败");
                }
            }

        });
        if (!internal) {
            initCallBack.callback(0, "初始化成功");
        }
    }

    /**
     * Synchronized, so concurrent callers cannot both parse the cache and both show the notice. It
     * returns the in-memory result if there is one. Otherwise it parses the saved JSON and, on
     * code 0, runs the same setup as a live init; any other outcome returns null.
     */
    public static synchronized InitResult getInitData(final Activity context) {
        if (initResult == null) {
            String result = FileUtil.getInitData(context);
            initResult = InitResult.parseJson(result);
            if (initResult != null && initResult.getCode() == 0) {
                isInit = true;
                downloadFloatImages(context);
                showInitNotice(context, initResult.getInitNotice());
                autoLoadUser(context);
                return initResult;
            } else {
                return null;
            }
        } else {
            return initResult;
        }
    }

    /**
     * 下载菜单和广告
     */
    protected static void downloadFloatImages(Context context) {
        if (initResult != null && initResult.getFloatMenus() != null) {
            // The index is 1-based: with three menus, indexes 1, 2 and 3 each save icon and icon2,
            // and index 0 is left for the ad image below.
            for (int i = 1; i <= initResult.getFloatMenus().size(); i++) {
                String url = initResult.getFloatMenus().get(i - 1).getIcon();
                String downUrl = initResult.getFloatMenus().get(i - 1).getIcon2();
                File file = FileUtil.getIconSavedFile(i, url);
                Logger.d("file: " + file);
                if (file != null && !file.exists()) {
                    DownloadJob job = new DownloadJob(context, url, file, 0);
                    job.start();
                }
                file = FileUtil.getIconSavedFile(i, downUrl);
                if (file != null && !file.exists()) {
                    DownloadJob job = new DownloadJob(context, downUrl, file, 0);
                    job.start();
                }
            }
        }
        if (initResult.getFloatAd() != null) {
            String adImageUrl = initResult.getFloatAd().getMenuAdImageUrl();
            File adFile = FileUtil.getIconSavedFile(0, adImageUrl);
            if (adFile != null && !adFile.exists()) {
                DownloadJob adJob = new DownloadJob(context, adImageUrl, adFile, 0);
                adJob.start();
            }
        }
    }

    /**
     * 展示公告弹窗
     *
     * @param context
     * @param initNotice
     */
    private static void showInitNotice(final Activity context, final InitNotice initNotice) {
        // With no notice, nothing is shown and nothing is logged.
        if (initNotice == null) {
            return;
        }
        // The notice log is sent with first argument 0 when the notice is shown, and with 1 when
        // the user confirms.
        ApiClient.getInstance(context).sendNoticeLog(0, initNotice.getId(), 0);
        String bannerImage;
        //判断横屏还是竖排, 展示不同banner图
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bannerImage = initNotice.getImage();
        } else {
            bannerImage = initNotice.getLandImage();
        }
        if (!TextUtils.isEmpty(bannerImage)) {
            DialogHelper.showNoticeAdDialog(context, bannerImage, initNotice.getUrl(), initNotice.getTitle());
            return;
        }
        // The button label depends on whether the notice has a link; without one, confirm just
        // closes the dialog.
        final boolean hasUrlJump = !TextUtils.isEmpty(initNotice.getUrl());
        final String btnText = hasUrlJump ? "查看详情" : "好的, 我知道了";
        TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoCancel(context, initNotice.getTitle(), initNotice.getContent(), btnText);
        tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
            @Override
            public void onConfirm() {
                if (hasUrlJump) {
                    ApiClient.getInstance(context).sendNoticeLog(1, initNotice.getId(), 0);
                    // urlType "1" opens the link in an external viewer through ACTION_VIEW; any
                    // other type opens WebviewPageActivity with flag 1.
                    if ("1".equals(initNotice.getUrlType())) {
                        Uri uri = Uri.parse(initNotice.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WebviewPageActivity.class);
                        intent.putExtra("webview_url", initNotice.getUrl());
                        intent.putExtra("flag", 1);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // stopForeground(false) ends foreground status but keeps any notification that was posted;
        // the shared log timer is cancelled as well.
        stopForeground(false);
        Logger.d("DalvotorService onDestroy");
        stopLoggerTask();
        super.onDestroy();
    }

    /**
     * 定时上传悬浮窗、登录注册和菜单日志
     * 3分钟执行一次
     */
    public static void startLoggerTask(Context context) {
        // Schedules at most once per process: the first run is immediate, then one every 180 *
        // 1000 ms, which is 3 minutes. The daemon timer holds the given context for as long as it
        // runs.
        if (loggerTimer == null) {
            LoggerTimerTask loggerTask = new LoggerTimerTask(context);
            loggerTimer = new Timer(true);
            loggerTimer.schedule(loggerTask, 0, 180 * 1000);
        }
    }

    private static class LoggerTimerTask extends TimerTask {
        private Context mContext;

        public LoggerTimerTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // Each tick sends the three log types one after another on the timer thread.
            ApiClient.getInstance(mContext).sendFloatViewLog();
            ApiClient.getInstance(mContext).sendLoginRegisterLog();
            ApiClient.getInstance(mContext).sendMenuLog();
        }

    }

    /**
     * Cancels the timer but leaves the static field set, so a later startLoggerTask sees a
     * non-null timer and does not schedule again.
     */
    public void stopLoggerTask() {
        if (loggerTimer != null) {
            loggerTimer.cancel();
        }
    }
}
