/*
 * Forwards advert events to the ReYun Tracking SDK, and for registration also posts a server
 * report from a cached thread pool. SDK_INIT initialises tracking with the first field of
 * dalvotor_advert_params. SDK_CREATE_ORDER stores the charge that SDK_PAY_FINISH later reports, so
 * an order must be created before a payment is reported. Login, role creation and destroy each map
 * to one Tracking call, and other statuses are ignored.
 */
package cn.dalvotor.commonsdk.module.advert.impl;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.module.advert.AdvertSdkObserver;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

import com.reyun.tracking.common.ReYunConst;
import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热云统计
 */

public class ReYunAdvertApi implements AdvertSdkObserver {

    private String TAG = "dalvotor";
    private static ReYunAdvertApi advertImpl;
    ExecutorService executorService = Executors.newCachedThreadPool();

    private ReYunAdvertApi() {
    }

    public static ReYunAdvertApi getInstance() {
        if (advertImpl == null) {
            advertImpl = new ReYunAdvertApi();
        }
        return advertImpl;
    }

    CommonSdkChargeInfo mChargeInfo;

    @Override
    public void reportAdvertEvent(final Context context, AdvertStatusEnum advertStatusEnum, Object obj) {
        switch (advertStatusEnum) {
            case SDK_INIT:
                Properties properties = new Properties();
                try {
                    properties.load(context.getClass().getResourceAsStream("/META-INF/dalvotorConfig.properties"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Prints every key and value from the config file to standard output.
                Enumeration en = properties.propertyNames();
                while (en.hasMoreElements()) {
                    String key = (String) en.nextElement();
                    String value = properties.getProperty(key);
                    System.out.println(key + "=" + value);
                }
                String advertParams = properties.getProperty("dalvotor_advert_params");
                String appKey = advertParams;
                // Only the first comma-separated field is used as the app key. A value with no
                // comma is used as it is; with no value the tracker is not initialised.
                if (TextUtils.isEmpty(advertParams)) {
                    break;
                }
                if (advertParams.contains(",")) {
                    String[] fields = advertParams.split(",");
                    appKey = fields[0];
                }
                // The channel id is always the literal _default_, and the SDK debug mode is turned
                // off after init.
                Tracking.initWithKeyAndChannelId(context.getApplicationContext(), appKey, "_default_");
                ReYunConst.DebugMode = false;
                break;
            case SDK_REGISTER:
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", CommonBackLoginInfo.getInstance().userId + "_" + PhoneInfoUtil.getMetaData(context, "DALVOTOR_GAMEID"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Registration is tracked with the plain user id from CommonBackLoginInfo.
                Tracking.setRegisterWithAccountID(CommonBackLoginInfo.getInstance().userId);
                Logger.d(TAG, "热云设置SDk注册");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) { // a pool thread keeps the looper of an earlier task
                            Looper.prepare();
                        }
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("type", "register");
                        // Sends the same register report as the other trackers, tagged with
                        // platform_type ry and without a user id.
                        hashMap.put("platform_type", "ry");
                        hashMap.put("empower", "1");
                        ResultInfo resultInfo = ApiClient.getInstance(context).advertData(hashMap);
                        if (resultInfo.code == 0) {
                            Log.d("dalvotor", "注册广告上报");
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                });
                break;
            case SDK_LOGIN:
                Tracking.setLoginSuccessBusiness(CommonBackLoginInfo.getInstance().userId);
                Logger.d(TAG, "热云设置SDk登录");
                break;
            case SDK_CREATE_ORDER:
                // Kept so that SDK_PAY_FINISH can report the same order; each new order replaces
                // the previous one.
                mChargeInfo = (CommonSdkChargeInfo) obj;
                // The amount is divided by 100 with integer truncation, so 1999 is sent as 19.
                Tracking.setOrder(mChargeInfo.getOrderId(), "CNY", mChargeInfo.getAmount() / 100);
                Logger.d(TAG, "热云设置充值数据");
                break;
            case SDK_PAY_FINISH:
                // Payment reads the stored charge and ignores obj. SDK_CREATE_ORDER must have run
                // first, because mChargeInfo is dereferenced here. The payment type is the fixed
                // text phone.
                Tracking.setPayment(mChargeInfo.getOrderId(), "phone", "CNY", mChargeInfo.getAmount() / 100);
                Logger.d(TAG, "热云设置充值成功");
                break;
            case GAME_CREATE_ROLE:
                // Role creation is reported as the custom event event_1.
                Tracking.setEvent("event_1");
                Logger.d(TAG, "热云设置创角成功");
                break;
            case ON_DESTROY:
                Logger.d(TAG, "热云退出");
                // Ends the Tracking session when ON_DESTROY arrives.
                Tracking.exitSdk();
                break;
            default:
                break;
        }
    }
}
