/*
 * Shows one floating recommendation image over an activity's window, but only after a chain of
 * checks against per-package preference flags and the installed package list. show runs those
 * checks and builds a shared static window layout once. It then creates or reuses the view on the
 * UI thread, wires its close, image and not-show callbacks, and adds it to the window. hide
 * removes the view and clears the static view and layout, so the next show rebuilds them. All
 * state is static, and flags and counters live in one private preferences file keyed by package
 * name plus a suffix.
 */
package cn.dalvotor.commonsdk.module.reco;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.util.UIUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.io.File;
import java.util.List;

/**
 * @desc 广告view 管理类
 */
public class FloatReManager {

    /**
     * Event codes sent to ApiClient.reportRecommend; of these, this class itself sends only
     * SHOW_AD, NOT_SHOW_USER and CLOSE_AD.
     */
    public static final int SHOW_AD = 1;
    public static final int NOT_SHOW_USER = 2;
    public static final int CLOSE_AD = 3;
    public static final int DOWNLOAD_BYAPP_START = 4;
    public static final int DOWNLOAD_BYBROWSER_START = 5;
    public static final int DOWNLOADED_BYAPP = 6;
    public static final int DOWNLOAD_NOTIKFY_INSTALL = 7;
    public static final int DOWNLOAD_NOTIKFY_AGAIN = 8;

    /**
     * Static overlay state shared by every caller: set by show, cleared by hide or by a failed
     * add; isShow stops a second overlay from being added.
     */
    private static DalvotorReView floatAdView;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static boolean isShow = false;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Fraction of each screen dimension the overlay takes; e.g. a 1080x1920 screen gives 648x1152,
     * placed at x=216, y=384 so it is centered.
     */
    private static float scaleSize = 0.6f;
    /**
     * Suffixes appended to a package name to build preference keys, e.g. "com.example.app" +
     * NOT_SHOW_BY_USER.
     */
    public static final String NOT_SHOW_BY_USER = "notshowflag1";
    public static final String NOT_SHOW_IF_DOWNLOADED = "notshowflag2";
    public static final String NOT_SHOW_BY_BROWSER = "notshowflag3";
    /**
     * Name of the single preferences file read and written by all four accessors below.
     */
    private static String NOT_SHOW_THIS_APK_AD = "dalvotor_ad";

    /**
     * Each gate below returns silently: already showing, empty package name, user opt-out, earlier
     * browser download, installed version not older, install prompted twice, or missing image or
     * download URL.
     */
    public static void show(final Activity activity, final ReInfo info) {
        if (isShow) {
            return;
        }

        //判断传的内容是否可以显示
        if (TextUtils.isEmpty(info.getPackageName())) {
            return;
        }

        // Kept final so the onClickNotShow callback writes the same key this gate reads on later
        // shows.
        final String notShowByUserKey = info.getPackageName() + NOT_SHOW_BY_USER;
        //用户设置了不再显示此apk的广告
        if (getBoolean(activity, notShowByUserKey)) {
            FLogger.e("dalvotor_common", "用户设置了 不再显示此apk的广告:" + notShowByUserKey);
            return;
        }
        FLogger.e("dalvotor_common", "用户未设置 不再显示此apk的广告:" + notShowByUserKey);

        final String notShowByBrowserKey = info.getPackageName() + NOT_SHOW_BY_BROWSER;
        //检测已经因为跳转浏览器下载了此apk，不再弹出广告
        if (getBoolean(activity, notShowByBrowserKey)) {
            FLogger.e("dalvotor_common", "跳转过浏览器一次，不用再次下载" + notShowByBrowserKey);
            return;
        }
        FLogger.e("dalvotor_common", "没有跳转过浏览器下载" + notShowByBrowserKey);

        //1.检测本地包名是否存在，存在且版本号大于等于网络版本，不弹窗
        if (!checkLocalApk(activity, info)) {
            FLogger.e("dalvotor_common", "已安装,不再下载");
            return;
        }

        //2.检测是否下载未安装,如果已经下载,且调起安装次数达到2次，那么不再弹窗
        int times = getInt(activity, info.getPackageName() + NOT_SHOW_IF_DOWNLOADED);
        FLogger.v("dalvotor_common", "此apk如果已下载,调起安装次数为 " + times);
        if (times >= 2) {
            FLogger.d("dalvotor_common", "此apk如果已下载  调起安装过2次,不再继续");
            return;
        }

        if (TextUtils.isEmpty(info.getImgUrl()) || TextUtils.isEmpty(info.getUrl())) {
            FLogger.e("dalvotor_common", "apkurl or imgurl is null stop show");
            return;
        }

        // Built only when null, so geometry and window token come from the activity given to the
        // first show after a clear; later shows reuse them unchanged.
        if (layoutParams == null) {
            screenWidth = UIUtil.getScreenWidth(activity);
            screenHeight = UIUtil.getScreenHeight(activity);
            windowManager = UIUtil.getWindowManager(activity);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.format = PixelFormat.RGBA_8888;
            // NOT_TOUCH_MODAL lets touches outside the overlay reach the activity, and
            // NOT_FOCUSABLE leaves key input with the activity.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            int width = (int) (screenWidth * scaleSize);
            int height = (int) (screenHeight * scaleSize);
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.x = (screenWidth - width) / 2;
            layoutParams.y = (screenHeight - height) / 2;
            // An attached dialog type needs the activity's window token, taken from its decor view
            // below.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            final IBinder token = activity.getWindow().getDecorView()
                    .getWindowToken();
            layoutParams.token = token;//绑定到当前activity的窗口
        }

        // View creation, listener setup and addView all run on the UI thread, even when show is
        // called from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is reused while it exists and is set to null on hide or a failed add, so
                // every show after those builds a new view.
                if (floatAdView == null) {
                    floatAdView = new DalvotorReView(activity);
                }
                try {
                    floatAdView.setImage(info.getImgUrl());
                    //监听广告的点击操作
                    floatAdView.setAdListener(new DalvotorReView.onClickAdListener() {
                        @Override
                        public void onClickClose() {
                            // The overlay is removed before the close event is reported.
                            hide(activity, info);
                            FLogger.i("dalvotor_common", "上报点击关闭 code:" + CLOSE_AD);
                            ApiClient.getInstance(activity).reportRecommend(CLOSE_AD, info);
                        }

                        @Override
                        public void onClickImage() {
                            // The download is started before the overlay is hidden.
                            GoDownloadManager.getInstance(activity).downloadFile(info);
                            //点击了跳转图片 隐藏界面
                            hide(activity, info);
                        }

                        @Override
                        public void onClickNotShow() {
                            // Stores the current value of DalvotorReView.isCkeckNotDisplay under
                            // this package's opt-out key, which the show gate checks next time.
                            setBoolean(activity, notShowByUserKey, DalvotorReView.isCkeckNotDisplay);
                        }
                    });

                    //插入到指定的窗口
                    windowManager.addView(floatAdView, layoutParams);
                    // Set only after addView succeeds, so a failed add leaves show free to run
                    // again.
                    isShow = true;
                    FLogger.i("dalvotor_common", "上报显示广告 code:" + SHOW_AD);
                    ApiClient.getInstance(activity).reportRecommend(SHOW_AD, info);
                } catch (Exception e) {
                    // Clearing layoutParams and the view forces the geometry, token and view to be
                    // rebuilt with the next show's activity. isShow stays false here, so a later
                    // show may try again.
                    layoutParams = null;
                    floatAdView = null;
                    FLogger.Ex("dalvotor_common", e);
                }
            }
        });


    }

    /**
     * Removing the overlay also clears layoutParams, so the next show recomputes size and position
     * for the new orientation. The info passed to hide here is null, so a NOT_SHOW_USER report
     * sent from this path carries null.
     */
    public static void onConfigurationChanged(Configuration newConfig, Activity activity) {
        FLogger.e("dalvotor_common", "onConfigurationChanged");
        hide(activity, null);
    }

    /**
     * Does nothing when no overlay is shown; otherwise removal and state clearing run on the UI
     * thread, and exceptions are only logged.
     */
    public static void hide(final Activity activity, final ReInfo ad) {
        if (isShow) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UIUtil.getWindowManager(activity).removeViewImmediate(floatAdView);
                        isShow = false;
                        layoutParams = null;
                        floatAdView = null;
                        // Reports the opt-out whenever the static checkbox flag is set at hide
                        // time, whichever action caused the hide.
                        if (DalvotorReView.isCkeckNotDisplay) {
                            FLogger.i("dalvotor_common", "上报用户设置不显示 code:" + NOT_SHOW_USER);
                            ApiClient.getInstance(activity).reportRecommend(NOT_SHOW_USER, ad);
                        }
                    } catch (Exception e) {
                        FLogger.Ex("dalvotor_common", e);
                    }
                }
            });
        }
    }

    /**
     * 检测是否已安装
     *
     * @param activity
     * @param info
     *
     * @return true 可以下载，不存在，或者包名存在，版本又低，false不下载不弹框
     */
    private static boolean checkLocalApk(Activity activity, ReInfo info) {
        // Flag 0 asks for basic package info; the list is scanned linearly with a case-insensitive
        // package name match.
        List<PackageInfo> packageInfoList = activity.getPackageManager().getInstalledPackages(0);
        if (packageInfoList != null && !packageInfoList.isEmpty()) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                //包名存在，再检测版本号
                if (packageInfoList.get(i).packageName.equalsIgnoreCase(info.getPackageName())) {
                    FLogger.i("dalvotor_common", "检测到有安装:" + info.getPackageName());
                    // E.g. installed 3 and server 5 returns true, so the ad may show; installed 5
                    // and server 5 returns false, and a leftover file at the save path is deleted.
                    if (packageInfoList.get(i).versionCode < info.getVersionCode()) {//如果本地存在的版本 比网络小 则下载 并输出版本信息
                        FLogger.i("dalvotor_common", info.getPackageName() + "本地安装版本:" + packageInfoList.get(i).versionCode + " 网络版本: " + info.getVersionCode() + " 本地安装的版本较小");
                        return true;
                    } else {
                        FLogger.i("dalvotor_common", info.getPackageName() + "本地安装版本:" + packageInfoList.get(i).versionCode + " 网络版本: " + info.getVersionCode() + " 本地安装的版本和服务器版本一样或者较大,不下载");
                        //已经安装了，删除本地残留的安装包
                        try {
                            File file = new File(info.getSavePath());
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
            // No installed package matched, so downloading is allowed.
            FLogger.i("dalvotor_common", "检测到未安装:" + info.getPackageName());
            return true;
        } else {
            // A null or empty list is treated as not installed and falls through to true.
            FLogger.i("dalvotor_common", "未获取到包名列表,默认表示没安装");
        }
        return true;
    }

    /**
     * commit writes synchronously and returns whether it succeeded; synchronized on the class
     * serializes all four preference accessors.
     */
    public synchronized static boolean setBoolean(Context context, String key, boolean
            value) {
        // All flags and counters live in one preferences file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOT_SHOW_THIS_APK_AD, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    /**
     * Keys never written read as false, so every gate that uses this passes for a new package.
     */
    public synchronized static boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOT_SHOW_THIS_APK_AD, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Writes synchronously with commit; the result is not returned.
     */
    public synchronized static void setInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOT_SHOW_THIS_APK_AD, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Keys never written read as 0.
     */
    public synchronized static int getInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOT_SHOW_THIS_APK_AD, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }
}
