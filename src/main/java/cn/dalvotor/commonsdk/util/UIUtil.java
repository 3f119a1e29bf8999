/*
 * Small screen helpers: dp-to-pixel conversion, screen size read from the activity's default
 * display metrics, and toasts that always go through runOnUiThread.
 */
package cn.dalvotor.commonsdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 界面工具
 */
public class UIUtil {

    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.75 is 8.75,
        // plus 0.5 gives 9.25, truncated to 9 rather than 8.
        return (int) (dp * density + 0.5f);
    }

    public static WindowManager getWindowManager(Activity activity) {
        return (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics on the default display reports the app's usable display area, which can leave
        // out system bars.
        getWindowManager(activity).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager(activity).getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 在主线程显示长提示
     */
    public static void toastOnMain(Activity activity, String msg) {
        show(activity, msg, Toast.LENGTH_LONG);
    }

    /**
     * 在主线程显示短提示
     */
    public static void toastShortOnMain(Activity activity, String msg) {
        show(activity, msg, Toast.LENGTH_SHORT);
    }

    private static void show(final Activity activity, final String msg, final int duration) {
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the toast at once when already on the UI thread, otherwise posts it
        // there; a null activity returns silently.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, duration).show();
            }
        });
    }
}
