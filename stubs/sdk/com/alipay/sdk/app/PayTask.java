// Stand-in for the Alipay SDK's pay task (com.alipay.sdk.app.PayTask), billing: an Alipay cashier
// URL is intercepted and answered unpaid ("6001"); any other URL is not intercepted.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    /** The user left the cashier without paying. */
    private static final String RESULT_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns whether the URL is an Alipay cashier page (an http(s) URL on an alipay host) and so
     * was taken over; the callback then gets the unpaid result on the main thread.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowLoading, final H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        boolean cashier = ("http".equals(scheme) || "https".equals(scheme)) && host != null
                && host.toLowerCase().contains("alipay");
        if (!cashier) {
            return false;
        }
        Log.d("PayTask", "cashier " + url + " from " + activity.getClass().getSimpleName() + ": unpaid");
        String returnUrl = uri.isHierarchical() ? uri.getQueryParameter("return_url") : null;
        final H5PayResultModel result = new H5PayResultModel(RESULT_CANCELLED, returnUrl == null ? "" : returnUrl);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(result);
            }
        });
        return true;
    }
}
