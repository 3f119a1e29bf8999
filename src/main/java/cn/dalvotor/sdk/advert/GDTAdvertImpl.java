/*
 * Loads the ad settings from a properties file on the classpath and starts the GDTAction SDK. It
 * then reports app start, registration and purchase events to that SDK and also to the backend
 * through ApiClient. A single instance is shared, and every reporting method first checks the
 * static advertApp flag. The backend reports run on a cached thread pool, which onDestroy shuts
 * down.
 */
package cn.dalvotor.sdk.advert;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.Utils;

import com.qq.gdt.action.GDTAction;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GDTAdvertImpl {
	/**
	 * Created lazily on the first getInstance call, which keeps that first context for every later
	 * caller.
	 */
	private static GDTAdvertImpl advertImpl;
	private Context mContext;
	/**
	 * Package-private and defaults to false. The code here only ever sets it to false, so the
	 * reporting methods stay silent unless something else in the package sets it to true.
	 */
	static boolean advertApp;
	ExecutorService executorService;
	
	private GDTAdvertImpl(Context context){
		mContext = context;
		executorService = Executors.newCachedThreadPool();
	}
	
	/**
	 * Not synchronized. The resource check uses the context's class loader and runs only while the
	 * instance is being created.
	 */
	public static GDTAdvertImpl getInstance(Context context) {
        if(advertImpl == null){
        	advertImpl = new GDTAdvertImpl(context);
        	if(context.getClass().getResource("/META-INF/dalvotorConfig.properties") == null){
        		advertApp = false;
        	}
        }
        return advertImpl;
    }
	
	/**
	 * 广告初始化
	 */
	public void applicationInit(){
		if(!advertApp) return;
		try {
			Properties properties = new Properties();
			properties.load(mContext.getClass().getResourceAsStream("/META-INF/dalvotorConfig.properties"));
			String advertParams = properties.getProperty("dalvotor_advert_params");
			// Fields are comma-separated: action set id, secret key, then an optional channel.
			// "123,abc" takes its channel from Utils.getRealFromId, while "123,abc,ch9" uses ch9.
			String dalvotor_advert_params[] = advertParams.split(",");
			String useractionsetid = dalvotor_advert_params[0];
			String Appsecretkey = dalvotor_advert_params[1];
			String channelid;
			if(dalvotor_advert_params.length < 3){
				channelid =  Utils.getRealFromId(mContext);
			}else{
				channelid = dalvotor_advert_params[2];
			}
			if (!TextUtils.isEmpty(advertParams) && !advertParams.equals("null")) {
				// Logs the id and the channel but leaves out the secret key.
				Log.d("dalvotor", "Dalvotor 广点通参数： Useractionsetid:" + useractionsetid + " Channelid:" + channelid);
				GDTAction.init(mContext, useractionsetid, Appsecretkey);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 广告开启
	 */
	public void onResume(){
		if(!advertApp) return;
		GDTAction.logAction("START_APP");
	}
	
	/**
	 * 广告销毁
	 */
	public void onDestroy(){
		// The shutdown happens before the flag check, so it runs every time. Any later execute
		// call from setAdvertRegister or onAdvertPayFinish is rejected by the executor.
		executorService.shutdown();
		if(!advertApp) return;
		
	}
	
	/**
	 * 广告渠道上报注册
	 */
	public void setAdvertRegister(){
		if(!advertApp) return;
		GDTAction.logAction("REGISTER");
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				// Each task prepares a looper for its pool thread before calling ApiClient. After
				// the call, loop() keeps that thread processing its queue.
				Looper.prepare();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", "register");
					jsonObject.put("platform_type", "gdt");
					jsonObject.put("empower", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiClient.getInstance(mContext).sendAdvertLog(jsonObject);
				Looper.loop();
			}
		});
	}
	
	/**
	 * 广告渠道上报订单
	 */
	public void onAdvertPayFinish(JSONObject jsonObject){
		if(!advertApp) return;
		JSONObject map = new JSONObject();
		try {
			// A missing amount becomes 100, and it is sent as a string here but as an int to the
			// backend. "" + opt turns a missing order_id into the text "null".
			map.put("value", "" + jsonObject.optInt("amount", 100));
			map.put("name", jsonObject.optString("body", "元宝"));
			map.put("order_id", "" + jsonObject.opt("order_id"));
			GDTAction.logAction("PURCHASE", map);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				JSONObject jsonObject1 = new JSONObject();
				try {
					jsonObject1 .put("user_id", "" + jsonObject.opt("user_id"));
					jsonObject1 .put("type", "purchase");
					jsonObject1 .put("platform_type", "gdt");
					// The amount is sent as given, without unit conversion. So 600 is reported as
					// 600, while TouTiaoImpl reports the same order as 6.
					jsonObject1 .put("order_amount", jsonObject.optInt("amount", 100));
					jsonObject1 .put("order_id", "" + jsonObject.opt("order_id"));
					jsonObject1 .put("empower", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiClient.getInstance(mContext).sendAdvertLog(jsonObject1);
				Looper.loop();
			}
		});
	}
}
