/*
 * Hosts a web game page inside a native activity and links it to a login and payment SDK. onCreate
 * shows a welcome background, restores and loads the saved game URL, builds the layout, and starts
 * SDK init only after the OAID lookup returns. SDK callbacks drive the page: a successful login
 * posts message 0 to mHandler, which after one second passes the converted login data to the page
 * through the JS bridge, and a finished charge posts message 1. Logout and relogin hide the page
 * and reload url. Much of the state is static (mActivity, webView, jsBridge, url, uid) so that
 * mHandler and startH5GameStart can reach it, so onCreate must have run before they are used.
 */
package com.dalvotor.gameclient;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvotor.commonsdk.CommonSdkManger;
import cn.dalvotor.commonsdk.api.CommonSdkCallBack;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.CommonSdkInitInfo;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.commonsdk.util.UIUtil;
import cn.dalvotor.sdk.util.DialogHelper;

import com.dalvotor.commonsdk_platformsdk.components.JsBridge;
import com.dalvotor.commonsdk_platformsdk.components.NativeMethod;
import com.dalvotor.commonsdk_platformsdk.model.DataConvert;
import com.dalvotor.commonsdk_platformsdk.ui.MyWebView;
import com.dalvotor.utils.OaidUtil;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import cn.dalvotor.commonsdk.util.SpUtils;
import com.dalvotor.utils.callback.onOaidCallBack;
import cn.dalvotor.commonsdk.util.log.FLogger;
import com.kepan.xxwy.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Preferences key for the game URL; startH5GameStart writes it and onCreate reads it back on
     * the next launch.
     */
    private static String SP_GAME_URL = "game_url";
    /**
     * Assigned in initNativeSdk; loginOnFinish and sendExtData call methods on it.
     */
    private CommonSdkManger manger;

    /**
     * Set in onCreate; the static members use it to post work to the UI thread and to reach
     * preferences.
     */
    public static Activity mActivity;
    public final static String TAG = "commonsdkH5Client";
    /**
     * Filled with fixed values in initNativeSdk; the login path sets its uid.
     */
    CommonSdkChargeInfo info;

    /**
     * Full-screen overlay added last in initView, so it sits above the page when visible; a failed
     * login shows it, and a tap on it reopens the SDK relogin view and hides it again.
     */
    private static View reloginview;
    // 判断是否重新登录
    public static boolean relogined = false;
    /**
     * Stays empty until a login reports a user id; while it is empty, onPageFinished keeps the
     * page hidden.
     */
    public static String uid = "";
    /**
     * Holds the OAID from the lookup, or null when the lookup returned an empty value.
     */
    public static String imei;
    private Activity activity;

    private TextView debugToggle;
    private Boolean webViewHidden = false;
    private View backgroundView;
    private RelativeLayout rootLayout;
    /**
     * Created in onCreate; loginOnFinish only creates a new one if exitViewOnFinish has set it to
     * null.
     */
    public static MyWebView webView;
    public static JsBridge jsBridge;
    private AlertDialog exitDialog;
    /**
     * Current game URL, taken from preferences in onCreate and replaced by startH5GameStart;
     * logout, relogin and message 2 reload it.
     */
    public static String url = "";
    /**
     * Shown by initView; dismissed by the first finished page load or by message 2 after five
     * seconds.
     */
    public static Dialog progressDialog;

    public static final int shell_version = 1; // 外壳版本
    /**
     * SDK 回调
     */
    public CommonSdkCallBack sdkCallBack = new CommonSdkCallBack() {
        @Override
        public void initOnFinish(String msg, int code) {
            System.out.println(msg);
            Logger.d("initOnFinish:" + msg + " code:" + code);
        }

        @Override
        public void loginOnFinish(String result, int code) {
            // A nonzero code means the login failed; the overlay is brought to the front so the
            // next tap anywhere on screen starts a relogin.
            if (code != 0) {
                Logger.d("正在准备重新登录");
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloginview.setVisibility(View.VISIBLE);
                        reloginview.bringToFront();
                    }
                });
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    Logger.d("登录数据:" + object.toString());
                    // getString throws JSONException when userId is absent, which skips the rest
                    // of this branch.
                    uid = object.getString("userId");
                    Logger.d("uid: " + uid, "commonsdk");

                    // 登录数据须包含平台渠道号, 缺失时抛出 JSONException
                    object.getInt("platformChanleId");
                    // If userId is empty, the SDK's stored user id is used instead, and if that is
                    // also empty the login view is opened again; the code below still runs with
                    // the empty id.
                    if (TextUtils.isEmpty(uid)) {
                        uid = manger.getCurrentUserId(mActivity);
                        if (TextUtils.isEmpty(uid)) {
                            manger.showLoginView(mActivity, null);
                        }
                    }
                    // The page is notified only while JsBridge.login_suc is true; the flag is
                    // cleared at the end, so a repeated callback does nothing until the flag is
                    // set to true again.
                    if (JsBridge.login_suc) {
                        info.setUid(uid);
                        relogined = false;
                        Logger.d("onLoginSuc");
                        Message loginMessage = new Message();
                        loginMessage.obj = result;
                        loginMessage.what = 0;
                        // what = 0 is handled by mHandler one second later, which passes result to
                        // the page as the LOGIN call.
                        mHandler.sendMessageDelayed(loginMessage, 1000);
                        //显示WEb游戏界面

                        MainActivity.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reference is null only after exitViewOnFinish destroyed it;
                                // in that case a new view is created here.
                                if (webView == null) {
                                    webView = new MyWebView(MainActivity.this.activity);
                                }
                                webView.setVisibility(View.VISIBLE);
                            }
                        });
                        JsBridge.login_suc = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void exitViewOnFinish(String result, int code) {
            // Code 0 confirms the exit: the page is destroyed, the SDK is released and the
            // activity finishes.
            if (code == 0) {
                FLogger.d("结束游戏");
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
                CommonSdkManger.getInstance().onDestroy(mActivity);
                mActivity.finish();
            }
        }

        @Override
        public void chargeOnFinish(String result, int code) {
            if (code == 0) {
                Logger.d("chargeOnFinish:" + result);
                // Message 1 reports the payment to the page as a PAY call with "3" and no data.
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void realNameOnFinish(int age) {
            System.out.println("age:" + age);
        }

        @Override
        public void getAdultOnFinish(String result, int code) {

        }

        @Override
        public void logoutOnFinish(String data, int code) {
            if (code == 0) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page is hidden and reloaded from url; it stays hidden until the next
                        // login success makes it visible.
                        webView.setVisibility(View.INVISIBLE);
                        relogined = true;
                        webView.loadUrl(url);
                    }
                });
            }
        }

        @Override
        public void ReloginOnFinish(String data, int code) {
            webView.setVisibility(View.INVISIBLE);
            relogined = true;
            webView.loadUrl(url);
        }
    };

    /**
     * Dispatches by msg.what: 0 passes login data to the page, 1 reports a payment, 2 is the
     * five-second timeout posted by initView; other values are ignored.
     */
    public static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //登录成功
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //登录成功后执行调用,通知H5游戏
                            String loginParam = DataConvert.loginData((String) msg.obj);
                            jsBridge.commonJsMethod(NativeMethod.LOGIN, "1", loginParam);
                        }
                    });
                    break;
                case 1:
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jsBridge.commonJsMethod(NativeMethod.PAY, "3", null);
                        }
                    });
                    break;
                case 2:
                    // If after five seconds the page is still invisible, it is loaded again from
                    // url; for example, this covers a first launch where url was set by
                    // startH5GameStart after onCreate.
                    progressDialog.dismiss();
                    if (webView.getVisibility() == View.INVISIBLE) {
                        webView.loadUrl(url);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before either setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();

        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Temporary welcome screen; initView replaces it with rootLayout.
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(getResources().getIdentifier("dalvotor_welecome", "drawable", getPackageName()));
        setContentView(layout);


        activity = this;
        mActivity = this;

        // A URL saved on an earlier launch lets loading start at once; when nothing is saved, the
        // isEmpty check below skips the load.
        url = SpUtils.getStringValue(mActivity, SP_GAME_URL);
        // The web view has to exist before initWeb and initView, which both use it.
        webView = new MyWebView(mActivity);
        initWeb();

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }


        initView();
        // SDK init waits for the OAID result. Until it arrives, manger and info are null, and the
        // back key shows the local exit dialog.
        OaidUtil.getInstance().MdidSdkInit(this, new onOaidCallBack() {
            @Override
            public void OnResult(String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    MainActivity.imei = oaid;
                    // The OAID is also saved to preferences so it is kept after the process ends.
                    SpUtils.setStringValue(activity, "dalvotor_oaid", oaid);
                } else {
                    MainActivity.imei = null;
                }

                Log.d("dalvotor", "获取到Imei:" + PhoneInfoUtil.getImeiFitstCode(MainActivity.this));

                initNativeSdk();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.parseColor("#000000"));
                }
            }
        });

    }

    public static void startH5GameStart(String params) {
        try {
            String fromId = new JSONObject(params).optString("from_id", "");
            if (!TextUtils.isEmpty(fromId)) {
                SpUtils.setStringValue(mActivity, "key_channelid", fromId);
            }
            //获取游戏url并保存
            MainActivity.url = new JSONObject(params).optString("app_game_url");

            if (!TextUtils.isEmpty(url)) {
                SpUtils.setStringValue(mActivity, SP_GAME_URL, url);
                //启动webview
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getUrl may be null before any load, so isEmpty is checked before equals;
                        // the comparison avoids reloading a page that onCreate already loaded from
                        // the saved URL.
                        if (TextUtils.isEmpty(webView.getUrl()) || !webView.getUrl().equals(url)) {
                            webView.loadUrl(url);
                        }
                    }
                });

            } else {
                // url is now empty here, but the saved preference keeps its earlier value.
                UIUtil.toastShortOnMain(mActivity, "服务器未配置游戏链接");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化sdk
     */
    private void initNativeSdk() {
        CommonSdkInitInfo initInfo = new CommonSdkInitInfo();
        // The SDK is set up for portrait mode.
        initInfo.setLandScape(false);
        manger = CommonSdkManger.getInstance();
        manger.initCommonSdk(mActivity, initInfo, sdkCallBack);


        Log.e("dalvotor", "channel: " + manger.getChanleId(mActivity));

        // Charge info with fixed role, server and product values; loginOnFinish later sets its
        // uid.
        this.info = new CommonSdkChargeInfo();
        this.info.setServerId("123");
        this.info.setRoleId("11");
        this.info.setRoleName("角色名");
        this.info.setRate(10);
        this.info.setProductName("元宝");
        this.info.setServerName("服务器名");
        this.info.setCallBackInfo("");
        this.info.setProductId("1");
        this.info.setCallbackURL("http://netgame.example/platform_api/game_notify.php");
        this.info.setLastMoney("0");
        this.info.setRoleLevel("22");
        this.info.setSociaty("帮派名字");
        this.info.setVipLevel("2");
    }

    @SuppressLint("ResourceType")
    private void initView() {
        // Built before the root layout but added to it last, so it draws above every other child.
        reloginview = new View(mActivity);
        LinearLayout.LayoutParams reloginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        reloginview.setLayoutParams(reloginParams);
        reloginview.setVisibility(View.GONE);
        reloginview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("识别到点击事件");
                CommonSdkManger.getInstance().showReLogionView(mActivity, null);
                reloginview.setVisibility(View.GONE);
            }
        });

        debugToggle = new TextView(mActivity);
        rootLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundView = View.inflate(mActivity, R.layout.activity_main, null);

        progressDialog = DialogHelper.showProgress(mActivity, "加载中", false);

        // Order of addView sets the drawing order from bottom to top: background, web view, debug
        // toggle, then the relogin overlay.
        rootLayout.addView(backgroundView, params);
        rootLayout.addView(webView, params);
        rootLayout.addView(debugToggle);
        FLogger.d("release打包类型");
        if ("release".equals("debug".trim())) {
            test_click();
        }


        // The page starts hidden and only becomes visible through the login path or the debug
        // toggle.
        webView.setVisibility(View.INVISIBLE);
        // Replaces the welcome layout set in onCreate.
        setContentView(rootLayout);

        rootLayout.addView(reloginview, params);
        Message message = new Message();
        message.what = 2;
        // Posts the what = 2 timeout handled by mHandler 5000 ms from now.
        mHandler.sendMessageDelayed(message, 5 * 1000);

    }

    /**
     * debugToggle must already be a child of a RelativeLayout, since its layout params are cast to
     * RelativeLayout.LayoutParams.
     */
    private void test_click() {
        // 设置这个悬浮的tView的宽高，位置，点击监听切换WebView显示/隐藏状态
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) debugToggle
                .getLayoutParams();
        lParams.width = 100;
        lParams.height = 100;
        lParams.topMargin = 0;
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        debugToggle.setLayoutParams(lParams);
        debugToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webViewHidden) {

                    progressDialog.dismiss();
                    webView.setVisibility(View.VISIBLE);
                    webViewHidden = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    webView.setVisibility(View.GONE);
                    webViewHidden = true;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });

    }


    /**
     * 初始化WebView
     */
    private void initWeb() {

        /**
         * 添加JS交互
         */
        jsBridge = JsBridge.GetIntances(activity, webView);
        // The page reaches the bridge through window.dalvotorWebview.
        webView.addJavascriptInterface(jsBridge,
                "dalvotorWebview");

        // The transparent background lets backgroundView show through the page while it loads.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundResource(R.drawable.dalvotor_splash);
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d("dalvotor", "准备加载:" + url);
                // Only the game's own site is loaded here, where the page reaches the native bridge;
                // a link to another site is handed to the browser.
                Uri target = Uri.parse(url), game = Uri.parse(MainActivity.url);
                if (!TextUtils.equals(target.getScheme(), game.getScheme())
                        || !TextUtils.equals(target.getAuthority(), game.getAuthority())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // false lets the web view load same-site links itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d("dalvotor", "开始加载" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("结束加载:" + url);

                // Each finished load dismisses the progress dialog; later calls have no visible
                // effect once it is closed.
                progressDialog.dismiss();
                // A page that finishes before a user has logged in stays hidden: the page only
                // becomes visible through the login path, and stays so for later loads.
                if (TextUtils.isEmpty(uid)) {
                    webView.setVisibility(View.INVISIBLE);
                }
            }


        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.d("进度.." + newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });

    }

    /**
     * Reports fixed role and server values to the SDK; manger is set only by initNativeSdk, so
     * this must run after it.
     */
    private void sendExtData() {
        CommonSdkExtendData data = new CommonSdkExtendData();
        data.setRoleId("123");
        data.setRoleName("角色名");
        data.setRoleLevel("33");

        data.setServceId("333");
        data.setServceName("所在服名");
        data.setVipLevel("1");

        data.setUserMoney("100");

        manger.sendExtendData(mActivity, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The SDK's own exit view is preferred when it has one; otherwise the local dialog
            // below is used.
            if (manger != null && manger.hasExitView(this)) {
                manger.ShowExitView(this);
            } else {
                showExitView(mActivity);
            }
            // The back key is always consumed, so it never closes the activity directly.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void showExitView(Activity activity) {
        // exitDialog is non-null only while the dialog is shown, so a second back press does not
        // open a second dialog; both buttons reset it.
        if (exitDialog != null) {
            Logger.d("dalvotor", "已弹出");
            return;
        }
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);

        }
        builder.setMessage("确定退出游戏?");
        // Not cancelable, so only the two buttons close it, and both reset exitDialog.
        builder.setCancelable(false);
        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("dalvotor", "点击了继续游戏");
                exitDialog = null;
            }
        });
        builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("dalvotor", "点击了退出游戏");
                exitDialog = null;
                jsBridge = null;

                mActivity.finish();
                // After finish, the whole process is ended, so no page or SDK state remains.
                android.os.Process.killProcess(android.os.Process.myPid());    //结束当前进程
                System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonSdkManger.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onStart() {
        super.onStart();
        CommonSdkManger.getInstance().onStart(mActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CommonSdkManger.getInstance().onRestart(mActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The floating view is turned on here and turned off in onPause, except when the activity
        // is finishing.
        CommonSdkManger.getInstance().controlFlowView(mActivity, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mActivity.isFinishing()) {
            CommonSdkManger.getInstance().controlFlowView(mActivity, false);
        }
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("dalvotor", "===========================onStop===================");
        CommonSdkManger.getInstance().onStop(mActivity);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes and activity results are passed on to the SDK.
        CommonSdkManger.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonSdkManger.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
