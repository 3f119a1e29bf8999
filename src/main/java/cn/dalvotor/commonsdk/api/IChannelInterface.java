/*
 * Optional channel hooks whose signatures match ISdkManager's updateApk, onWindowFocusChanged and
 * showReLoginBefore.
 */
package cn.dalvotor.commonsdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * 渠道可选能力：更新包、窗口焦点、重新登录前处理
 */
public interface IChannelInterface {

    void updateApk(Context context, boolean isZipan, Handler handler);

    void onWindowFocusChanged();

    void showReLoginBefore(Activity activity);
}
