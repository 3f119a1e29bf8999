/*
 * Forwards advert events to TalkingData AppCpa, and for registration and payment also posts a
 * report to the server's advertData endpoint from a cached thread pool. SDK_INIT reads an app id
 * and a channel id from the config resource. SDK_LOGIN stores the user id that SDK_PAY_FINISH
 * later passes to onPay, so login should come before payment. Role creation expects a
 * CommonSdkExtendData payload, and other statuses are ignored.
 */
package cn.dalvotor.commonsdk.module.advert.impl;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.module.advert.AdvertSdkObserver;
import cn.dalvotor.sdk.util.Logger;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * TalkingData广告上报
 */

public class TalkingDataAdvertApi implements AdvertSdkObserver {

    private static TalkingDataAdvertApi advertImpl;

    ExecutorService executorService = Executors.newCachedThreadPool();

    private TalkingDataAdvertApi() {

    }

    public static TalkingDataAdvertApi getInstance() {
        if (advertImpl == null) {
            advertImpl = new TalkingDataAdvertApi();
        }
        return advertImpl;
    }

    /**
     * Stays null until SDK_LOGIN runs, and until then onPay receives null as the account.
     */
    String mUserId;

    @Override
    public void reportAdvertEvent(final Context context, AdvertStatusEnum advertStatusEnum, Object obj) {
        final JSONObject jsonObject;
        switch (advertStatusEnum) {
            case SDK_INIT:
                Logger.d("TD广告初始化");
                try {
                    Properties properties = new Properties();
                    properties.load(context.getClass().getResourceAsStream("/META-INF/dalvotorConfig.properties"));
                    String advertParams = properties.getProperty("dalvotor_advert_params");
                    // This expects "appid,channelId". Without both (or with no value), TalkingData
                    // is not initialised.
                    String[] fields = TextUtils.isEmpty(advertParams) ? new String[0] : advertParams.split(",");
                    if (fields.length < 2) {
                        break;
                    }
                    // Fields after the second are ignored.
                    String advertAppid = fields[0];
                    String advertChannelId = fields[1];
                    if (!TextUtils.isEmpty(advertParams) && !advertParams.equals("null")) {
                        Log.d("dalvotor", "Dalvotor TD参数：" + "" +
                                " advertAppid:" + advertAppid +
                                " advertChannelId:" + advertChannelId);
                        TalkingDataAppCpa.init(context, advertAppid, advertChannelId);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case SDK_REGISTER:
                // Registration reads the current login user id directly instead of mUserId, so it
                // does not depend on SDK_LOGIN.
                TalkingDataAppCpa.onRegister(CommonBackLoginInfo.getInstance().userId);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) { // a pool thread keeps the looper of an earlier task
                            Looper.prepare();
                        }
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("type", "register");
                        // The register report is tagged td and carries no user id.
                        hashMap.put("platform_type", "td");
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
                // Kept for onPay below.
                mUserId = CommonBackLoginInfo.getInstance().userId;
                TalkingDataAppCpa.onLogin(mUserId);
                break;
            case SDK_PAY_FINISH:
                // obj must be a JSONObject. AdvertOrderManager sends the server's order data with
                // is_success added.
                jsonObject = (JSONObject) obj;
                // A missing amount defaults to 100, the currency is CNY and the payment type is
                // the fixed text mi. A missing order_id becomes the text "null".
                TalkingDataAppCpa.onPay(mUserId, "" + jsonObject.opt("order_id"), jsonObject.optInt("amount", 100), "CNY", "mi");
                Logger.d("TD广告上报充值成功");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        HashMap<String, String> hashMap = new HashMap<>();
                        // The purchase report takes user_id from the order JSON, not from mUserId.
                        hashMap.put("user_id", "" + jsonObject.opt("user_id"));
                        hashMap.put("type", "purchase");
                        hashMap.put("platform_type", "td");
                        hashMap.put("order_amount", "" + jsonObject.optInt("amount", 100));
                        hashMap.put("order_id", "" + jsonObject.opt("order_id"));
                        hashMap.put("empower", "1");
                        ResultInfo resultInfo = ApiClient.getInstance(context).advertData(hashMap);
                        if (resultInfo.code == 0) {
                            Log.d("dalvotor", "充值广告上报");
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                });
                break;
            case GAME_CREATE_ROLE:
                // obj must be a CommonSdkExtendData, and only its role id is reported.
                TalkingDataAppCpa.onCreateRole(((CommonSdkExtendData) obj).getRoleId());
                Logger.d("TD广告上报创角");
                break;
            default:
                break;
        }
    }
}
