/*
 * Bridges the SDK's advert events to the AppLog reporting library and to the project's own server.
 * APPLICATION_INIT reads appid and channel from a bundled properties file and starts AppLog.
 * SDK_REGISTER and SDK_PAY_FINISH first record the event through GameReportHelper on the calling
 * thread, then post a matching report map to the server through ApiClient on a pooled thread.
 * appid and channel are written only by the init case, and one instance is shared through
 * getInstance, created on its first call.
 */
package cn.dalvotor.commonsdk.module.advert.impl;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.module.advert.AdvertSdkObserver;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TouTiaoAdvertApi implements AdvertSdkObserver {

    /**
     * Lazily created by getInstance; every caller shares this one instance and its appid and
     * channel.
     */
    private static TouTiaoAdvertApi advertImpl;
    String appid;
    /**
     * Starts empty and is filled by APPLICATION_INIT, either from the config or from
     * PhoneInfoUtil.
     */
    String channel = "";
    /**
     * Runs the server reports off the caller's thread; a cached pool reuses idle threads, so a
     * Looper prepared by an earlier task can still be present.
     */
    ExecutorService executorService = Executors.newCachedThreadPool();
    private TouTiaoAdvertApi() {

    }
    public static TouTiaoAdvertApi getInstance() {
        if (advertImpl == null) {
            advertImpl = new TouTiaoAdvertApi();
        }
        return advertImpl;
    }

    @Override
    public void reportAdvertEvent(final Context context, AdvertStatusEnum advertStatusEnum, final Object obj) {
        switch (advertStatusEnum) {
            case APPLICATION_INIT:
                String dalvotor_advert_params = null;
                try {
                    Properties properties = new Properties();
                    // Reads the config from the classpath of the context's class. A missing
                    // resource or a read failure skips initialization, because dalvotor_advert_params
                    // stays null.
                    properties.load(context.getClass().getResourceAsStream("/META-INF/dalvotorConfig.properties"));
                    dalvotor_advert_params = properties.getProperty("dalvotor_advert_params");
                    // Expected format is "x,appid[,channel]". Index 0 is ignored. With fewer than
                    // two entries (or no value), AppLog is not initialized.
                    String[] split = TextUtils.isEmpty(dalvotor_advert_params) ? new String[0] : dalvotor_advert_params.split(",");
                    // This break leaves the whole switch, so the AppLog init below is skipped as
                    // well, not just the parsing.
                    if (split.length < 2) {
                        break;
                    }
                    // Example: "x,12345,abc" gives appid "12345" and channel "abc"; "x,12345"
                    // gives the same appid and takes the channel from PhoneInfoUtil.getRealFromId.
                    appid = split[1];
                    if (split.length>=3){
                        channel = split[2];
                    }else{
                        channel = PhoneInfoUtil.getRealFromId(context);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Also rejects the literal text "null", so a placeholder value in the config does
                // not start AppLog.
                if (!TextUtils.isEmpty(dalvotor_advert_params) && !dalvotor_advert_params.equals("null")) {
                    Log.d("TeaLog", "Dalvotor 头条参数： channel:"+channel+" appid:"+appid);
                    InitConfig config = new InitConfig(appid, channel);
                    config.setUriConfig(0);
                    AppLog.setEnableLog(true);
                    config.setEnablePlay(true);
                    AppLog.init(context, config);
                }
                break;
            case SDK_REGISTER:
                // Recorded synchronously before the server report is queued, so it does not wait
                // on the network call.
                GameReportHelper.onEventRegister("dalvotor", true);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Gives the pool thread a Looper so the report code can run on it. The
                        // looper quits once what is queued has run.
                        if (Looper.myLooper() == null) { // a pool thread keeps the looper of an earlier task
                            Looper.prepare();
                        }

                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("type", "register");
                        hashMap.put("platform_type", "tt");
                        hashMap.put("empower", "1");
                        // Only a result code of 0 is logged; any other code is dropped silently.
                        if (ApiClient.getInstance(context).advertData(hashMap).code == 0) {

                            Log.d("dalvotor", "广告注册上报");
                        }

                        // quitSafely must come before loop(): loop() then returns once the queued
                        // messages have run, whereas calling loop() first would block this pool
                        // thread with no end.
                        Looper.myLooper().quitSafely();
                        Looper.loop();

                    }
                });
                break;
            case SDK_PAY_FINISH:
                // For this case obj must be a JSONObject; any other type throws ClassCastException
                // here, before any reporting.
                final JSONObject jsonObject = (JSONObject)obj;

                // Missing fields fall back to the defaults given, and a missing amount becomes 0;
                // integer division by 100 drops the remainder, so an amount of 650 is reported as
                // 6.
                GameReportHelper.onEventPurchase(jsonObject.optString("content_type", ""), jsonObject.optString("body", "元宝"), jsonObject.optString("content_id", ""),
                        jsonObject.optInt("content_num",1),
                        jsonObject.optString("pay_type","sdk"),
                        jsonObject.optString("currency","CNY"),
                        jsonObject.optBoolean("is_success",true), jsonObject.optInt("amount")/100);
                // Runs after the purchase event is recorded and before the server report is
                // queued.
                AdvertOrderManager.getInstance(context).cancelOrder();

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }

                        HashMap<String,String> purchasemap = new HashMap<String, String>();
                        purchasemap.put("type","purchase");
                        purchasemap.put("platform_type","tt");
                        // Same integer division as the purchase event, so both reports carry the
                        // same figure; a missing order_id becomes an empty string.
                        purchasemap.put("order_amount",""+jsonObject.optInt("amount")/100);
                        purchasemap.put("order_id",""+jsonObject.optString("order_id"));
                        purchasemap.put("empower","1");

                        if (ApiClient.getInstance(context).advertData(purchasemap).code == 0) {

                            Log.d("dalvotor", "充值广告上报");
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                });
                break;
            default:
                break;
        }
    }
}
