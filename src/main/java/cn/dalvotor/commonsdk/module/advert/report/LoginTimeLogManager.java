/*
 * Runs a Timer that repeatedly asks ApiClient to upload a login log while a session is open. The
 * first Activity passed to getInstance is kept for good and serves both the config check and the
 * upload. needSystem is switched off for good when the config resource is absent, after which both
 * the open and close calls do nothing.
 */
package cn.dalvotor.commonsdk.module.advert.report;

import android.app.Activity;

import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.Timer;
import java.util.TimerTask;

public class LoginTimeLogManager {



    private static LoginTimeLogManager manager;

    protected LoginTimeLogManager(Activity activity) {
        this.mActivity = activity;
    }

    public static LoginTimeLogManager getInstance(Activity activity) {
        if (manager == null) {
            // Later calls ignore their argument, so the stored Activity is always the one from the
            // first call.
            manager = new LoginTimeLogManager(activity);
        }
        return manager;
    }

    private Timer timer;
    private Activity mActivity;
    public boolean needSystem = true;

    /**
     * 开启登录日志上传定时器
     */
    public void openTimeTaskSystem() {
        if (!needSystem) {
            return;
        }
        if (mActivity.getClass().getResource("/META-INF/dalvotorConfig.properties") == null) {
            needSystem = false;
            return;
        }
        FLogger.d("开启日志登录上传定时器");
        if (timer == null) {
            timer = new Timer();
        }
        // The first upload happens 300000 ms (five minutes) after scheduling, then every five
        // minutes; each open call adds one more task to the same timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FLogger.d("正在上传日志登录");
                ApiClient.getInstance(mActivity).userLoginDotLog();
            }
        }, 300000, 300000);
    }



    /**
     *  关闭登录日志上传定时器
     */
    public void closeTimeTaskSystem() {
        if (!needSystem) {
            return;
        }
        FLogger.d("关闭登录日志上传定时器");
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot accept new tasks, so clearing it lets the next open call
            // create a fresh one.
            timer = null;
        }
    }
}
