/*
 * Shows toasts from any thread, posting to the main looper when the calling thread has none.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 工具, 在没有 Looper 的线程调用时转到主线程显示
 */
public class ToastUitl {

    public static void ToastMessage(Context context, String message) {
        ToastMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void ToastMessage(final Context context, final String message, final int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Toast needs a Looper on the calling thread; a thread that has one, even a non-main one,
        // shows directly, while a null context or empty message shows nothing.
        if (Looper.myLooper() == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        } else {
            Toast.makeText(context, message, duration).show();
        }
    }
}
