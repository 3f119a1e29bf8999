/*
 * Forwards advert events to the GDT action SDK and, for registration and payment, also posts a
 * report to the server's advertData endpoint from a cached thread pool. APPLICATION_INIT reads the
 * action-set id and secret key from the config resource and initialises GDT. SDK_REGISTER and
 * SDK_PAY_FINISH log a GDT action on the calling thread and then queue the server report.
 * ON_RESUME logs app start only when phone-state permission is held, and other statuses are
 * ignored.
 */
package cn.dalvotor.commonsdk.module.advert.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.module.advert.AdvertSdkObserver;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

import com.qq.gdt.action.GDTAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通广告上报
 */

public class GDTAdvertApi implements AdvertSdkObserver {

    private String TAG = "GDTAction";

    private static GDTAdvertApi advertImpl;

    ExecutorService executorService = Executors.newCachedThreadPool();

    private GDTAdvertApi() {
    }

    /**
     * The instance is created lazily without locking, and getInstance is the only way to get it.
     */
    public static GDTAdvertApi getInstance() {
        if (advertImpl == null) {
            advertImpl = new GDTAdvertApi();
        }
        return advertImpl;
    }

    @Override
    public void reportAdvertEvent(final Context context, AdvertStatusEnum advertStatusEnum, Object obj) {
        final JSONObject jsonObject;
        switch (advertStatusEnum) {
            case APPLICATION_INIT:
                try {
                    Properties properties = new Properties();
                    properties.load(context.getClass().getResourceAsStream("/META-INF/dalvotorConfig.properties"));
                    String advertParams = properties.getProperty("dalvotor_advert_params");
                    // The params string is comma-separated. Field one is the action-set id, field
                    // two is the secret key, and the optional third field is the channel. With
                    // fewer than two fields (or none), GDT is not initialised.
                    String[] fields = TextUtils.isEmpty(advertParams) ? new String[0] : advertParams.split(",");
                    if (fields.length < 2) {
                        break;
                    }
                    String userActionSetId = fields[0];
                    String appSecretKey = fields[1];
                    // With no third field, the channel comes from PhoneInfoUtil.getRealFromId. The
                    // channel is only logged and is not passed to GDTAction.init.
                    String channelId = fields.length < 3 ? PhoneInfoUtil.getRealFromId(context) : fields[2];
                    // The literal text "null" counts as absent.
                    if (!TextUtils.isEmpty(advertParams) && !advertParams.equals("null")) {
                        Log.d("dalvotor", "Dalvotor 广点通参数：" + "" +
                                " Useractionsetid:" + userActionSetId +
                                " Channelid:" + channelId);
                        GDTAction.init(context, userActionSetId, appSecretKey);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case SDK_REGISTER:
                // The GDT action is logged on the calling thread before the server report is
                // queued.
                GDTAction.logAction("REGISTER");
                Logger.d(TAG, "广点通设置SDk注册");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) { // a pool thread keeps the looper of an earlier task
                            Looper.prepare();
                        }
                        // The register report carries only type, platform_type gdt and empower 1.
                        // No user id is sent, unlike the purchase report.
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("type", "register");
                        hashMap.put("platform_type", "gdt");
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
            case ON_RESUME:
                reportAppStart(context);
                break;
            case SDK_PAY_FINISH:
                // obj must be a JSONObject; any other type throws ClassCastException here.
                jsonObject = (JSONObject) obj;
                JSONObject purchase = new JSONObject();
                try {
                    // A missing amount defaults to 100 and a missing body to 元宝. Values are stored
                    // as text, so amount 600 becomes value "600" and a missing order_id becomes
                    // the text "null".
                    purchase.put("value", "" + jsonObject.optInt("amount", 100));
                    purchase.put("name", jsonObject.optString("body", "元宝"));
                    purchase.put("order_id", "" + jsonObject.opt("order_id"));
                    // If a put fails, the purchase action is skipped, but the server report below
                    // still runs.
                    GDTAction.logAction("PURCHASE", purchase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d(TAG, "广点通设置充值数据" + purchase.toString());
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        HashMap<String, String> hashMap = new HashMap<>();
                        // Values are joined into strings, so a missing user_id or order_id is sent
                        // as the text "null".
                        hashMap.put("user_id", "" + jsonObject.opt("user_id"));
                        hashMap.put("type", "purchase");
                        hashMap.put("platform_type", "gdt");
                        // Uses the same default of 100 as the GDT purchase value, so both reports
                        // carry the same amount.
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
            default:
                break;
        }
    }

    /**
     * From Android M on, START_APP is logged only if READ_PHONE_STATE is already granted, and
     * nothing is requested here. Earlier versions always log it.
     */
    private void reportAppStart(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissionsList.size() == 0) {
                GDTAction.logAction("START_APP");
            }
        } else {
            GDTAction.logAction("START_APP");
        }
    }
}
