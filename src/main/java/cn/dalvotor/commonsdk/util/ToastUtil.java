/*
 * Shows a short toast from any thread: on a thread that already has a Looper it shows right away,
 * otherwise it posts to the main thread; a null context does nothing.
 */
package cn.dalvotor.commonsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示。在有 Looper 的线程上直接显示，否则转到主线程显示。
 */
public class ToastUtil {

    public static void toastInfo(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
