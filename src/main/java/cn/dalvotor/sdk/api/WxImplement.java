/*
 * Handles a WeChat login request by checking whether the WeChat app is installed and showing a
 * toast. No authorization flow is started on either path: one message says WeChat is missing, the
 * other says the login is not supported. One lazily created instance holds the application
 * context.
 */
package cn.dalvotor.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ToastUitl;

/**
 * 微信登录入口. 授权成功时结果经 LoginActivity.onNewIntent 的 bundle(accessTokenResult, userInfoResult) 返回.
 * 本包不带微信开放平台SDK, 无法发起授权, 调用时提示用户无法使用微信登录.
 */
public class WxImplement {
    private static final String WX_PACKAGE = "com.tencent.mm";
    private static WxImplement instance;
    private Context mContext;

    private WxImplement(Context context) {
        // Keeps the application context so the singleton does not pin an Activity; a context
        // without one is kept as given.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized WxImplement getInstance(Context context) {
        if (instance == null) {
            instance = new WxImplement(context);
        }
        return instance;
    }

    public void ToWxLogin() {
        // getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
        // next line without an exception means WeChat is installed.
        boolean wxInstalled = true;
        try {
            mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            wxInstalled = false;
        }
        Logger.d("wx login requested, wechat installed: " + wxInstalled + ", wechat sdk: absent");
        // Both branches only show a message; neither starts a login or reports a result.
        if (!wxInstalled) {
            ToastUitl.ToastMessage(mContext, "未安装微信, 无法使用微信登录");
        } else {
            ToastUitl.ToastMessage(mContext, "当前版本不支持微信登录, 请使用账号或手机登录");
        }
    }
}
