/*
 * Keeps payment orders in SharedPreferences until the server confirms them, and reports confirmed
 * ad-path orders to an advert observer. Orders are stored per channel id as an encoded JSON array:
 * the "advert" file holds ad-path orders and the "commonsdk" file holds payment-notice orders.
 * Saving appends, deleting rewrites the array without the matching order_id, and the check-history
 * methods replay whatever is still stored. The ad path is timer driven: a static Handler fires 30
 * s after an order is queued, polls order state on a fresh thread and tries once more 30 s later
 * on failure. The notice path runs on the caller's thread with up to five retries three seconds
 * apart, and the static mActivity and mImplAdvert hold the most recently supplied values for every
 * path.
 */
package cn.dalvotor.commonsdk.module.pay.order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.dalvotor.commonsdk.CommonSdkImpl;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.module.advert.AdvertSdkObserverImpl;
import cn.dalvotor.commonsdk.module.advert.impl.AdvertStatusEnum;
import cn.dalvotor.commonsdk.util.DataEnCoderUtil;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {

    /**
     * What codes passed to advertHandler: the first order-state check, and the single retry queued
     * when that check fails.
     */
    private static final int CODE_SEND_ORDER_ID = 1000;
    private static final int CODE_GET_ORDER_STATE = 2000;

    /**
     * A no-argument Handler binds to the looper of the thread that first initializes this class,
     * so that thread must already have one. Its messages only start work; network calls run on new
     * threads.
     */
    private static Handler advertHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message posted here carries the order JSON, including the "chanleId" key added
            // by sendAdvertOrderHttp; a message without one is ignored.
            JSONObject jsonObject = (JSONObject) msg.obj;
            if(null==jsonObject){
                return;
            }
            switch(msg.what){
                // First check, 30 s after the order was queued. On success (code 0) the order is
                // reported and removed from the "advert" store; otherwise a second check is queued
                // for 30 s later.
                case CODE_SEND_ORDER_ID:
                    FLogger.d(jsonObject.toString());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The worker thread gets its own looper so that code it calls can
                            // create Handlers or Toasts there; it quits once what is queued has run.
                            Looper.prepare();
                            ResultInfo rsi = ApiClient.getInstance(mActivity).orderState(jsonObject);
                            if(null != rsi && rsi.code == 0 ) {
                                sendAdvertData(rsi);
                                deleteAdvertOrder(mActivity, jsonObject.optString("chanleId"), jsonObject);
                            }else {
                                Message msg = new Message();
                                msg.what = CODE_GET_ORDER_STATE;
                                msg.obj = jsonObject;
                                advertHandler.sendMessageDelayed(msg, 1000*30);
                            }
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }).start();

                    break;
                // Second and final check, so an order is polled at most twice, about 30 s and 60 s
                // after queueing.
                case CODE_GET_ORDER_STATE:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            ResultInfo rsi = ApiClient.getInstance(mActivity).orderState(jsonObject);
                            if(null != rsi && rsi.code == 0 ) {
                                sendAdvertData(rsi);
                            }
                            // Last attempt: the order is dropped whatever the result
                            deleteAdvertOrder(mActivity, jsonObject.optString("chanleId"), jsonObject);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }).start();
                    break;
            }
        }
    };




    private AsyncTask<Integer, Void, String> orderStateTask;
    /**
     * Shared by the handler threads, which read it when they run, so they use whichever activity
     * was set most recently.
     */
    private static Activity mActivity;


    /**
     * Receives the SDK_PAY_FINISH report; when null, confirmed orders are deleted but not
     * reported.
     */
    private static AdvertSdkObserverImpl mImplAdvert;
    /**
     * Builds the ad-path order from the charge info, persists it so it survives a restart, then
     * schedules the first state check. The storage key is CommonSdkImpl.chandID, not the channelId
     * argument.
     */
    public void checkOrder(Activity activity,String channelId,CommonSdkChargeInfo zrip, AdvertSdkObserverImpl implAdvert){
        mImplAdvert = implAdvert;
        mActivity = activity;
        JSONObject order = new JSONObject();
        try {
            order.put("order_id", zrip.getOrderId());
            order.put("user_id", zrip.getUid());
            order.put("channel", CommonSdkImpl.chandID);
            order.put("amount", zrip.getAmount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FLogger.d("保存订单信息"+order.toString());
        // Saving first writes the encoded order before sendAdvertOrderHttp adds "chanleId" to the
        // same object, so the stored copy lacks that key until it is replayed.
        saveAdvertOrder(activity, CommonSdkImpl.chandID, order);
        sendAdvertOrderHttp(activity, CommonSdkImpl.chandID, order);
    }

    /**
     * Turns a successful order-state response into the observer report: rsi.data must be a JSON
     * object string, which gets "is_success": true added. Empty data sends nothing, and a parse
     * failure is only printed.
     */
    private static void sendAdvertData(ResultInfo rsi){
        if(null != rsi  && rsi.code == 0){
            if(!TextUtils.isEmpty(rsi.data)){
                try {
                    JSONObject jsonMsg = new JSONObject(rsi.data);
                    jsonMsg.put("is_success", true);
                    if(null!=mImplAdvert) {
                        mImplAdvert.notifyAdvertReport(mActivity, AdvertStatusEnum.SDK_PAY_FINISH, jsonMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tags the order with the channel id under "chanleId", which the handler later uses as the
     * storage key for deletion, then posts the first check with a 30 s delay. The passed object is
     * modified in place.
     */
    private static void sendAdvertOrderHttp(Activity activity,String id,JSONObject data){
        mActivity = activity;
        try {
            data.put("chanleId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = CODE_SEND_ORDER_ID;
        msg.obj = data;
        advertHandler.sendMessageDelayed(msg, 1000*30);
    }

    /**
     * Synchronous notice used for the "huawei" id. It sleeps and calls the network on the caller's
     * thread, so it can block for over 15 s. It returns -1 when the first call gives no response,
     * otherwise the first response's code. Retry results only decide whether a toast is shown.
     */
    private static int sendOrderHttps(final Activity activity, String id, JSONObject data){
        HashMap<String,String> params = null;
        boolean isSuccess = false;
        // Flattens the order's top-level keys into string parameters. A key whose value getString
        // cannot read is skipped, and params stays null when the order has no keys.
        for (Iterator iterator = data.keys(); iterator.hasNext();) {
            if(null == params) {
                params = new HashMap<String, String>();
            }
            String key = (String) iterator.next();
            String value;
            try {
                value = data.getString(key);
                System.out.println("key: " + key + ",value" + value);
                params.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ResultInfo rsi = ApiClient.getInstance(activity).orderNotice(id, params);
        // With no response the stored order is left in place, so a later history check can resend
        // it.
        if (rsi == null) {
            Log.e("commonsdk", "请求支付回调失败");
            return -1;
        } 
        if(rsi.code != 0 ){
            try {
                for(int i=0;i<5;i++){
                    Thread.sleep(1000*3);
                    Logger.d("发送订单失败，重新发送，刷新");
                    // The payment signature is refreshed on the order before each retry. The
                    // params map was built earlier and is not rebuilt.
                    ApiClient.getInstance(activity).putYSDKPaySign(data);
                    ResultInfo retry = ApiClient.getInstance(activity).orderNotice(id, params);
                    if(retry != null && retry.code==0){
                        isSuccess=true;
                        break;
                    }
                }
                if(isSuccess){
                    deleteOrder(activity, id, data);
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "充值失败，请再次点击充值档位。如依旧未到账，请联系GM", Toast.LENGTH_LONG).show();
                        }
                    });
                    // The order is removed even after all retries fail, so history replay will not
                    // resend it; the toast is the user's only notice.
                    deleteOrder(activity, id, data);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else{
            deleteOrder(activity, id, data);
        }
        return rsi.code;
    }
    /**
     * Notice path for every id other than "huawei". It flattens the order the same way as
     * sendOrderHttps, sends once and hands the first response to sendlopper for retries and
     * cleanup.
     */
    private static void sendOrderHttp(Activity activity, String id, JSONObject data) {
        HashMap<String, String> params = null;
        for (Iterator iterator = data.keys(); iterator.hasNext(); ) {
            if (null == params) {
                params = new HashMap<String, String>();
            }
            String key = (String) iterator.next();
            String value;
            try {
                value = data.getString(key);
                System.out.println("key: " + key + ",value" + value);
                params.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ResultInfo rsi = ApiClient.getInstance(activity).orderNotice(id, params);
        boolean needOpperator = false;
        // Starting at 0 gives sendlopper its full five retries.
        sendlopper(activity,id, data, 0, needOpperator, params, rsi);


    }

    /**
     * Retry and cleanup step shared by the notice path. The start value sets how many of the five
     * retries remain: with start 0, i runs 0 through 4, giving five further attempts and at least
     * 15 s of sleep before giving up. needOpperator becomes true once any retry returns code 0.
     */
    private static void sendlopper(Activity activity, String id, JSONObject data,int start,boolean needOpperator,HashMap<String, String> params,ResultInfo rsi){
        // A null first response returns without deleting, leaving the order for checkHistoryOrder.
        if (rsi == null) {
            Log.e("commonsdk", "请求支付回调失败");
            return;
        }

        if(rsi.code != 0 ){
            try {
                for(int i = start;i<5;i++){
                    Thread.sleep(1000*3);
                    Logger.d("发送订单失败，重新发送，刷新");
                    ApiClient.getInstance(activity).putYSDKPaySign(data);
                    rsi = ApiClient.getInstance(activity).orderNotice(id,params);
                    if(rsi != null && rsi.code==0){
                        needOpperator=true;
                        break;
                    }
                }
                if(needOpperator){
                    // Success and final failure both delete the order; they differ only in the
                    // toast shown on failure.
                    deleteOrder(activity, id,data);
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "充值失败，请再次点击充值档位。如依旧未到账，请联系GM", Toast.LENGTH_LONG).show();
                        }
                    });
                    deleteOrder(activity, id,data);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else{
            deleteOrder(activity, id,data);
        }
    }


    /**
     * Entry point for payment-notice orders. id must not be null, since equals is called on it.
     */
    public static int sendOrder(Activity activity,String id,JSONObject data ){
        int code;
        if(id.equals("huawei")){
            // The "huawei" path does not save the order before sending, so a crash during its
            // retries leaves nothing to replay.
            code = sendOrderHttps(activity,id,data);
        }else{
            Logger.d("保存订单信息");
            saveOrder(activity,id,data);
            Logger.d("发送订单信息");
            sendOrderHttp(activity,id,data);
            // -1 means the other ids get no result code back, because sendOrderHttp reports
            // nothing to its caller.
            code = -1;
        }
        return code;
    }



    /**
     * Replays every ad-path order still stored under id, typically ones whose checks never
     * completed. It also resets the shared activity and observer used by the handler threads.
     */
    public static void checkHistoryAdvertOrder(Activity gUnityPlayerActivity, String id, AdvertSdkObserverImpl implAdvert){
        mActivity = gUnityPlayerActivity;
        mImplAdvert = implAdvert;
        SharedPreferences prefs = gUnityPlayerActivity.getSharedPreferences("advert", Context.MODE_PRIVATE);
        String result = prefs.getString(id,"");
        if(result.equals("")){
            return;
        }
        JSONArray localData = null;
        try {
            localData = new JSONArray(DataEnCoderUtil.decode(result));
            Logger.d("lenth"+localData.length());
            if(localData.length()<1){
                return;
            }
            // Each stored order is re-queued with its own 30 s delay, so all their first checks
            // fire at about the same time. A malformed entry throws and stops the loop, leaving
            // later entries for the next call.
            for(int i =0;i<localData.length();i++){
                JSONObject data = localData.getJSONObject(i);
                sendAdvertHistoryOrder(gUnityPlayerActivity, id, data);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }




    /**
     * Resends notice-path orders still stored under id, using credentials taken from data. Each
     * resend runs sendOrderHttp synchronously, so n stored orders can block the caller for up to
     * about n × 15 s.
     */
    public static void checkHistoryOrder(Activity gUnityPlayerActivity, String id, JSONObject data) {
        SharedPreferences prefs = gUnityPlayerActivity.getSharedPreferences("commonsdk", Context.MODE_PRIVATE);
        String result = prefs.getString(id, "");
        if(result.equals("")){
            return;
        }
        JSONArray localData = null;
        try {
            localData = new JSONArray(DataEnCoderUtil.decode(result));
            Logger.d("lenth"+localData.length());
            if(localData.length()<1){
                return;
            }
            for(int i =0;i<localData.length();i++){
                JSONObject historyData = localData.getJSONObject(i);
                sendHistoryOrder(gUnityPlayerActivity, id, data, historyData);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 获取广告类历史订单，重新发送
     */
    private static void sendAdvertHistoryOrder(Activity gUnityPlayerActivity, String id, JSONObject data) {
        sendAdvertOrderHttp(gUnityPlayerActivity,id,data);
    }


    /**
     * Copies the five credential fields from the current session into the stored order, refreshes
     * its signature and sends it. If data lacks any of these keys, getString throws, this order is
     * skipped and it stays stored.
     */
    private static void sendHistoryOrder(final Activity gUnityPlayerActivity, String id, JSONObject data, JSONObject historyData) {
        try {
            historyData.put("openkey",data.getString("openkey"));
            historyData.put("pay_token",data.getString("pay_token"));
            historyData.put("openid",data.getString("openid"));
            historyData.put("pf",data.getString("pf"));
            historyData.put("pfkey",data.getString("pfkey"));
            Logger.d("腾讯处理旧订单，刷新xx");
            ApiClient.getInstance(gUnityPlayerActivity).putYSDKPaySign(historyData);
            sendOrderHttp(gUnityPlayerActivity, id, historyData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the order whose order_id matches from the "advert" store for id, then writes the
     * remaining list back. Both the stored entries and the given order must have order_id, or
     * getString throws and nothing is written.
     */
    private static void deleteAdvertOrder(final Activity gUnityPlayerActivity, String id, JSONObject orderid){
        Logger.d("clearAdvertOrder");
        SharedPreferences prefs = gUnityPlayerActivity.getSharedPreferences("advert", Context.MODE_PRIVATE);
        SharedPreferences.Editor editExitsWarning = prefs.edit();
        //获取偏好设置
        String result = prefs.getString(id,"");
        if(result.equals("")){
            return;
        }
        JSONArray localData = null;
        try {
            localData = new JSONArray(DataEnCoderUtil.decode(result));
            if(localData.length()<1){
                return;
            }
            List<JSONObject> datas = new ArrayList<JSONObject>();
            for(int j = 0;j<localData.length();j++){
                JSONObject data = localData.getJSONObject(j);
                datas.add(data);
            }
            for(int i= 0;i<datas.size();i++){
                JSONObject data = datas.get(i);
                if(data.getString("order_id").equals(orderid.getString("order_id"))){
                    datas.remove(i);
                }
            }
            // An emptied list is stored as "", which every reader treats as nothing stored.
            if(datas.size()<1){
                editExitsWarning.putString(id, "");
            }else{
                editExitsWarning.putString(id, DataEnCoderUtil.encode(datas.toString()));
            }

            editExitsWarning.commit();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Same removal as deleteAdvertOrder, applied to the "commonsdk" store used by the notice path.
     */
    private static void deleteOrder(Activity gUnityPlayerActivity, String id, JSONObject orderid){
        Logger.d("clearOrder");
        SharedPreferences prefs = gUnityPlayerActivity.getSharedPreferences("commonsdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editExitsWarning = prefs.edit();
        //获取偏好设置
        String result = prefs.getString(id,"");
        if(result.equals("")){
            return;
        }
        JSONArray localData = null;
        try {
            localData = new JSONArray(DataEnCoderUtil.decode(result));
            if(localData.length()<1){
                return;
            }
            List<JSONObject> datas = new ArrayList<JSONObject>();
            for(int j = 0;j<localData.length();j++){
                JSONObject data = localData.getJSONObject(j);
                datas.add(data);
            }
            for(int i= 0;i<datas.size();i++){
                JSONObject data = datas.get(i);
                if(data.getString("order_id").equals(orderid.getString("order_id"))){
                    datas.remove(i);
                }
            }
            if(datas.size()<1){
                editExitsWarning.putString(id, "");
            }else{
                editExitsWarning.putString(id, DataEnCoderUtil.encode(datas.toString()));
            }

            editExitsWarning.commit();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Appends one order to the encoded array under id in the "advert" store. Orders with the same
     * order_id are not merged, so a repeated save stores a second entry.
     */
    private static void saveAdvertOrder(Activity gUnityPlayerActivity,String id, JSONObject data){
        SharedPreferences prefs = gUnityPlayerActivity.getSharedPreferences("advert", Context.MODE_PRIVATE);
        SharedPreferences.Editor editExitsWarning = prefs.edit();
        //获取偏好设置
        String result = prefs.getString(id,"");
        if(result.equals("")){
            JSONArray newJsons = new JSONArray();
            newJsons.put(data);
            editExitsWarning.putString(id, DataEnCoderUtil.encode(newJsons.toString()));
            editExitsWarning.commit();
        }else{
            try {
                JSONArray localData = new JSONArray(DataEnCoderUtil.decode(result));
                localData.put(data);
                editExitsWarning.putString(id, DataEnCoderUtil.encode(localData.toString()));
                editExitsWarning.commit();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }



    /**
     * Appends one order to the "commonsdk" store in the same way saveAdvertOrder does for ad-path
     * orders.
     */
    private static void saveOrder(Activity gUnityPlayerActivity,String id, JSONObject data){
        SharedPreferences prefs = gUnityPlayerActivity.getSharedPreferences("commonsdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editExitsWarning = prefs.edit();
        //获取偏好设置
        String result = prefs.getString(id,"");
        if(result.equals("")){
            JSONArray newJsons = new JSONArray();
            newJsons.put(data);
            editExitsWarning.putString(id, DataEnCoderUtil.encode(newJsons.toString()));
            editExitsWarning.commit();
        }else{
            try {
                JSONArray localData = new JSONArray(DataEnCoderUtil.decode(result));
                localData.put(data);
                editExitsWarning.putString(id, DataEnCoderUtil.encode(localData.toString()));
                editExitsWarning.commit();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }






}
