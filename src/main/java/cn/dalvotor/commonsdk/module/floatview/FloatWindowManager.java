/*
 * Keeps one process-wide floating ball, its LayoutParams and a cached WindowManager, all in static
 * fields. createLogoWindow builds the FloatWindow and the params on first use, adds the window,
 * and 500 ms later re-applies the stored position through FloatWindow.updateInitWindow. The params
 * object is shared with the view, so drags move the same x/y that later re-creations reuse.
 * removeLogoWindow detaches the view and clears the reference so the next create builds a fresh
 * one. switchPopupWindow is the tap entry point and rejects calls that come within 500 ms of the
 * last accepted one.
 */
package cn.dalvotor.commonsdk.module.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import cn.dalvotor.sdk.util.Logger;

/**
 * logo创建管理类
 */
public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";

    private static WindowManager mWindowManager;
    private static FloatWindow logoWindow;
    private static int mChannalId;
    private static int logoChannelId;
    private static Object lock = new Object();

    /**
     * 创建浮动窗口
     *
     * @param context
     * @param loc
     * @param channelId
     */
    public static void createLogoWindow(final Activity context, int[] loc, int channelId) {
        logoChannelId = channelId;
        try {
            Logger.d(TAG, "createLogoWindow");
            WindowManager windowManager = getWindowManager(context.getApplicationContext());
            // A second call while a window is already showing adds nothing and only schedules the
            // delayed position refresh.
            if (logoWindow == null) {
                logoWindow = new FloatWindow(context);
                logoWindow.setClickable(true);
                // The params are built once per process and survive removeLogoWindow, so a
                // re-created ball reappears at its last dragged position and loc is then ignored.
                if (logoWindowParams == null) {
                    logoWindowParams = new WindowManager.LayoutParams();
                    logoWindowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE; // 8.0 起不再允许 TYPE_PHONE

                    // 设置图片格式，效果为背景透明
                    logoWindowParams.format = PixelFormat.RGBA_8888;

                    // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
                    logoWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                    // 设置浮动窗口相对于屏幕左边的位置
                    logoWindowParams.gravity = Gravity.LEFT | Gravity.TOP;

                    // 设置窗口初始宽
                    logoWindowParams.width = FloatWindow.viewWidth;

                    // 设置窗口初始高
                    logoWindowParams.height = FloatWindow.viewHeight;

                    /**
                     * 设置浮动窗口最初位置的X、Y坐标
                     */
                    logoWindowParams.x = loc[0];
                    logoWindowParams.y = loc[1];
                }
                logoWindow.setParams(logoWindowParams);
                windowManager.addView(logoWindow, logoWindowParams);
            }

            // Handler() binds to the calling thread's looper, so this must be called from a thread
            // that has one, such as the main thread; otherwise the constructor throws and the
            // catch below handles it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int appType = context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    if (logoWindow != null) {
                        // 延迟刷新一次悬浮窗位置
                        logoWindow.updateInitWindow(logoWindowParams.x, logoWindowParams.y);
                    }
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
            if (logoWindow != null && logoWindow.getParent() == null) {
                logoWindow = null; // 没有加上的窗口，下次重新创建
            }
        }
    }

    /**
     * Initialised when the class loads, so a click within 500 ms of the first use of this class is
     * rejected.
     */
    private static long time = System.currentTimeMillis();

    /**
     * 点击事件
     * 过滤过于频繁的点击
     *
     * @param activity
     */
    public static void switchPopupWindow(Activity activity) {
        /**
         * 判断是否重复点击   点击间隔500毫秒
         */
        long nowTime = System.currentTimeMillis();
        // One static timestamp shared by all callers; a call arriving 300 ms after an accepted one
        // is logged and ignored.
        if (nowTime - time > 500) {
            time = nowTime;

        } else {
            Logger.d(TAG, "点击太频繁，改点击无效");
            return;
        }

    }

    //悬浮窗的初始位置和大小
    public static WindowManager.LayoutParams logoWindowParams;

    /**
     * 移除悬浮窗
     *
     * @param context
     */
    public static void removeLogoWindow(Context context) {
        try {
            // Calling this when nothing is showing does nothing, so repeated calls are harmless.
            if (logoWindow != null) {
                WindowManager windowManager = getWindowManager(context.getApplicationContext());
                windowManager.removeView(logoWindow);
                logoWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 用于获取系统服务的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    public static WindowManager getWindowManager(Context context) {
        try {
            // Whichever context arrives first decides the cached instance. createLogoWindow passes
            // the application context before the FloatWindow constructor asks with the Activity.
            // If getSystemService throws, null is returned.
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mWindowManager;
    }

}
