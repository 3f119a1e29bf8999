/*
 * Checks the server for the payment state of the latest charge and reports a confirmed order to
 * the advert observers. saveOrderInfo must run before querySdkOrder. querySdkOrder builds the
 * order JSON, saves it to SharedPreferences and starts a Timer that posts it to advertHandler
 * every 3 seconds; the handler then runs the orderState request on a pooled thread. A code-0 reply
 * stops the timer and sends SDK_PAY_FINISH through AdvertSdkObserverImpl. backToGame stops the
 * timer and sends one more query built from the saved order, while cancelOrder only stops the
 * timer, which is static and shared.
 */
package cn.dalvotor.commonsdk.module.advert.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.module.advert.AdvertSdkObserverImpl;
import cn.dalvotor.commonsdk.module.advert.config.AdvertConfig;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告订单辅助
 */
public class AdvertOrderManager {

    private static AdvertOrderManager orderManager;

    private Context mContext;
    private static final String SAVE_ID = "dalvotor_adver_order";
    private static final String SAVE_ADVERT_ID = "advert";
    private ExecutorService executorService;
    private static Timer timer;
    private static TimerTask task;
    private CommonSdkChargeInfo mCommonSdkChargeInfo;
    private String chandID;

    private AdvertOrderManager(Context context) {
        mContext = context;
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread whose getInstance call
     * first creates the manager. Messages whose obj is null are dropped.
     */
    private Handler advertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    // The network call is moved off the handler thread. The pool thread's looper
                    // quits once what is queued has run. A paid order stops the polling before it
                    // is reported.
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (Looper.myLooper() == null) { // a pool thread keeps the looper of an earlier task
                                Looper.prepare();
                            }
                            ResultInfo resultInfo = ApiClient.getInstance(mContext).orderState(jsonObject);
                            // A null result or a non-zero code leaves the timer running, so the
                            // next tick tries again.
                            if (resultInfo != null && resultInfo.code == 0) {
                                cancelOrder();
                                sendAdvertData(resultInfo.data);
                            }
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * The instance is created lazily without locking, and the context from the first call is kept
     * for every later call.
     */
    public static AdvertOrderManager getInstance(Context context) {
        if (orderManager == null) {

            orderManager = new AdvertOrderManager(context);
        }
        return orderManager;
    }

    /**
     * Stores the charge and channel id that querySdkOrder reads. It must be called first, because
     * querySdkOrder dereferences the stored charge.
     */
    public void saveOrderInfo(CommonSdkChargeInfo commonSdkChargeInfo, String channelId) {
        mCommonSdkChargeInfo = commonSdkChargeInfo;
        chandID = channelId;
    }

    //广告投放生效检测
    public void querySdkOrder() {
        // The amount is divided by 100 with integer truncation before the comparison, so 599
        // becomes 5. A result at or below DALVOTOR_ADVERT_MONEY_MIN ends the check without saving
        // or polling.
        boolean isHigherMoney = AdvertConfig.getMoneyMin(mContext, (mCommonSdkChargeInfo.getAmount() / 100));
        if (isHigherMoney) { //最低生效金额
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", mCommonSdkChargeInfo.getOrderId());
            jsonObject.put("user_id", mCommonSdkChargeInfo.getUid());
            jsonObject.put("amount", mCommonSdkChargeInfo.getAmount());
            jsonObject.put("channel", chandID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FLogger.d("保存订单信息" + jsonObject.toString());
        // The order is saved before polling starts, so backToGame can rebuild it from preferences
        // later.
        saveAdvertOrder(jsonObject);
        sendAdvertOrderHttpPlan(jsonObject);
    }

    private void sendAdvertData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // is_success is forced to true on any code-0 response.
                jsonObject.put("is_success", true);
                FLogger.d("Dalvotor 查询订单数据：" + jsonObject.toString());
                // Observers are notified on the pool thread that ran the query, not on the handler
                // thread.
                AdvertSdkObserverImpl.getInstance(mContext).notifyAdvertReport(mContext, AdvertStatusEnum.SDK_PAY_FINISH, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendAdvertOrderHttp(JSONObject json) {
        try {
            // A null argument reloads the saved order. If nothing was saved, parsing fails, the
            // JSONException is caught and no message is sent.
            if (json == null) {
                json = new JSONObject(getAdvertOrder());
            }
            // Adds the field dalvotor_adver_order = advert to the request body; each tick writes
            // the same key again.
            json.put(SAVE_ID, SAVE_ADVERT_ID);
            Message message = new Message();
            message.what = 1000;
            message.obj = json;
            advertHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendAdvertOrderHttpPlan(final JSONObject json) {
        // Each call cancels the earlier timer before replacing it, so only the newest order is
        // polled.
        cancelOrder();
        timer = new Timer();
        // The task captures json. querySdkOrder, the only caller, always passes a new non-null
        // object, so the same instance is sent on every tick.
        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = json;
                    if (json == null) {
                        jsonObject = new JSONObject(getAdvertOrder());
                    }
                    jsonObject.put(SAVE_ID, SAVE_ADVERT_ID);
                    Message message = new Message();
                    message.what = 1000;
                    message.obj = jsonObject;
                    advertHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The first run comes after 3000 ms and later runs follow every 3000 ms on the Timer's own
        // thread. The message then moves the work onto advertHandler's thread.
        timer.schedule(task, 3 * 1000, 3 * 1000);
    }

    private void saveAdvertOrder(JSONObject jsonObject) {
        // Uses one private preferences file holding a single string under the key advert. Each
        // save overwrites the previous order, and commit writes synchronously.
        SharedPreferences sp = mContext.getSharedPreferences(SAVE_ID, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SAVE_ADVERT_ID, jsonObject.toString());
        editor.commit();
    }

    private String getAdvertOrder() {
        SharedPreferences sp = mContext.getSharedPreferences(SAVE_ID, mContext.MODE_PRIVATE);
        String orderString = sp.getString(SAVE_ADVERT_ID, "");
        return orderString;
    }

    /**
     * 返回游戏
     */
    public void backToGame() {
        // Acts only while polling is running. It stops the timer and sends one immediate query
        // built from the saved order, so nothing waits for the next tick. If no timer is running,
        // nothing happens.
        if (timer != null) {
            timer.cancel();
            timer = null;
            sendAdvertOrderHttp(null);
        }
    }

    /**
     * 取消订单查询
     */
    public void cancelOrder() {
        // Does nothing when no timer is running. It is called after a successful query and before
        // each new schedule.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
