/*
 * Connects the ReYun Tracking SDK to the game's lifecycle through static methods. init reads the
 * app key and channel from the bundled properties file, starts Tracking and sends an activation
 * log to the backend. Registration, login, order creation and payment each call Tracking right
 * away, then post a matching record through ApiClient on a new thread that has its own looper.
 * Every reporting method checks the static advertApp flag, and the backend calls use the activity
 * stored by init, so init must run first.
 */
package cn.dalvotor.sdk.advert;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import cn.dalvotor.sdk.api.ApiClient;

import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ReYunAdvertImpl {
	/**
	 * Defaults to false. Every method that reports returns early while it is false.
	 */
	static boolean advertApp;
	private Context mContext;
	private static Activity mActivity;
	/**
	 * Only stores the context and does nothing else.
	 */
	public void applicationInit(Context context){
		mContext = context;
		return;
	}
	
	/**
	 * 初始化广告sdk，请放在ActivityOnCreate中进行init
	 */
	public static void init(Activity context) {
		// The activity is stored before the flag check, so any init call makes it available to the
		// later reporting threads.
		mActivity = context;
		if (!advertApp)
			return;
		// When the config is missing, the flag is cleared and Tracking is never started.
		if(context.getClass().getResource("/META-INF/dalvotorConfig.properties") == null){
    		advertApp = false;
    		return;
    	}
		Properties properties = new Properties();
		try {
			properties.load(context.getClass().getResourceAsStream("/META-INF/dalvotorConfig.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		String advertParams = properties.getProperty("dalvotor_advert_params");
		// Fields are the app key and an optional channel. "k1" gets the channel "_default_", while
		// "k1,c2" uses c2.
		String dalvotor_advert_params[] = advertParams.split(",");
		String reyunappKey = dalvotor_advert_params[0];
		String reyunchannelId;
		if(dalvotor_advert_params.length > 1){
			reyunchannelId = dalvotor_advert_params[1];
		}else{
			reyunchannelId = "_default_";
		}
		// Tracking is given the application, not the activity.
		Tracking.initWithKeyAndChannelId(mActivity.getApplication(), reyunappKey, reyunchannelId);
		
		Tracking.setDebugMode(false);
		new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("type", "activate");
							jsonObject.put("platform_type", "reyun");
							jsonObject.put("empower", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ApiClient.getInstance(mActivity).sendAdvertLog(jsonObject);
						Looper.loop();
					}
				}).start();
	}

	/**
	 * 注册接口
	 */
	public static void setSDKRegister(final JSONObject jsonObject) {
		if (!advertApp)
			return;
		// optString hands Tracking "" for a missing user_id, while the backend record below gets
		// the text "null".
		Tracking.setRegisterWithAccountID(jsonObject.optString("user_id"));
		new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						JSONObject jsonObject1 = new JSONObject();
						try {
							jsonObject1 .put("user_id", "" + jsonObject.opt("user_id"));
							jsonObject1 .put("type", "register");
							jsonObject1 .put("platform_type", "reyun");
							jsonObject1 .put("empower", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ApiClient.getInstance(mActivity).sendAdvertLog(jsonObject1);
						Looper.loop();
					}
				}).start();
	}

	/**
	 * 登录接口
	 */
	public static void setSDKLogin(final JSONObject jsonObject) {
		if (!advertApp)
			return;
		Tracking.setLoginSuccessBusiness(jsonObject.optString("user_id"));
		new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						JSONObject jsonObject1 = new JSONObject();
						try {
							jsonObject1.put("user_id", "" + jsonObject.opt("user_id"));
							jsonObject1.put("type", "login");
							jsonObject1.put("platform_type", "reyun");
							jsonObject1.put("empower", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ApiClient.getInstance(mActivity).sendAdvertLog(jsonObject1);
						Looper.loop();
					}
				}).start();
	}
	
	/**
	 * 上报充值首次调起
	 */
	public static void setChargeInfo(final JSONObject jsonObject) {
		if (!advertApp) return;
		// fee is in fen and divided by 100 as an integer, so 650 becomes 6. With no fee, Tracking
		// gets 0 but the backend record defaults to 100.
		Tracking.setOrder(jsonObject.optString("order_id"), "CNY", jsonObject.optInt("fee") / 100);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// 网络请求
				JSONObject jsonObject1 = new JSONObject();
				try {
					// This record takes the user id from uid. The other reports read it from
					// user_id.
					jsonObject1.put("user_id", "" + jsonObject.opt("uid"));
					jsonObject1.put("type", "createOrder");
					jsonObject1.put("platform_type", "reyun");
					jsonObject1.put("order_amount", jsonObject.optInt("fee", 100));
					jsonObject1.put("order_id", "" + jsonObject.opt("order_id"));
					jsonObject1.put("empower", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiClient.getInstance(mActivity).sendAdvertLog(jsonObject1);
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * 支付接口
	 */
	public static void onAdvertPayFinish(final JSONObject jsonObject) {
		if (!advertApp)
			return;
		// The payment type is always "phone", and the amount goes through the same integer
		// division by 100.
		Tracking.setPayment(jsonObject.optString("order_id"), "phone", "CNY",
				jsonObject.optInt("amount") / 100);
		new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						// 网络请求
						JSONObject jsonObject1 = new JSONObject();
						try {
							jsonObject1.put("user_id", "" + jsonObject.opt("user_id"));
							jsonObject1.put("type", "purchase");
							jsonObject1.put("platform_type", "reyun");
							jsonObject1.put("order_amount", jsonObject.optInt("amount", 100));
							jsonObject1.put("order_id", "" + jsonObject.opt("order_id"));
							jsonObject1.put("empower", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ApiClient.getInstance(mActivity).sendAdvertLog(jsonObject1);
						Looper.loop();
					}
				}).start();
	}
	
	/**
	 * 广告退出
	 */
	public static void exitSDK(){
		// Passes the exit to Tracking only while the flag is set.
		if (!advertApp) return;
		Tracking.exitSdk();
	}
	
	/**
	 * 消毁广告sdk
	 */
	public void onDestroy(Context context) {
	}
}
