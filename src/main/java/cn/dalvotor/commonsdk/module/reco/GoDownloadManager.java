/*
 * Downloads an app package described by a ReInfo into an app-specific external folder, then opens
 * the system installer once the download finishes. downloadFile builds the save path and checks
 * that it stays inside that folder. It skips the download when an equal or newer version is
 * already installed, or already saved locally, in which case it installs the saved file. Otherwise
 * it enqueues a DownloadManager request, or opens the URL in a browser when the downloads provider
 * is disabled. Enqueued tasks are kept by id in downloadMap, and a completion receiver hands each
 * finished id to checkStatus on a worker thread, which on success calls startInstall. getInstance
 * must be called with an Activity first, because it sets the static context and base path every
 * other method uses.
 */
package cn.dalvotor.commonsdk.module.reco;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.util.UIUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;
import cn.dalvotor.commonsdk.util.thread.pool.NetWorkThreadManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GoDownloadManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile GoDownloadManager instance = null;

    /**
     * Taken from the first Activity passed to getInstance and never replaced; it is used for
     * reports, toasts, stored counters and starting the permission screen.
     */
    private static Activity mActivity;
    private static Context mContext;
    private DownloadManager downloadManagerImp;

    /**
     * Absolute path of the app's external "recomend" files folder, or null when external storage
     * is unavailable; downloadFile returns early while it is empty.
     */
    private static String BASE_PATH;
    private static String subDir = "recomend";
    /**
     * Maps a DownloadManager id, written as a decimal string, to the ReInfo enqueued under it;
     * addTaskToQueue fills it and checkStatus drains it, both synchronized on this instance.
     */
    private Map<String, ReInfo> downloadMap;
    private GoDownloadManager() {
        if (downloadMap == null) {
            downloadMap = new HashMap<String, ReInfo>();
        }
    }

    /**
     * Only the first call sets the Activity, application context and BASE_PATH; the Activity
     * passed to later calls is ignored.
     */
    public static GoDownloadManager getInstance(Activity activity) {
        if (mActivity == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
            File dir = mContext.getExternalFilesDir(subDir); // 外部存储不可用时为 null，不下载
            BASE_PATH = dir == null ? null : dir.getAbsolutePath();
            FLogger.d("dalvotor_common", "BASE_PATH=" + BASE_PATH);
        }

        if (instance == null) {
            synchronized (GoDownloadManager.class) {
                if (instance == null) {
                    instance = new GoDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized with checkStatus so downloadMap and the receiver registration change under one
     * lock. Example: BASE_PATH "/x/recomend" and save name "a.apk" give the save path
     * "/x/recomend/a.apk".
     */
    public synchronized void downloadFile(ReInfo info) {

        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            return;
        }

        if (TextUtils.isEmpty(BASE_PATH)){
            return;
        }

        // The save path is rebuilt on every call, overwriting whatever path the ReInfo carried
        // before.
        info.setSavePath(BASE_PATH + "/" + info.getSaveName());
        FLogger.i("dalvotor_common", info.toString());

        // Runs before checkShouldDown because that method may delete or install the file at this
        // path.
        if (!isInsideBasePath(info.getSavePath())) {
            FLogger.e("dalvotor_common", "保存路径不在下载目录内,不下载");
            return;
        }

        if (!checkShouldDown(info)) {
            FLogger.e("dalvotor_common", "最终不下载");
            return;
        }

        if (canDownloadState()) {
            addTaskToQueue(info);
        } else {
            downloadByBrowser(info);
        }
    }


    /**
     * Both paths are resolved canonically so "..", "." or symbolic links in the save name cannot
     * leave the folder: a name "../x.apk" resolves to the folder's parent and fails the prefix
     * test. Appending the separator also rejects the folder itself and a sibling such as
     * "recomend2". An IOException counts as outside.
     */
    private static boolean isInsideBasePath(String path) {
        try {
            String base = new File(BASE_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            FLogger.Ex("dalvotor_common", e);
            return false;
        }
    }

    /**
     * The preference flag is written before the browser is opened, so it stays set even if
     * startActivity throws. NEW_TASK is needed because mContext is the application context. Any
     * exception is logged and swallowed, and then nothing is reported.
     */
    private void downloadByBrowser(ReInfo info) {
        try {
            String key = info.getPackageName() + FloatReManager.NOT_SHOW_BY_BROWSER;
            FloatReManager.setBoolean(mContext, key, true);
            FLogger.e("dalvotor_common", "通过浏览器创建下载任务");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(info.getUrl()));
            mContext.startActivity(intent);

            FLogger.i("dalvotor_common", "上报开始通过浏览器下载 code:5");
            ApiClient.getInstance(mActivity).reportRecommend(FloatReManager.DOWNLOAD_BYBROWSER_START, info);
        } catch (Exception e) {
            FLogger.e("dalvotor_common", e.getMessage());
        }
    }

    /**
     * The map entry is removed before the status is read, so each id is handled at most once. A
     * broadcast that arrives while the task is paused, pending or running therefore consumes the
     * entry, and later broadcasts for that id return early. downloadManagerImp is already set
     * here, because entries exist only after addTaskToQueue.
     */
    protected synchronized void checkStatus(long id) {

        ReInfo reInfo = downloadMap.get(id + "");
        downloadMap.remove(id + "");
        if (reInfo == null) {
            return; // 不是这里加入的下载（或已处理过）
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManagerImp.query(query);
        // An empty cursor, for example a task the user removed, does nothing except close the
        // cursor.
        if (cursor.moveToFirst()) {

            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    FLogger.w("dalvotor_common", id + "下载暂停");
                    break;
                case DownloadManager.STATUS_PENDING:
                    FLogger.w("dalvotor_common", id + "下载延迟");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，不做任何事情
                    FLogger.d("dalvotor_common", id + "正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    FLogger.i("dalvotor_common", reInfo.getSaveName() + "_" + id + "下载完成");

                    FLogger.i("dalvotor_common", "上报开始通过app下载成功 code:6");
                    ApiClient.getInstance(mActivity).reportRecommend(FloatReManager.DOWNLOADED_BYAPP, reInfo);

                    File sysFile = new File(reInfo.getSavePath());
                    if (!sysFile.exists()) {
                        FLogger.e("dalvotor_common", "文件不存在");
                        return;
                    }
//					6.0及以上不调用downloadManager.getUriForDownloadedFile()方法
                    Uri fileUri = null;
                    // Below Android 6.0 the Uri comes from DownloadManager; from 6.0 a file Uri is
                    // built from the save path and the user is told by toast to allow unknown
                    // sources. Only install, the pre-7.0 path, uses this Uri; installForN and
                    // installForO build their own.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        fileUri = downloadManagerImp.getUriForDownloadedFile(id);
                    } else {
                        fileUri = Uri.fromFile(new File(reInfo.getSavePath()));
                        UIUtil.toastOnMain(mActivity, "请允许安装未知来源的应用");
                    }

                    if (fileUri != null) {
                        FLogger.d("dalvotor_common", fileUri.toString());
                        setPermission(reInfo.getSavePath());
                        // The receiver stays registered while other enqueued downloads still await
                        // their completion broadcast.
                        if (downloadMap.isEmpty()) { // 其它下载还要等完成广播
                            mContext.unregisterReceiver(receiver);
                        }
                        // 调起安装界面
                        startInstall(reInfo, fileUri);

                        FLogger.i("dalvotor_common", "上报调起安装 code:7");
                        ApiClient.getInstance(mActivity).reportRecommend(FloatReManager.DOWNLOAD_NOTIKFY_INSTALL, reInfo);
                    } else {
                        FLogger.e("dalvotor_common", "downloadFileUri is null");
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    FLogger.e("dalvotor_common", id + "下载失败");
                    //下载失败什么都不做
                    break;
            }
        }
        cursor.close();
    }

    /**
     * Below Android 7.0 the file Uri is handed to the installer directly with the APK MIME type;
     * failures to start it are only logged.
     */
    private static void install(ReInfo info, Uri fileUri) {
        try {
            FLogger.e("dalvotor_common", "7.0以下安装");
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            mContext.startActivity(installIntent);
        } catch (Exception e) {
            FLogger.Ex("dalvotor_common", e);
        }
    }

    /**
     * From Android 7.0 a file Uri cannot be shared with another app, so a FileProvider content Uri
     * is used, with read permission granted to the installer. The class is looked up by
     * reflection, first in the support library and then in AndroidX. When neither is present, the
     * method returns without installing. The authority is the package name plus ".fileprovider".
     */
    private static void installForN(ReInfo info) {
        FLogger.e("dalvotor_common", "7.0到8.0以下安装");
        File file = new File(info.getSavePath());
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            FLogger.i("dalvotor_common", "getPackageName:" + mContext.getPackageName());

            Class<?> clazz = null;
            try {
                clazz = Class.forName("android.support.v4.content.FileProvider");
            } catch (Exception e) {
            }
            if (clazz == null){
                try {
                    clazz = Class.forName("androidx.core.content.FileProvider");
                } catch (Exception e) {
                }
            }
            if (clazz == null) {
                return;
            }

            Method getUriForFile = clazz.getMethod("getUriForFile", Context.class, String.class,
                    File.class);
            Uri fileUri = (Uri) getUriForFile.invoke(null, mContext, mContext.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

            mContext.startActivity(intent);
        } catch (Exception e) {
            FLogger.Ex("dalvotor_common", e);
        }
    }

    /**
     * canRequestPackageInstalls decides the path. When it is allowed, installForN runs at once.
     * Otherwise a listener is stored in the static field of Go_OPermissionActivity and that screen
     * is started; success continues with installForN, and failure only logs. A second request made
     * before the first answer replaces the earlier listener.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void installForO(ReInfo info) {
        try {
            FLogger.e("dalvotor_common", "8.0以上安装");
            boolean hasInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
            FLogger.e("dalvotor_common", "是否允许安装:" + hasInstallPermission);
            if (hasInstallPermission) {
                installForN(info);
            } else {
                Go_OPermissionActivity.listener = new AndroidOInstallPermissionListener() {
                    @Override
                    public void permissionSuccess() {
                        Log.i("dalvotor_common", "授权成功");
                        installForN(info);
                    }

                    @Override
                    public void permissionFail() {
                        Log.i("dalvotor_common", "授权失败");
                    }
                };
                Intent intent = new Intent(mActivity, Go_OPermissionActivity.class);
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            FLogger.Ex("dalvotor_common", e);
        }
    }

    /**
     * The install count per package is read before it is incremented, so only the second launch is
     * reported. For example, a stored 1 reports DOWNLOAD_NOTIKFY_AGAIN and then stores 2; third
     * and later launches are not reported. The installer path depends on API level: below 24 uses
     * install, 24 and 25 use installForN, and 26 and up use installForO.
     */
    public static void startInstall(ReInfo info, Uri fileUri) {

        String key = info.getPackageName() + FloatReManager.NOT_SHOW_IF_DOWNLOADED;
        int installCount = FloatReManager.getInt(mActivity, key);
        //上报第二次开始安装
        if (installCount == 1) {
            FLogger.i("dalvotor_common", "上报第二次调起安装 code:8");
            ApiClient.getInstance(mActivity).reportRecommend(FloatReManager.DOWNLOAD_NOTIKFY_AGAIN, info);
        }
//		存储多少次安装
        FloatReManager.setInt(mActivity, key, installCount + 1);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            install(info, fileUri);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            installForN(info);
        } else {
            installForO(info);
        }
    }

    /**
     * 添加下载任务到下载队列
     *
     * @param info
     */
    private void addTaskToQueue(ReInfo info) {
        try {
            FLogger.e("dalvotor_common", "通过DownloadManager创建下载任务");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.getUrl()));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);// 设置可允许网络类型
            request.setAllowedOverRoaming(false);// 禁止漫游
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);// 下载中显示通知栏
            request.setTitle(info.getSavePath());// 设置通知栏标题
            Uri mDownloadedUri = Uri.fromFile(new File(info.getSavePath()));// 设置文件下载路径
            request.setDestinationUri(mDownloadedUri);// 文件下载路径
            request.setDescription(info.getSavePath() + " 下载中...");// 设置通知栏描述
            request.setVisibleInDownloadsUi(true);

            // This replaces the destination set by setDestinationUri above. It resolves to the
            // same external files folder and name as BASE_PATH plus save name, so checkStatus
            // finds the file at getSavePath.
            request.setDestinationInExternalFilesDir(mContext, subDir, info.getSaveName());

            // Created lazily and kept, because checkStatus needs the same service to query the
            // finished task.
            if (downloadManagerImp == null) {
                downloadManagerImp = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }

            long id = downloadManagerImp.enqueue(request);
            info.setId(id);

            // The key is the id as a decimal string, the same form checkStatus uses to look it up.
            downloadMap.put(id + "", info);

            // If anything above throws, such as a malformed URL or a failed enqueue, the catch
            // only logs. From the enqueue onward, a failure means no map entry, no registration
            // and no report.
            mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            FLogger.i("dalvotor_common", "上报开始通过app下载 code:4");
            ApiClient.getInstance(mActivity).reportRecommend(FloatReManager.DOWNLOAD_BYAPP_START, info);

        } catch (Exception e) {
            FLogger.e("dalvotor_common", "异常" + e.getMessage());
        }
    }


    /**
     * onReceive runs on the main thread, so the cursor query and the install are moved to the
     * network thread pool. A missing id extra becomes -1, which has no map entry, so checkStatus
     * returns at once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                NetWorkThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        checkStatus(id);
                    }
                });
            }
        }
    };
    /**
     * Starts a separate chmod 777 process on the given path and does not wait for it to finish;
     * only an IOException from starting the process is logged.
     */
    public static void setPermission(String apk_absolute_path) {
        String command = "chmod 777 " + apk_absolute_path;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            FLogger.Ex("dalvotor_common", e);
        }
    }


    /**
     * The installed-package check runs first; when it returns false, the saved file is not looked
     * at. checkLocalFile can itself launch the installer and return false, so a false result from
     * here does not always mean nothing happened.
     */
    private boolean checkShouldDown(ReInfo reInfo) {
//      是否应该下载
        boolean shouldApk = checkLocalApk(reInfo);
        if (!shouldApk) {
            return false;
        }

//      是否应该下载
        boolean shouldFile = checkLocalFile(reInfo);
        if (!shouldFile) {
            return false;
        }

        return true;
    }

    //	检查本地文件是否存在，返回true，表示要下载，返回false,表示不要下载
    private boolean checkLocalFile(ReInfo reInfo) {
        String absolute = reInfo.getSavePath();
        FLogger.i("dalvotor_common", "全路径:" + absolute);
        File file = new File(absolute);
        // A missing path, or a directory at that path, means there is nothing usable to compare,
        // so the download proceeds.
        if (!file.exists() || !file.isFile()) {
            FLogger.i("dalvotor_common", "本地文件不存在,下载");
            return true;
        }

        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info =
                    pm.getPackageArchiveInfo(absolute,
                            PackageManager.GET_ACTIVITIES);
            if (info == null) {
                FLogger.i("dalvotor_common", "获取不到本地apk的信息,删除原有,下载!");
                file.delete();
            }

            // Example with server versionCode 10: a saved archive at 12 or 10 is installed as it
            // is and the download is skipped, while one at 9 is deleted and downloaded again. Any
            // exception here deletes the file and leads to a download.
            if (info.versionCode >= reInfo.getVersionCode()) {
                FLogger.i("dalvotor_common", "本地版本:" + info.versionCode + " 网络版本: " + reInfo.getVersionCode() + " 本地apk的版本比较大或者相等,不用下载调起安装");
                startInstall(reInfo, Uri.fromFile(new File(reInfo.getSavePath())));
                return false;
            } else {
                FLogger.i("dalvotor_common", "本地版本:" + info.versionCode + " 网络版本: " + reInfo.getVersionCode() + " 本地apk的版本比较小,删除原有,下载!");
                file.delete();
            }
        } catch (Exception e) {
            FLogger.Ex("dalvotor_common", e);
            file.delete();
            FLogger.i("dalvotor_common", "异常,删除原有,下载!");
        }
        return true;
    }

    /**
     * 检查本地应用是否已经安装
     *
     * @param reInfo
     * @return true，表示要下载，false,表示不要下载
     */
    public boolean checkLocalApk(ReInfo reInfo) {
        // The package name is matched case-insensitively. An empty or null list is treated as not
        // installed, so the download proceeds.
        List<PackageInfo> packInfos = mContext.getPackageManager().getInstalledPackages(0);
        if (packInfos == null || packInfos.isEmpty()) {
            FLogger.i("dalvotor_common", "未获取到包名列表,默认表示没安装");
            return true;
        }

        for (int i = 0; i < packInfos.size(); i++) {
            if (packInfos.get(i).packageName.equalsIgnoreCase(reInfo.getPackageName())) {
                FLogger.i("dalvotor_common", "检测到有安装:" + reInfo.getPackageName());
                // Example with server versionCode 6: installed 5 returns true and the download
                // proceeds. Installed 6 or higher returns false and deletes any leftover archive
                // at the save path.
                if (packInfos.get(i).versionCode < reInfo.getVersionCode()) {
                    FLogger.i("dalvotor_common", reInfo.getPackageName() + "本地安装版本:" + packInfos.get(i).versionCode + " 网络版本: " + reInfo.getVersionCode() + " 本地安装的版本较小");
                    return true;
                } else {
                    FLogger.i("dalvotor_common", reInfo.getPackageName() + "本地安装版本:" + packInfos.get(i).versionCode + " 网络版本: " + reInfo.getVersionCode() + " 本地安装的版本和服务器版本一样或者较大,不下载");
//					检测到本地还有安装包,删除
                    try {
                        File file = new File(reInfo.getSavePath());
                        if (file.exists()) {
                            FLogger.i("dalvotor_common", "检测到本地还有安装包,删除");
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
        }

        FLogger.i("dalvotor_common", "检测到未安装:" + reInfo.getPackageName());
        return true;
    }

    /**
     * 检测下载管理器是否可用
     */
    private static boolean canDownloadState() {

        try {
            // Reads the enabled setting of the system downloads provider package. The three
            // disabled states return false, which sends downloadFile to the browser instead. Any
            // exception, such as the package not existing, also returns false; default and enabled
            // states return true.
            int state = mContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {

                return false;
            }
        } catch (Exception e) {
            FLogger.Ex("dalvotor_common", e);
            return false;
        }
        return true;
    }

    /**
     * Implemented inline by installForO and stored in Go_OPermissionActivity.listener; the success
     * callback continues with installForN, while the failure callback only logs.
     */
    public interface AndroidOInstallPermissionListener {
        /**
         * 授权成功
         */
        void permissionSuccess();

        /**
         * 授权失败
         */
        void permissionFail();
    }
}
