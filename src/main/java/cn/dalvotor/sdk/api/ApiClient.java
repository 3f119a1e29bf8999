package cn.dalvotor.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.db.UserDataBase;
import cn.dalvotor.sdk.download.ThreadManager;
import cn.dalvotor.sdk.entry.DalvotorPayInfo;
import cn.dalvotor.sdk.entry.Session;
import cn.dalvotor.sdk.entry.User;
import cn.dalvotor.sdk.entry.UserInfo;
import cn.dalvotor.sdk.ui.stackview.BaseStackView;
import cn.dalvotor.sdk.util.LogUtil;
import com.dalvotor.utils.util.StrUtil;
import cn.dalvotor.sdk.util.UserFileUtil;
import cn.dalvotor.sdk.util.Utils;
import cn.dalvotor.commonsdk.util.log.FLogger;

import com.dalvotor.utils.Encryption;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import com.dalvotor.utils.util.EncoderUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求接口
 */
public class ApiClient {
    /**
     * Source id stored by init; it is static, so every instance shares the value from the latest
     * init.
     */
    public static String fromId;
    /**
     * Singleton created lazily by getInstance.
     */
    private static ApiClient appClient;
    /**
     * Game id from init; while it is empty, getCommonsdkParms falls back to the DALVOTOR_AppID
     * manifest meta-data.
     */
    protected static String gameId;
    /**
     * Context of the first getInstance caller, used for device queries, resources, log stores and
     * file paths.
     */
    protected Context mContext;
    /**
     * In-memory image cache keyed by URL, filled by the pool-thread loaders in getNetBitmap and
     * read again by their handlers on cache hits.
     */
    Map<String, Bitmap> mapBitmaps = new HashMap<>();
    /**
     * Passed to LogUtil.generateFloatViewLog; it turns false only after the server answers a
     * float-view log with code "0", see dealLogSendResult.
     */
    private boolean firstSend = true;

    /**
     * Protected, so callers normally go through getInstance and share one client.
     */
    protected ApiClient(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the shared client and creates it on the first call; any Context passed on a later
     * call is ignored, so the first caller's Context stays in use for as long as the process
     * lives.
     */
    public static ApiClient getInstance(Context context) {
        if (appClient == null) {
            appClient = new ApiClient(context);
        }
        return appClient;
    }

    /**
     * 通用参数
     */
    public void getCommonsdkParms(JSONObject json) {

        // Writes the shared device and game fields into the caller's JSON and replaces any keys of
        // the same names. Every request method calls this, so a field added here changes every
        // payload. platform is always "2", net is always 4, and version is a fixed SDK string. If
        // a put throws JSONException, the remaining fields are skipped and callers still encrypt
        // and send the partial object.
        try {
            json.put("from_id", Utils.getRealFromId(mContext));
            // An id given to init wins; for example, init(ctx, f, "", cb) leaves gameId empty, so
            // the meta-data value is sent instead.
            json.put("game_id", TextUtils.isEmpty(gameId) ? Utils.getMetaData(mContext, "DALVOTOR_AppID") : gameId);
            // Each getRealParm call swallows its own exceptions and yields "", so one failing
            // device query does not drop the other fields.
            json.put("imei", getRealParm("imei"));
            json.put("oaid", getRealParm("oaid"));
            json.put("mac", getRealParm("mac"));
            json.put("device", getRealParm("device"));
            json.put("screen", getRealParm("screen"));
            json.put("model", getRealParm("model"));
            json.put("platform", "2");
            json.put("system", getPhoneSystem());
            json.put("system_language", Locale.getDefault().getLanguage());
            json.put("net", 4);
            json.put("operator", PhoneInfoUtil.getOper(mContext));
            json.put("location", PhoneInfoUtil.getLocation(mContext));
            json.put("game_version", Utils.getGameVersion(mContext));
            json.put("version", "2.2.3");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Android release string, or "" if reading it throws.
     */
    public static String getPhoneSystem() {
        String pSystem = "";
        try {
            pSystem = Build.VERSION.RELEASE;
        } catch (Exception e) {
            pSystem = "";
            e.printStackTrace();
        }
        return pSystem;
    }

    /**
     * Maps a field name to its device value; an unknown name or any exception gives "". For model,
     * strings longer than 20 characters are cut to their first 19: a 25-character model is sent as
     * 19 characters, while a 20-character one is kept whole.
     */
    private String getRealParm(String code) {
        String res = "";
        try {
            if (code.equals("imei")) {
                res = PhoneInfoUtil.getImeiFitstCode(mContext);
            } else if (code.equals("oaid")) {
                res = PhoneInfoUtil.getOaidCode(mContext);
            } else if (code.equals("mac")) {
                res = PhoneInfoUtil.getMacAddress(mContext);
            } else if (code.equals("device")) {
                res = getDeviceCode(mContext);
            } else if (code.equals("screen")) {
                res = PhoneInfoUtil.getDisplay(mContext);
            } else if (code.equals("model")) {
                res = PhoneInfoUtil.getPhoneType();
                if (res != null && res.length() > 20) {
                    res = res.substring(0, 19);
                }
            }
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Device fingerprint: the MD5 of the first IMEI, the model and the width*height screen string
     * joined with no separators, e.g. imei + model + "1080*2340". A change in model or screen
     * resolution changes the code.
     */
    public static String getDeviceCode(Context context) {
        return EncoderUtil.encodeByMD5(PhoneInfoUtil.getImeiFitstCode(context) + getPhoneType() + getDisplay(context));
    }

    /**
     * Returns Build.MODEL, or "" if reading it throws. Unlike getRealParm("model"), it is not
     * truncated, so getDeviceCode hashes the full model.
     */
    public static String getPhoneType() {
        String pType = "";
        try {
            pType = android.os.Build.MODEL;
        } catch (Exception e) {
            pType = "";
            e.printStackTrace();
        }
        return pType;
    }

    /**
     * Screen size in pixels as width*height, taken from the default display's metrics, e.g.
     * "1080*2340"; the Context must provide WINDOW_SERVICE.
     */
    public static String getDisplay(Context context) {
        WindowManager wManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dMetrics);
        return dMetrics.widthPixels + "*" + dMetrics.heightPixels;

    }


    /**
     * 检查权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermission(Context context, String permission) {
        // Looks up ContextCompat by reflection, trying the support library first and then
        // AndroidX, so neither has to be a compile-time dependency. It returns true when neither
        // class is present or the reflective call throws, so only a definite denial returns false,
        // and that case also logs the manifest line to add.
        Class ctxCompatClass = null;


        try {
            ctxCompatClass = Class.forName("android.support.v4.content.ContextCompat");
        } catch (Exception e) {
        }
        if (ctxCompatClass == null) {
            try {
                ctxCompatClass = Class.forName("androidx.core.content.ContextCompat");
            } catch (Exception e) {
            }
        }
        if (ctxCompatClass == null) {
            // No compat class is available, so the check is skipped and treated as granted.
            return true;
        }
        try {

            Method checkSelfPermission = ctxCompatClass.getMethod("checkSelfPermission",
                    new Class[]{Context.class, String.class});
            // checkSelfPermission is static, hence the null receiver; the cast unboxes the
            // returned Integer.
            int result = (int) checkSelfPermission.invoke(null, new Object[]{context,
                    permission});
            if (result != PackageManager.PERMISSION_GRANTED) {

                FLogger.d("请在AndroidManifest.xml文件中添加:\n<uses-permission android:name=\"" + permission + "\" />");

                return false;
            }
            return true;
        } catch (Exception e) {
            FLogger.d("Exception while check has permission " + permission + " Exception:" + e);
        }

        return true;
    }


    /**
     * Stores the ids, then sends the init request with ct=init, the encrypted common fields, ts
     * and the charge widget's version fields. gameId must be stored first because
     * getCommonsdkParms reads it while building the payload. The reply reaches callBack through
     * runThread, and callBack receives "" when there is no network.
     */
    public void init(Context context, String from_id, String game_id, ApiCallBack callBack) {
        this.fromId = from_id;
        this.gameId = game_id;


        String url = null;
        JSONObject jsonObj = new JSONObject();
        // Unix time in whole seconds. The same string goes out in clear as ts and is the only
        // input to the key, so the key can be rebuilt from the request's own ts, just as
        // decryptResponseResult does for replies. Every request method repeats this derivation.
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        String md5Ts = EncoderUtil.encodeByMD5(timestamp);
        // Key: StrUtil.getEvenStr applied to the MD5 string repeated twice.
        String key = StrUtil.getEvenStr(md5Ts + md5Ts);

        getCommonsdkParms(jsonObj);
        FLogger.d("init params: " + jsonObj.toString());

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ct", "init");
        // The device fields reach the server only inside p; the other query keys travel in clear.
        paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
        paramsMap.put("ts", timestamp);
        // Adds versionCode and versionName straight to the query string, outside the encrypted
        // payload.
        getChargeVersion(context, paramsMap);

        url = getUrl(paramsMap);
        FLogger.d("init url: " + url);

        runThread(url, null, callBack);
    }

    /**
     * Reports the version of the installed charge widget package. When the package is not
     * installed, or its reported name is null or empty, it sends versionCode 1 and versionName
     * 1.0. Otherwise versions[0] becomes the name and versions[1] the code.
     */
    private void getChargeVersion(Context context, HashMap<String, String> paramsMap) {
        if (!Utils.isPackageInstalled(context, "cn.dalvotor.charge.widget")) {//没有安装充值
            paramsMap.put("versionCode", "1");
            paramsMap.put("versionName", "1.0");
        } else {
            String[] versions = Utils.getNameCode(context, "cn.dalvotor.charge.widget");
            if (versions == null || TextUtils.isEmpty(versions[0])) {
                paramsMap.put("versionCode", "1");
                paramsMap.put("versionName", "1.0");
            } else {
                paramsMap.put("versionName", versions[0]);
                paramsMap.put("versionCode", versions[1]);
            }
        }
    }

    /**
     * Registration with account and password: mode 0, no real-name fields.
     */
    public void register(String userName, String password, ApiCallBack ab) {
        register(0, userName, password, "", "", "", "", false, "", "", ab);
    }

    /**
     * Registration with phone and verification code: mode 1.
     */
    public void register(String phone, String code, String code_sign, String code_timeout, ApiCallBack ab) {
        register(1, "", "", phone, code, code_sign, code_timeout, false, "", "", ab);
    }

    /**
     * Account registration in mode 0 that also sends real_name and id_number.
     */
    public void registerRealName(String userName, String password, String realName, String ID, ApiCallBack ab) {
        register(0, userName, password, "", "", "", "", true, realName, ID, ab);
    }

    /**
     * Phone registration in mode 1 that also sends real_name and id_number.
     */
    public void registerRealName(String phone, String code, String code_sign, String code_timeout, String realName, String ID, ApiCallBack ab) {
        register(1, "", "", phone, code, code_sign, code_timeout, true, realName, ID, ab);
    }

    /**
     * Mode 0 sends account and password; any other mode sends the phone as account plus code,
     * code_sign and code_timeout, and code_timeout falls back to BaseStackView.timeout2 when the
     * argument is empty. The three config values from the init result are echoed only when
     * DalvotorService.initResult exists. The request is ct=user&ac=register, and its reply reaches
     * ab through runThread. A JSONException while building ends the call before runThread, so ab
     * is not called.
     */
    public void register(int mode, String userName, String password, String phone, String code, String code_sign, String code_timeout, boolean addReal, String realname, String ID, ApiCallBack ab) {
        String url = null;
        JSONObject jsonObj = new JSONObject();
        try {

            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);


            jsonObj.put("mode", mode);
            if (mode == 0) {
                jsonObj.put("account", userName);
                jsonObj.put("password", password);
            } else {
                jsonObj.put("account", phone);
                jsonObj.put("code", code);
                jsonObj.put("code_sign", code_sign);

                FLogger.d("codeTimeout:" + code_timeout + " timeout_new:" + BaseStackView.timeout2);
                jsonObj.put("code_timeout", TextUtils.isEmpty(code_timeout) ? BaseStackView.timeout2 : code_timeout);
            }
            if (addReal) {
                jsonObj.put("real_name", realname);
                jsonObj.put("id_number", ID);
            }

            // The config values are skipped when init has not produced a result.
            if (DalvotorService.initResult != null) {
                jsonObj.put("phone_login_cfg", DalvotorService.initResult.getPhoneLoginCfg());
                jsonObj.put("reg_auto_passwd_cfg", DalvotorService.initResult.getRegAutoPwdCfg());
                jsonObj.put("reg_ui_cfg", DalvotorService.initResult.getRegUiCfg());
            }
            getCommonsdkParms(jsonObj);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "register");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getUrl(paramsMap);
            FLogger.d("register url: " + url);

            runThread(url, null, ab);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking account login. It returns the raw reply, "" when offline or when the request fails,
     * or null if reading throws. It waits on doRequest, so it must not run on the main thread.
     */
    public String login(String uName, String password) {
        return login(0, uName, password, "", "", "", "");
    }

    /**
     * Account login in mode 0, answered through ab.
     */
    public void login(String uName, String password, ApiCallBack ab) {//账号登录
        login(0, uName, password, "", "", "", "", ab);
    }

    /**
     * Login with phone and verification code in mode 1, answered through ab.
     */
    public void login(String phone, String code, String code_sign, String code_timeout, ApiCallBack ab) {//手机号，验证码登录
        login(1, "", "", phone, code, code_sign, code_timeout, ab);
    }

    /**
     * Builds the same payload as register, without the real-name fields, and sends
     * ct=user&ac=login. Building and sending sit in separate try blocks, and a failure in either
     * one reports an event through AutoTestImpl.AutoTestEvent.
     */
    public void login(int mode, String uName, String password, String phone, String code, String code_sign, String code_timeout, ApiCallBack ab) {
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject();

            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            jsonObj.put("mode", mode);
            if (mode == 0) {
                jsonObj.put("account", uName);
                jsonObj.put("password", password);
            } else {
                jsonObj.put("account", phone);
                jsonObj.put("code", code);
                jsonObj.put("code_sign", code_sign);

                FLogger.d("codeTimeout:" + code_timeout + " timeout_new:" + BaseStackView.timeout2);
                jsonObj.put("code_timeout", TextUtils.isEmpty(code_timeout) ? BaseStackView.timeout2 : code_timeout);
            }

            FLogger.d("code_timeout1:" + jsonObj.optString("code_timeout"));

            if (DalvotorService.initResult != null) {
                jsonObj.put("phone_login_cfg", DalvotorService.initResult.getPhoneLoginCfg());
                jsonObj.put("reg_auto_passwd_cfg", DalvotorService.initResult.getRegAutoPwdCfg());
                jsonObj.put("reg_ui_cfg", DalvotorService.initResult.getRegUiCfg());
            }
            getCommonsdkParms(jsonObj);

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "login");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getUrl(paramsMap);
            FLogger.d("login url: " + url);
        } catch (JSONException e) {
            e.printStackTrace();
            AutoTestImpl.AutoTestEvent("DalvotorSDK登录参数异常");
        }
        try {
            runThread(url, null, ab);
        } catch (Exception e) {
            e.printStackTrace();
            AutoTestImpl.AutoTestEvent("DalvotorSDK登录返回数据解析异常");
        }
    }

    /**
     * Same payload as the callback login, but the request runs on the calling thread: doRequest
     * may make two attempts with a 2-second pause after each failure, on top of connection
     * timeouts. It returns the raw body, "" when offline or when both attempts fail, or null after
     * an exception.
     */
    public String login(int mode, String uName, String password, String phone, String code, String code_sign, String code_timeout) {
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject();

            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            jsonObj.put("mode", mode);
            if (mode == 0) {
                jsonObj.put("account", uName);
                jsonObj.put("password", password);
            } else {
                jsonObj.put("account", phone);
                jsonObj.put("code", code);
                jsonObj.put("code_sign", code_sign);

                FLogger.d("codeTimeout:" + code_timeout + " timeout_new:" + BaseStackView.timeout2);
                jsonObj.put("code_timeout", TextUtils.isEmpty(code_timeout) ? BaseStackView.timeout2 : code_timeout);
            }

            FLogger.d("code_timeout1:" + jsonObj.optString("code_timeout"));

            if (DalvotorService.initResult != null) {
                jsonObj.put("phone_login_cfg", DalvotorService.initResult.getPhoneLoginCfg());
                jsonObj.put("reg_auto_passwd_cfg", DalvotorService.initResult.getRegAutoPwdCfg());
                jsonObj.put("reg_ui_cfg", DalvotorService.initResult.getRegUiCfg());
            }
            getCommonsdkParms(jsonObj);

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "login");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getUrl(paramsMap);
            FLogger.d("login url: " + url);
        } catch (JSONException e) {
            e.printStackTrace();
            AutoTestImpl.AutoTestEvent("DalvotorSDK登录参数异常");
        }
        try {
            return readJsonData(doRequest(url, null));
        } catch (Exception e) {
            e.printStackTrace();
            AutoTestImpl.AutoTestEvent("DalvotorSDK登录返回数据解析异常");
            return null;
        }
    }

    /**
     * Sends ct=user&ac=forgot_pwd with the phone, new password and code fields. code_timeout is
     * sent exactly as given, with none of the BaseStackView.timeout2 fallback that login and
     * register apply. The common fields are merged before the timestamp is taken, which does not
     * matter because the key depends only on ts.
     */
    public void forgetPasswordUpdate(String phone, String newpassword, String code, String code_sign, String code_timeout, ApiCallBack ab) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phone", phone);
            jsonObj.put("new_password", newpassword);
            jsonObj.put("code", code);
            jsonObj.put("code_sign", code_sign);
            jsonObj.put("code_timeout", code_timeout);

            getCommonsdkParms(jsonObj);

            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);
            String encrypt = Encryption.encrypt(jsonObj.toString(), key);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "forgot_pwd");
            paramsMap.put("ts", timestamp);
            paramsMap.put("p", encrypt);
            String url = getUrl(paramsMap);
            FLogger.d("forgetPassword url = " + url);
            try {
                runThread(url, null, ab);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third-party login in mode 5. unionID serves as both account and unionid, the password field
     * holds a fixed literal, and openId is sent both at the top level and inside a nested ext
     * object. Unlike the other login paths, no initResult config values are added.
     */
    public void platformlogin(String openId, String unionID, String ext, ApiCallBack ab) {
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject();

            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);
            jsonObj.put("account", unionID);
            jsonObj.put("password", "password");
            jsonObj.put("unionid", unionID);
            jsonObj.put("mode", 5);
            JSONObject json = new JSONObject();

            json.put("openid", openId);
            jsonObj.put("ext", json);
            jsonObj.put("openid", openId);

            getCommonsdkParms(jsonObj);

            FLogger.d("login params: " + jsonObj.toString());
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "login");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getUrl(paramsMap);
            FLogger.d("login url: " + url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            runThread(url, null, ab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a payment page URL without any network call and hands it to ab.onFinish on the
     * calling thread. The common fields are merged first, so the payment fields put afterwards win
     * on any shared key. fee is the amount times 100, e.g. 6 gives 600 (600.0 if the amount is a
     * floating type).
     */
    public void h5orderCreateUrl(DalvotorPayInfo payInfo, ApiCallBack ab) {
        String url = null;
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        String md5Ts = EncoderUtil.encodeByMD5(timestamp);
        String key = StrUtil.getEvenStr(md5Ts + md5Ts);
        JSONObject jsonObj = new JSONObject();
        getCommonsdkParms(jsonObj);
        try {

            jsonObj.put("uid", payInfo.getUid());
            jsonObj.put("app_package", mContext.getPackageName());
            jsonObj.put("app_name", Utils.getGameName(mContext));
            jsonObj.put("sdk", "android");
            jsonObj.put("fee", payInfo.getAmount() * 100);
            jsonObj.put("server_id", payInfo.getServerId());
            jsonObj.put("server_name", payInfo.getServerName());
            jsonObj.put("role_id", payInfo.getRoleId());
            jsonObj.put("callback_info", payInfo.getCallbackInfo());
            jsonObj.put("notify_url", payInfo.getCallbackURL());
            jsonObj.put("timestamp", timestamp);
            // The sign input joins uid, server id, server name, role id, callback info, callback
            // URL, timestamp and client secret in that order with no separators; reordering
            // changes the MD5. The client secret enters only this hash, not the payload.
            String str = payInfo.getUid() + payInfo.getServerId() + payInfo.getServerName() + payInfo.getRoleId() + payInfo.getCallbackInfo() + payInfo.getCallbackURL() + timestamp + payInfo.getClientSecret();
            jsonObj.put("sign", EncoderUtil.encodeByMD5(str));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ct", "wap");
        FLogger.d("charge ob: " + jsonObj.toString());
        paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
        paramsMap.put("ts", timestamp);

        url = getSpChargeUrl(paramsMap);
        FLogger.d("charge url: " + url);

        // ab receives a URL here, not a server reply.
        ab.onFinish(url);
    }

    /**
     * Forwards a payment described by the caller's JSON to the charge host as ct=sdk with the ac
     * value set below. Each field is copied with optString, so a missing key is sent as "". sdk is
     * put after the common fields. An exception thrown before runThread is caught, and ab is then
     * not called.
     */
    public void charge(JSONObject payInfo, ApiCallBack ab) {
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            jsonObj.put("appid", payInfo.optString("appid"));
            jsonObj.put("openid", payInfo.optString("uid"));
            jsonObj.put("uid", payInfo.optString("uid"));
            jsonObj.put("fee", payInfo.optString("fee"));
            jsonObj.put("server_id", payInfo.optString("server_id"));
            jsonObj.put("server_name", payInfo.optString("server_name"));
            jsonObj.put("role_id", payInfo.optString("role_id"));
            jsonObj.put("callback_info", payInfo.optString("callback_info"));
            jsonObj.put("notify_url", payInfo.optString("notify_url"));
            jsonObj.put("timestamp", payInfo.optString("timestamp"));
            jsonObj.put("sign", payInfo.optString("sign"));
            jsonObj.put("openkey", payInfo.optString("openkey"));
            // Replaces the openid put from uid above, so the final value is the caller's openid
            // entry, or "" if there is none.
            jsonObj.put("openid", payInfo.optString("openid"));
            jsonObj.put("pf", payInfo.optString("pf"));
            jsonObj.put("pfkey", payInfo.optString("pfkey"));
            jsonObj.put("zoneid", payInfo.optString("zoneid"));
            jsonObj.put("pay_token", payInfo.optString("pay_token"));

            getCommonsdkParms(jsonObj);
            jsonObj.put("sdk", "android");

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "sdk");
            FLogger.d("charge ob: " + jsonObj.toString());
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);
            paramsMap.put("ac", "midas");
            url = getSpChargeUrl(paramsMap);

            FLogger.d("charge url: " + url);
            runThread(url, null, ab);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 微信登录
     */
    public void wxLogin(String userName, String accessToken, String unionid, String ext, ApiCallBack ab) {
        // Login in mode 4, sent as the string "4" rather than an int. The access token goes in the
        // password field and ext is sent as a plain string. The config values from initResult are
        // echoed when present, and the reply reaches ab through runThread.
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject();

            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            jsonObj.put("mode", "4");
            jsonObj.put("account", userName);
            jsonObj.put("password", accessToken);
            jsonObj.put("unionid", unionid);
            jsonObj.put("ext", ext);
            if (DalvotorService.initResult != null) {
                jsonObj.put("phone_login_cfg", DalvotorService.initResult.getPhoneLoginCfg());
                jsonObj.put("reg_auto_passwd_cfg", DalvotorService.initResult.getRegAutoPwdCfg());
                jsonObj.put("reg_ui_cfg", DalvotorService.initResult.getRegUiCfg());
            }
            getCommonsdkParms(jsonObj);

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "login");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getUrl(paramsMap);
            FLogger.d("login url: " + url);
        } catch (JSONException e) {
            e.printStackTrace();
            AutoTestImpl.AutoTestEvent("DalvotorSDK登录参数异常");
        }
        try {
            runThread(url, null, ab);
        } catch (Exception e) {
            e.printStackTrace();
            AutoTestImpl.AutoTestEvent("DalvotorSDK登录返回数据解析异常");
        }
    }

    /**
     * 微信登录
     */
    public String wxLogin(String userName, String accessToken, String unionid, String ext) {
        // Blocking form of the mode 4 login, with the same payload; it reads the reply on the
        // calling thread and returns "" when offline or when both attempts fail, or null after an
        // exception.
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject();

            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            jsonObj.put("mode", "4");
            jsonObj.put("account", userName);
            jsonObj.put("password", accessToken);
            jsonObj.put("unionid", unionid);
            jsonObj.put("ext", ext);
            if (DalvotorService.initResult != null) {
                jsonObj.put("phone_login_cfg", DalvotorService.initResult.getPhoneLoginCfg());
                jsonObj.put("reg_auto_passwd_cfg", DalvotorService.initResult.getRegAutoPwdCfg());
                jsonObj.put("reg_ui_cfg", DalvotorService.initResult.getRegUiCfg());
            }
            getCommonsdkParms(jsonObj);

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "login");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getUrl(paramsMap);
            FLogger.d("login url: " + url);
        } catch (JSONException e) {
            e.printStackTrace();
            AutoTestImpl.AutoTestEvent("DalvotorSDK登录参数异常");
        }
        try {
                    return  readJsonData(doRequest(url, null));
        } catch (Exception e) {
            e.printStackTrace();
            AutoTestImpl.AutoTestEvent("DalvotorSDK登录返回数据解析异常");
            return null;
        }
    }


    /**
     * 上报防沉迷时间
     */

    public void sendAntiAddictionTime(int time, String uid, String age, ApiCallBack ab) {

        // Reports a play interval and an age for uid as ct=wallow&ac=report; time is sent
        // unchanged as interval.
        try {
            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);
            jsonObj.put("user_id", uid);
            jsonObj.put("interval", time);
            jsonObj.put("age", age);

            getCommonsdkParms(jsonObj);
            jsonObj.put("from_id", Utils.getRealFromId(mContext));

            FLogger.d("send code params: " + jsonObj.toString());
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "wallow");
            paramsMap.put("ac", "report");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            String url = getUrl(paramsMap);
            FLogger.d("send AntiAddictionTime url: " + url);
            runThread(url, null, ab);
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * 发送验证码
     */
    public void sendCode(int mode, String phone, ApiCallBack ab) {

        // Requests a verification code for phone with ct=send_code and no ac; mode is sent as pos.
        try {
            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);
            jsonObj.put("phone", phone);
            jsonObj.put("pos", mode);

            getCommonsdkParms(jsonObj);

            FLogger.d("send code params: " + jsonObj.toString());
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "send_code");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            String url = getUrl(paramsMap);
            FLogger.d("send code url: " + url);
            runThread(url, null, ab);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 实名认证
     *
     * @param uid      登录之后的UID
     * @param realname 账号姓名
     * @param id       账号身份证
     */

    public void addRealName(int mode, int uid, String realname, String id, ApiCallBack ab) {
        // Submits a name and ID number for uid with ct=user&ac=real_name; mode is sent as pos.
        try {
            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);
            jsonObj.put("user_id", uid);
            jsonObj.put("real_name", realname);
            jsonObj.put("id_number", id);
            jsonObj.put("pos", mode);

            getCommonsdkParms(jsonObj);

            FLogger.d("add real name params: " + jsonObj.toString());
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "real_name");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            String url = getUrl(paramsMap);
            FLogger.d("add real name url: " + url);
            runThread(url, null, ab);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the charge host for the pay status of order_id for uid (ct=order&ac=checkPayStatus). A
     * key missing from intent becomes "" through optString.
     */
    public void getOrderState(JSONObject intent, ApiCallBack ab) {
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            jsonObj.put("uid", intent.optString("uid"));
            jsonObj.put("order_id", intent.optString("order_id"));
            getCommonsdkParms(jsonObj);
            jsonObj.put("sdk", "android");

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "order");
            FLogger.d("charge ob: " + jsonObj.toString());
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);
            paramsMap.put("ac", "checkPayStatus");
            url = getSpChargeUrl(paramsMap);

            FLogger.d("getOrderState url: " + url);
            runThread(url, null, ab);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送菜单页日志
     */
    public void sendMenuLog() {
        // Sends the stored menu statistics with ct=log&ac=menu_log, then lets dealLogSendResult
        // clear the store when the server answers code "0". It runs on the calling thread through
        // the GET form of doRequest, so it blocks. A failed send leaves the log in place for the
        // next call.
        String url = null;
        try {

            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            // user_id is the session's sessionId after login, or 0 while no session exists.
            jsonObj.put("user_id", DalvotorService.mSession != null ? DalvotorService.mSession.sessionId : 0);

            FLogger.d("send menu log request", "sendLog");
            String log = LogUtil.getMenuLog(mContext);
            jsonObj.put("statistics", log);

            // statistics is already in the object, but an empty log ends the call before any
            // request.
            if (TextUtils.isEmpty(log)) {
                return;
            }
            getCommonsdkParms(jsonObj);

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "log");
            paramsMap.put("ac", "menu_log");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getLogUrl(paramsMap);
            FLogger.d("send menu log url: " + url, "sendLog");
            dealLogSendResult(3, readJsonData(doRequest(url)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送浮标日志
     */
    public void sendFloatViewLog() {
        // Same flow as sendMenuLog for float-view statistics (ac=buoy_log, log type 1). firstSend
        // goes to the generator and stays true until the server first accepts a float-view log.
        String url = null;
        try {

            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            jsonObj.put("user_id", DalvotorService.mSession != null ? DalvotorService.mSession.sessionId : 0);

            FLogger.d("send float view log request", "sendLog");
            String log = LogUtil.generateFloatViewLog(firstSend, mContext);
            if (TextUtils.isEmpty(log)) {
                return;
            }
            jsonObj.put("statistics", log);
            getCommonsdkParms(jsonObj);
            FLogger.d("send float view log params: " + jsonObj.toString(), "sendLog");

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "log");
            paramsMap.put("ac", "buoy_log");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getLogUrl(paramsMap);
            FLogger.d("send float view log url: " + url, "sendLog");
            dealLogSendResult(1, readJsonData(doRequest(url)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录注册日志
     */
    public void sendLoginRegisterLog() {
        // Login and registration step statistics (ac=reg_step_log, log type 2). user_id is always
        // 0, and the initResult config values are added when present.
        String url = null;
        try {

            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            FLogger.d("send login register log request", "sendLog");
            jsonObj.put("user_id", 0);
            String log = LogUtil.generateLoginRegisterLog(mContext);
            if (TextUtils.isEmpty(log)) {
                return;
            }
            jsonObj.put("statistics", log);
            if (DalvotorService.initResult != null) {
                jsonObj.put("phone_login_cfg", DalvotorService.initResult.getPhoneLoginCfg());
                jsonObj.put("reg_auto_passwd_cfg", DalvotorService.initResult.getRegAutoPwdCfg());
                jsonObj.put("reg_ui_cfg", DalvotorService.initResult.getRegUiCfg());
            }
            getCommonsdkParms(jsonObj);
            FLogger.d("send login register log params: " + jsonObj.toString(), "sendLog");

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "log");
            paramsMap.put("ac", "reg_step_log");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getLogUrl(paramsMap);
            FLogger.d("send login register log url: " + url, "sendLog");
            dealLogSendResult(2, readJsonData(doRequest(url)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送通知日志
     */
    public void sendNoticeLog(int type, String noticeId, int userId) {
        // Records a notice event of type for noticeId and userId. Unlike the other log senders, it
        // goes through runThread with no callback, so it does not block, it is sent as a POST with
        // no body, and its reply is dropped.
        String url = null;
        try {

            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            FLogger.d("send notice log request", "sendLog");
            jsonObj.put("user_id", userId);
            jsonObj.put("notice_id", noticeId);
            jsonObj.put("type", type);
            getCommonsdkParms(jsonObj);
            FLogger.d("send notice log params: " + jsonObj.toString(), "sendLog");

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "log");
            paramsMap.put("ac", "notice_log");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getLogUrl(paramsMap);
            FLogger.d("send notice log url: " + url, "sendLog");
            runThread(url, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告日志
     */
    public void sendAdvertLog(JSONObject params) {
        // Sets user_id to the session id, or 0, only when the caller's object has none, then
        // merges the common fields into that same object, so the caller's JSONObject is modified.
        // It blocks on a GET to the log host, and the reply is only logged.
        String url = null;
        try {

            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            // A user_id the caller already set is kept.
            if (!params.has("user_id")) {
                params.put("user_id", DalvotorService.mSession != null ? DalvotorService.mSession.sessionId : 0);
            }
            getCommonsdkParms(params);

            FLogger.d("send advert log params: " + params.toString());

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "log");
            paramsMap.put("ac", "putin_log");
            paramsMap.put("p", Encryption.encrypt(params.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getLogUrl(paramsMap);
            FLogger.d("send advert log url: " + url);

            String result = readJsonData(doRequest(url));
            FLogger.d("advert Log: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendAdvertLog, but it goes to the game-center host with ct=ad&ac=tt_reported;
     * it also modifies the passed object and blocks.
     */
    public void sendTouTiaoBeforeRegister(JSONObject params) {
        String url = null;
        try {
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);
            if (!params.has("user_id")) {
                params.put("user_id", DalvotorService.mSession != null ? DalvotorService.mSession.sessionId : 0);
            }
            getCommonsdkParms(params);
            FLogger.d("sendTouTiaoBeforeRegister params: " + params.toString());

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", "ad");
            paramsMap.put("ac", "tt_reported");
            paramsMap.put("p", Encryption.encrypt(params.toString(), key));
            paramsMap.put("ts", timestamp);

            url = getUrl(paramsMap);
            FLogger.d("sendTouTiaoBeforeRegister url: " + url);
            String result = readJsonData(doRequest(url));
            FLogger.d("sendTouTiaoBeforeRegister result: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值检测
     */
    public void chargeCheck(int charge_money, int userId, ApiCallBack ab) {

        // Asks whether userId may charge charge_money (ct=user&ac=charge_check); the answer
        // reaches ab through runThread.
        try {
            JSONObject jsonObj = new JSONObject();
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);
            jsonObj.put("user_id", userId);
            jsonObj.put("charge_money", charge_money);

            getCommonsdkParms(jsonObj);

            FLogger.d("charge_check params: " + jsonObj.toString());
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("ct", "user");
            paramsMap.put("ac", "charge_check");
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            String url = getUrl(paramsMap);
            FLogger.d("charge_check url: " + url);
            runThread(url, null, ab);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a login or register reply in JSON into a new Session, makes it the global
     * DalvotorService.mSession, then persists it in the background. A null json leaves the current
     * session untouched. autoLogin is set to 1 only for mode 6; other modes keep the Session
     * default.
     */
    public void saveData(int mode, String json) {

        Session session;
        if (json != null) {
            User user = User.parseJson(json);
            session = new Session();
            session.mobile = user.getPhone();
            session.sessionId = user.getUid();
            session.sign = user.getSign();
            session.timestamp = user.getTimestamp();
            session.oldId = user.getOld_uid();
            session.userName = user.getName();
            session.password = user.getPassword();
            session.chargeLimit = user.getChargeLimit();
            session.realNameStatus = user.getRealNameStatus();
            session.loginRealNameCfg = user.getLoginRealNameCfg();
            session.chargeLimitViewCfg = user.getChargeLimitViewCfg();
            session.gmUrl = user.getGmUrl();
            session.age = user.getAge();
            if (mode == 6) {
                session.autoLogin = 1;
            }

            // The global session is replaced before the background save starts, so readers see the
            // new session even if persisting fails later.
            DalvotorService.mSession = session;
            syncSession(session);
        }
    }

    /**
     * Persists the session on a ThreadManager thread and returns at once; the caller is not told
     * when or whether the writes finish.
     */
    public void syncSession(final Session session) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Database first, then files; if the database update throws, this task never
                // reaches the file save.
                UserDataBase.getInstance(mContext).update(session);
                saveUserDataSdkcard(session);
            }
        });
    }

    /**
     * Writes the name, password and phone into two files through UserFileUtil: a properties file
     * under the app's files directory and USER.DAT under the shared external storage directory.
     * Both writes are skipped when external storage is not mounted, including the first one, whose
     * path is internal.
     */
    private void saveUserDataSdkcard(Session session) {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        String path = mContext.getFilesDir() + File.separator + "dalvotor_user_info.properties";
        UserInfo userInfo = new UserInfo(session.userName, session.password);
        userInfo.setPhone(session.mobile);
        final UserFileUtil sdCardFileUtil = UserFileUtil.getInstance(path);
        sdCardFileUtil.saveUser(userInfo, mContext);

        String path_oppo = Environment.getExternalStorageDirectory() + "/Android/data/dalvotor/USER.DAT";
        UserFileUtil.getInstance(path_oppo).saveUser(userInfo, mContext);
    }

    /**
     * 为控件设置网络图片
     *
     * @param url
     * @param imageView
     */
    public void getNetBitmap(final String url, final ImageView imageView) {
        // Loads url into imageView: a pool thread takes the bitmap from mapBitmaps or downloads
        // it, and a Handler on the calling thread's Looper sets it on the view. An empty url does
        // nothing. The caller must have a Looper, since new Handler() binds to the current one.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // what 1 carries a freshly downloaded bitmap in the bundle; what 2 carries only the url,
        // and the bitmap is read from the cache again here.
        final Handler bitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String _url = msg.getData().getString("url");
                    Bitmap bitmap = msg.getData().getParcelable("bitmap");
                    ImageView iView = (ImageView) msg.obj;
                    iView.setImageBitmap(bitmap);
                } else if (msg.what == 2) {
                    String _url = msg.getData().getString("url");
                    ImageView iView = (ImageView) msg.obj;
                    if (mapBitmaps.containsKey(_url)) {
                        Bitmap bitmap = mapBitmaps.get(_url);
                        iView.setImageBitmap(bitmap);
                    }
                }
            }
        };

        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // A pool thread keeps the looper of its earlier task, which has quit.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Message msg = new Message();

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                Bitmap bmp = null;
                // Cache hit: only the url is bundled, with what 2.
                if (mapBitmaps != null && mapBitmaps.containsKey(url)) {
                    bmp = mapBitmaps.get(url);
                    msg.what = 2;
                }
                // Miss: downloads through getNetBitmap(String), which falls back to a bundled
                // drawable, stores the result in the cache and bundles it with what 1.
                if (bmp == null) {
                    bmp = getNetBitmap(url);
                    msg.what = 1;
                    bundle.putParcelable("bitmap", bmp);
                    mapBitmaps.put(url, bmp);
                }

                // Nothing is posted when no bitmap could be produced, so the view stays as it was.
                if (bmp != null) {
                    msg.setData(bundle);
                    msg.obj = imageView;
                    bitHandler.sendMessage(msg);
                }

                // Quitting before loop() makes loop() return once the queue is drained, which
                // frees the pool thread.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        });

    }

    /**
     * Builds a pressed-state drawable from two images. Two pool tasks fetch the default and the
     * clicked bitmap independently, and the handler holds whichever arrives first until the other
     * is present. Both URLs must be non-empty. what 1 and 2 carry the default image (downloaded or
     * cached); what 3 and 4 carry the clicked one.
     */
    public void getNetBitmap(final String url_def, final String url_click, final ImageView imageView) {
        if (TextUtils.isEmpty(url_def) || TextUtils.isEmpty(url_click)) {
            return;
        }
        // defBitmap and clickBitmap live in this single Handler, so the pair completes only
        // because both tasks post to it.
        final Handler bitHandler = new Handler() {
            Bitmap defBitmap;
            Bitmap clickBitmap;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    defBitmap = msg.getData().getParcelable("defaultBitmap");
                } else if (msg.what == 2) {
                    String _url = msg.getData().getString("defaultUrl");
                    if (mapBitmaps.containsKey(_url)) {
                        defBitmap = mapBitmaps.get(_url);
                    }
                } else if (msg.what == 3) {
                    clickBitmap = msg.getData().getParcelable("clickBitmap");
                } else if (msg.what == 4) {
                    String _url = msg.getData().getString("clickUrl");
                    if (mapBitmaps.containsKey(_url)) {
                        clickBitmap = mapBitmaps.get(_url);
                    }
                }

                // Runs when the second of the two messages arrives, in either order.
                if (defBitmap != null && clickBitmap != null) {
                    ((ImageView) msg.obj).setImageDrawable(Utils.getStateListDrawable(mContext, defBitmap, clickBitmap));
                }
            }
        };

        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("defaultUrl", url_def);
                Bitmap bmp = null;

                if (mapBitmaps != null && mapBitmaps.containsKey(url_def)) {
                    bmp = mapBitmaps.get(url_def);
                    msg.what = 2;
                }

                if (bmp == null) {
                    bmp = getNetBitmap(url_def);
                    msg.what = 1;
                    bundle.putParcelable("defaultBitmap", bmp);
                    mapBitmaps.put(url_def, bmp);
                }

                if (bmp != null) {
                    msg.setData(bundle);
                    msg.obj = imageView;
                    bitHandler.sendMessage(msg);
                }

                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        });


        // Clicked image: the same steps as above, with what 3 for a download and what 4 for a
        // cache hit.
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("clickUrl", url_click);
                Bitmap bmp = null;

                if (mapBitmaps != null && mapBitmaps.containsKey(url_click)) {
                    bmp = mapBitmaps.get(url_click);
                    msg.what = 4;
                }

                if (bmp == null) {
                    bmp = getNetBitmap(url_click);
                    msg.what = 3;
                    bundle.putParcelable("clickBitmap", bmp);
                    mapBitmaps.put(url_click, bmp);
                }

                if (bmp != null) {
                    msg.setData(bundle);
                    msg.obj = imageView;
                    bitHandler.sendMessage(msg);
                }

                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        });
    }

    /**
     * 获取网络图片
     *
     * @param url
     */
    public Bitmap getNetBitmap(String url) {
        // Downloads and decodes an image with at most two GET attempts and no pause between them;
        // it makes no attempt when getHttpClient returns null for lack of an active network. On
        // status 200 it returns the decoded result at once. If neither attempt gets 200, the
        // bitmap comes from a drawable resource looked up by name in the app package. Blocks the
        // calling thread.
        int count = 0;
        HttpClient client = getHttpClient(mContext);
        HttpGet get = new HttpGet(url);

        Bitmap bitmap = null;
        while (client != null && count < 2) {//最多请求两次, 没有网络时不请求
            try {
                HttpResponse response = client.execute(get);
                int status = response.getStatusLine().getStatusCode();
                FLogger.d("status == " + status);
                if (status == 200) {
                    InputStream is = response.getEntity().getContent();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    return bitmap;
                }
            } catch (ClientProtocolException e) {
                FLogger.d(e.getMessage());
            } catch (IOException e) {
                FLogger.d(e.getMessage());
            }

            count++;
        }
        // The fallback drawable must exist and be a BitmapDrawable, because drawableToBitamp casts
        // to that class.
        if (bitmap == null) {
            Resources rs = mContext.getResources();
            int drawableId = rs.getIdentifier("kkk_nodata_cat", "drawable", mContext.getPackageName());
            Drawable drawable = rs.getDrawable(drawableId);
            bitmap = drawableToBitamp(drawable);
        }
        return bitmap;
    }

    /**
     * Returns the bitmap behind a drawable; the cast throws ClassCastException for any other
     * Drawable type.
     */
    private Bitmap drawableToBitamp(Drawable drawable) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    /**
     * Reads the whole stream as text in the default charset and joins lines without their line
     * breaks, e.g. a body split into the lines {"a": and 1} comes back as {"a":1}. It returns ""
     * for a null stream or a read error, and closes both the reader and the stream in every case.
     */
    protected String readJsonData(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        try {
            while ((line = bReader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
        } finally {
            try {
                bReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Appends the map as a query string to the game-center base URL: the first pair gets ?, later
     * ones get &. Keys and values are appended as they are, a null or empty value becomes nothing
     * after =, and pairs follow HashMap iteration order, e.g. {ct=user, ac=login} can give
     * base?ac=login&ct=user. A null map returns the base URL alone.
     */
    protected String getUrl(HashMap<String, String> paramsMap) {
        String baseUrl = Constants.BASIC_GAMECENTER_URL;
        String getParams = null;
        if (paramsMap != null) {
            Iterator<String> keys = paramsMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = paramsMap.get(key);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                if (getParams == null) {
                    getParams = new StringBuffer().append("?").toString();
                } else {
                    getParams += "&";
                }
                getParams += key;
                getParams += "=";
                getParams += value;
            }
            return baseUrl + getParams;
        }
        return baseUrl;

    }


    /**
     * Same construction as getUrl against the charge base URL; used for payment and order-status
     * requests.
     */
    protected String getSpChargeUrl(HashMap<String, String> paramsMap) {
        String baseUrl = Constants.BASIC_CHARGE_URL;
        String getParams = null;
        if (paramsMap != null) {
            Iterator<String> keys = paramsMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = paramsMap.get(key);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                if (getParams == null) {
                    getParams = new StringBuffer().append("?").toString();
                } else {
                    getParams += "&";
                }
                getParams += key;
                getParams += "=";
                getParams += value;
            }
            return baseUrl + getParams;
        }
        return baseUrl;

    }

    /**
     * Same construction as getUrl against the log base URL; used by the statistics senders.
     */
    protected String getLogUrl(HashMap<String, String> paramsMap) {
        String baseUrl = Constants.LOG_SEND_URL;
        String getParams = null;
        if (paramsMap != null) {
            Iterator<String> keys = paramsMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = paramsMap.get(key);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                if (getParams == null) {
                    getParams = new StringBuffer().append("?").toString();
                } else {
                    getParams += "&";
                }
                getParams += key;
                getParams += "=";
                getParams += value;
            }
            return baseUrl + getParams;
        }
        return baseUrl;

    }

    /**
     * 最多请求两次
     *
     * @param url
     * @param params
     * @return
     */
    protected InputStream doRequest(String url, String params) {
        // POSTs to url, with params as the body when given, and tries at most twice. It returns
        // the content stream of a 200 reply, which the caller must read and close, as readJsonData
        // does. It returns null when offline, when no client can be built, or when both attempts
        // fail. Each failed attempt, the last included, is followed by a 2-second sleep, so two
        // failures cost about 4 seconds plus the client timeouts.
        if (!isNetworkConnected(mContext)) {
            FLogger.d("没有网络!");
            return null;
        }
        InputStream in = null;
        int count = 0;
        HttpClient client = getHttpClient(mContext);
        if (client == null) {
            return null;
        }
        HttpPost post = new HttpPost(url);
        post.setHeader("content-type", "text/html");
        if (params != null) {
            try {
                // getBytes encodes the body in the default charset.
                post.setEntity(new ByteArrayEntity(params.getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        while (count < 2) {
            try {
                HttpResponse response = client.execute(post);
                int status = response.getStatusLine().getStatusCode();
                // Any other status counts as a failed attempt and is retried.
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    in = entity.getContent();
                    break;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                FLogger.d(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                FLogger.d(e.getMessage());
            }
            count++;
            try {
                // An interrupt during the pause is swallowed, and the loop goes on.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }

        return in;
    }

    /**
     * GET form used by the blocking log and advert senders. It follows the same retry, sleep and
     * null rules as the POST form, and its header declares JSON content.
     */
    protected InputStream doRequest(String url) {
        if (!isNetworkConnected(mContext)) {
            FLogger.d("没有网络!");
            return null;
        }
        InputStream in = null;
        int count = 0;
        HttpClient client = getHttpClient(mContext);
        if (client == null) {
            return null;
        }
        HttpGet get = new HttpGet(url);
        get.setHeader("content-type", "application/json");
        while (count < 2) {
            try {
                HttpResponse response = client.execute(get);
                int status = response.getStatusLine().getStatusCode();
                FLogger.d("status == " + status);
                if (status == 200) {
                    HttpEntity _entity = response.getEntity();
                    in = _entity.getContent();
                    break;
                }
            } catch (ClientProtocolException e) {
                FLogger.d(e.getMessage());
            } catch (IOException e) {
                FLogger.d(e.getMessage());
            }
            count++;
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }
        return in;
    }

    /**
     * Builds a new client on each call and returns null when there is no active network. For the
     * three WAP names that isCmwapType recognises, it sets 15-second connect and read timeouts, a
     * 100 KB socket buffer, redirects and a fixed HTTP proxy on port 80. Otherwise it returns a
     * default client with 10-second connect and read timeouts.
     */
    private static HttpClient getHttpClient(Context context) {
        HttpClient mHttpClient = null;
        String apnName = getNetworkTypeName(context);
        if (apnName == null) {
            return null;
        }
        if (isCmwapType(context)) {
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 100 * 1024);
            HttpClientParams.setRedirecting(httpParams, true);
            HttpHost proxy = new HttpHost("10.0.0.172", 80);
            httpParams.setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
            mHttpClient = new DefaultHttpClient(httpParams);
        } else {
            mHttpClient = new DefaultHttpClient();
            HttpParams params = mHttpClient.getParams();
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        }

        return mHttpClient;
    }

    /**
     * True when an active network exists and is connected or connecting. If the system query
     * throws, it returns true, so requests are still tried.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Compares the active network's extra info with cmwap, 3gwap and uniwap, ignoring case. No
     * network, or empty extra info, gives false.
     */
    private static boolean isCmwapType(Context context) {
        String extraInfo = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            extraInfo = activeNetwork.getExtraInfo();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(extraInfo)) {
            return false;
        }

        if ("cmwap".equalsIgnoreCase(extraInfo) || "3gwap".equalsIgnoreCase(extraInfo) || "uniwap".equalsIgnoreCase(extraInfo)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the extra info when it is non-empty, otherwise the network type name. It returns
     * null only when there is no active network, which getHttpClient treats as offline.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return null;
        }
        String apn = activeNetwork.getExtraInfo();
        if (apn != null && apn.length() > 0) {
            return apn;
        } else {
            return activeNetwork.getTypeName();
        }
    }

    /**
     * Runs doRequest(url, info) on a ThreadManager thread and passes the body to callBack.onFinish
     * on the calling thread through a Handler bound to its Looper, so the caller needs a Looper.
     * The body arrives raw and never null, "" on failure; decryption is left to the callback, e.g.
     * through decryptResponseResult. When offline, callBack gets "" synchronously, before any
     * Handler is made. A null callBack still sends the request but drops the answer.
     */
    public void runThread(final String url, final String info, final ApiCallBack callBack) {
        if (!isNetworkConnected(mContext)) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callBack != null) {
                    callBack.onFinish((String) msg.obj);
                }
            }
        };

        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The blocking request and read run here, off the caller's thread.
                InputStream stream = doRequest(url, info);
                String result = readJsonData(stream);
                if (TextUtils.isEmpty(result)) {
                    result = "";
                }
                FLogger.d("response result:" + result);

                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);

            }
        });

    }


    /**
     * Expects a body shaped as data containing d and ts. It decrypts d with a key derived from the
     * reply's own ts, in the same way requests derive theirs. It throws JSONException when data, d
     * or ts is missing, e.g. for the "" that runThread passes on failure.
     */
    public String decryptResponseResult(String result) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        JSONObject jsonObj = jObject.getJSONObject("data");
        String d = jsonObj.getString("d");
        String ts = jsonObj.getString("ts");
        String md5Ts = EncoderUtil.encodeByMD5(ts);
        String key = StrUtil.getEvenStr(md5Ts + md5Ts);
        String decryptData = Encryption.decrypt(d, key);
        FLogger.d("decrypt result: " + decryptData);
        return decryptData;
    }

    /**
     * Clears the matching local log store only when the reply's code is "0": type 1 is float-view,
     * 2 is login/register, 3 is menu. Any other code, an empty result or a reply without code
     * leaves the log for the next send. An accepted float-view log also ends the first-send state.
     */
    private void dealLogSendResult(int logType, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            FLogger.d(result, "sendLog");
            JSONObject jsonObject = new JSONObject(result);
            if ("0".equals(jsonObject.getString("code"))) {
                if (logType == 1) {//浮标
                    LogUtil.resetFloatViewLog(mContext);
                    firstSend = false;
                } else if (logType == 2) {//登录注册日志
                    LogUtil.resetLoginRegisterLog(mContext);
                } else if (logType == 3) {//菜单日志
                    LogUtil.resetMenulog(mContext);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
