/*
 * Turns an order JSON into repeated payment-state queries. checkOrder fills in uid, writes the
 * order to SharedPreferences and starts a static Timer. Each timer tick posts the order to
 * advertHandler, which queries ApiClient.getOrderState on a thread of its own. A code 0 answer is
 * passed to sendAdvertData, which stops the timer, decrypts the payload and hands it to the
 * TouTiao and GDT reporters. The timer and the task are static, so only one order is polled at a
 * time.
 */
package cn.dalvotor.sdk.advert;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.commonsdk.util.DataEnCoderUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.util.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the latest order, then polls its payment state every 3 seconds until it is paid, or
 * cancelOrder or backToGame stops the timer.
 */
@Deprecated
public class OrderManager {
	private Context mContext;
	int corePoolSize = 5;
	int maxPoolSize = 10;
	long keepAliveTime = 5;
	/**
	 * The SharedPreferences file name. The same text is also the field name that gets added to
	 * each polled request.
	 */
	private static final String SAVE_ID = "dalvotor_adver_order";
	/**
	 * The preference key, and also the value written into that request field.
	 */
	private static final String SAVE_ADVERT_ID = "advert";
	private static OrderManager orderManager;
	private static Timer timer;
	private static TimerTask task;
	private ExecutorService executorService;
	
	private OrderManager(Context context){
		mContext = context;
		// This queue, the pool size fields and the executor are never used.
		LinkedBlockingQueue workQueue = new LinkedBlockingQueue<Runnable>();
		executorService = Executors.newCachedThreadPool();
	}
	/**
	 * Not synchronized. The first context passed in is kept for every later caller.
	 */
	public static OrderManager getInstance(Context context) {
		if(orderManager == null){
			orderManager = new OrderManager(context);
		}
		return orderManager;
    }
	
	/**
	 * Malformed JSON is only printed: nothing is saved and no polling starts. uid is added only
	 * when it is absent and a session exists.
	 */
	public void checkOrder(String orderinfo){
		try {
			JSONObject orderInfo;
			orderInfo = new JSONObject(orderinfo);
			if (!orderInfo.has("uid") && DalvotorService.mSession != null) {
				orderInfo.put("uid", DalvotorService.mSession.sessionId);
			}
			FLogger.d("保存订单信息" +orderInfo.toString());
			// The order is saved before polling starts, so backToGame can rebuild it from
			// preferences later.
			saveAdvertOrder(orderInfo);
			sendAdvertOrderHttpPlan(orderInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the raw response string. The code is checked here again, and the same string is
	 * decrypted afterwards.
	 */
	private void sendAdvertData(String data){
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Only a code of 0 counts as a paid order: polling stops, and the decrypted payload goes
			// to both the TouTiao and GDT reporters.
			if(jsonObject.optInt("code") == 0){
				cancelOrder();
				// If the data, d or ts fields are missing, the exception is caught below. Polling
				// has already been cancelled by then, so nothing is forwarded.
				JSONObject data_ = new JSONObject(decryptResponseResult(data));
				data_.put("is_success", true);
				Log.d("TeaLog", "Dalvotor 查询订单数据：" +data_.toString());
				TouTiaoImpl.getInstance(mContext).onAdvertPayFinish(data_);
				GDTAdvertImpl.getInstance(mContext).onAdvertPayFinish(data_);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A one-shot copy of the timer task. With null, the order is read back from preferences, and
	 * if nothing is stored, parsing "" throws and no message is sent.
	 */
	private void sendAdvertOrderHttp(JSONObject result){
		try {
			if(result == null){
				result = new JSONObject(getAdvertOrder());
			}
			result.put("dalvotor_adver_order", SAVE_ADVERT_ID);
			Message msg = new Message();
			msg.what = 1000;
			msg.obj = result;
			advertHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void sendAdvertOrderHttpPlan(JSONObject result){
		
		// An earlier order's timer is stopped before the static timer is replaced.
		cancelOrder();
		timer = new Timer();
		task =new TimerTask() {
			@Override
			public void run() {
				try {
					// Each tick reuses and changes the same captured object. put replaces the
					// field, so repeated ticks stay identical.
					JSONObject results = result;
					if(results == null){
						results = new JSONObject(getAdvertOrder());
					}
					results.put("dalvotor_adver_order", SAVE_ADVERT_ID);
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = results;
					advertHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		// For an order saved at t=0, queries run at 3 s, 6 s, 9 s and so on. The timer thread only
		// posts messages, and the network work happens elsewhere.
		timer.schedule(task, 3000, 3000);
	}
	
	
	/**
     * 保存订单信息
     */
    private void saveAdvertOrder(JSONObject orderinfo) {
        // Mode 0 is Context.MODE_PRIVATE. Only one order is kept, and commit writes it
        // synchronously, overwriting the previous one.
        SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(SAVE_ID, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SAVE_ADVERT_ID, orderinfo.toString());
        editor.commit();
    }

    private String getAdvertOrder() {
        SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(SAVE_ID, 0);
        return sharedPreferences.getString(SAVE_ADVERT_ID, "");
    }
    
    /**
     * 返回游戏后的操作
     */
    public void backToGame(){
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    		sendAdvertOrderHttp(null);
    	}
    }
    
    /**
     * 订单关闭、结束
     */
    public void cancelOrder(){
    	// Calling this again is harmless because timer becomes null. task is left as it was.
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    	}
    }
    
    /**
	 * 解密返回数据
	 */
	private String decryptResponseResult(String result) throws JSONException {
		// Expects a response shaped like {"data":{"d":...,"ts":...}}. The key comes from the MD5
		// of ts, joined to itself and passed through StrUtil.getEvenStr.
		String data = new JSONObject(result).getJSONObject("data").toString();
		JSONObject encryptResult = new JSONObject(data);
		String encrypt = encryptResult.getString("d");
		JSONObject jobj = new JSONObject(data);
		String ts = jobj.getString("ts");
		ts = EncoderUtil.encodeByMD5(ts);
		ts = ts + ts;
		String detr = Encryption.decrypt(encrypt, StrUtil.getEvenStr(ts));
		FLogger.d("decrypt result: " + detr);
		return detr;
	}
    
    /**
     * Treats the stored value as an encoded JSON array of orders. It drops each entry whose
     * order_id matches, and writes "" when no entries remain.
     */
    private static void deleteAdvertOrder(Activity context, JSONObject orderinfo){
	   	SharedPreferences sharedPreferences = context.getSharedPreferences(SAVE_ID, 0);
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    String advertorder = sharedPreferences.getString(SAVE_ADVERT_ID, "");
	    
	    if(TextUtils.isEmpty(advertorder)){
	    	return;
	    }
	    try {
	    	String str = DataEnCoderUtil.decode(advertorder);
			JSONArray savedParamsArray = new JSONArray(str);
			if (savedParamsArray.length() < 1)
				return;
			List<JSONObject> removeJsons = new ArrayList<JSONObject>();
			for (int i = 0; i < savedParamsArray.length(); i++) {
				removeJsons.add((JSONObject) savedParamsArray.getJSONObject(i));
			}
			
			for(int j = 0; j<removeJsons.size(); j++){
				JSONObject json = removeJsons.get(j);
				String savedAid = json.getString("order_id");
				if (savedAid.equals(orderinfo.getString("order_id"))) {
					removeJsons.remove(j);
				}
			}
			if(removeJsons.size()<1){
				editor.putString(SAVE_ADVERT_ID, "");
			}else{
				editor.putString(SAVE_ADVERT_ID, DataEnCoderUtil.encode(removeJsons.toString()));
			}
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the OrderManager. Only
     * what 1000 with a non-null obj is acted on.
     */
    private Handler advertHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	final JSONObject jsonObject = (JSONObject) msg.obj;
        	if(jsonObject == null){
        		return;
        	}
    		if (msg.what == 1000) {
    			FLogger.d(jsonObject.toString());
    			// A thread of its own: its looper quits once the answer is in, and a pooled thread
    			// could not prepare another.
    			new Thread(new Runnable() {
					
					@Override
					public void run() {
						Looper.prepare();
						ApiClient.getInstance(mContext).getOrderState(jsonObject, new ApiCallBack() {

							@Override
							public void onFinish(String result) {
								// Quitting the looper lets the Looper.loop() below return, so the
								// thread can end once the answer is handled.
								Looper.myLooper().quitSafely();
								try {
									JSONObject resultJson = new JSONObject(result);
									if (resultJson.optInt("code") == 0) {
										sendAdvertData(result);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						Looper.loop();
					}
				}).start();
    		}
        };
    };
}
