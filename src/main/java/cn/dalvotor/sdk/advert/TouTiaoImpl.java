/*
 * Reads the TouTiao app id and channel from the bundled properties file, starts AppLog and sends
 * registration and purchase events to GameReportHelper and the backend. A single instance uses a
 * cached pool for the backend calls. Each task prepares a looper if needed, quits it and then
 * loops, so the thread is freed. regiserNum counts registrations and is reset to 0 every 60
 * seconds by a static timer. onDestroy replays that count as pre-registration requests.
 */
package cn.dalvotor.sdk.advert;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.Utils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import java.io.IOException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TouTiaoImpl {
	private Context mContext;
	private static TouTiaoImpl touTiaoImpl;
	private static Timer timer;
	private static TimerTask task; 
	public static boolean exitNormal = true;
	static boolean advertApp;
	/**
	 * Increased by setAdvertRegister, reset by the heartbeat timer and counted down by onDestroy.
	 */
	static int regiserNum = 0;
	ExecutorService executorService;
	private String TTAppid;
	private String TTChannel;

	private TouTiaoImpl(Context context){
		mContext = context;
		executorService = Executors.newCachedThreadPool();
	}
	
	/**
	 * Not synchronized. The first context is kept, and the resource check runs only when the
	 * instance is created.
	 */
	public static TouTiaoImpl getInstance( Context context) {
        if(touTiaoImpl == null){
        	touTiaoImpl = new TouTiaoImpl(context);
        	if(context.getClass().getResource("/META-INF/dalvotorConfig.properties") == null){
        		advertApp = false;
        	}
        }
        return touTiaoImpl;
    }
	
	/**
	 * 广告初始化
	 */
	public void applicationInit(){
		if(!advertApp) return;
		String advertParams = null;
		try {
			Properties properties = new Properties();
			properties.load(mContext.getClass().getResourceAsStream("/META-INF/dalvotorConfig.properties"));
			advertParams = properties.getProperty("dalvotor_advert_params");
			String dalvotor_advert_params[] = advertParams.split(",");
			// The app id is the second field, not the first. "a,b" gives app id b with the channel
			// from Utils, while "a,b,c" gives app id b and channel c.
			TTAppid = dalvotor_advert_params[1];
			if(dalvotor_advert_params.length < 3){
				TTChannel = Utils.getRealFromId(mContext);
			}else{
				TTChannel = dalvotor_advert_params[2];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// AppLog is started only for a non-empty value other than "null".
		if (!TextUtils.isEmpty(advertParams) && !advertParams.equals("null")) {
			Log.d("TeaLog", "Dalvotor 头条参数： channel:" + TTChannel + " appid:" + TTAppid);
			
			/**
			 * InitConfig 中包含上报需要的基本信息
			 */
			InitConfig config = new InitConfig(TTAppid, TTChannel);
			/**
			 * 设置，使用用户策略
			 */
			config.setUriConfig(0);
			
			/**
			 * 设置打开 Debug 日志
			 */
			AppLog.setEnableLog(true);
			
			config.setEnablePlay(true);
			
			/**
			 * 初始化必须调用.
			 */
			AppLog.init(mContext, config);
		}
		
		// Runs whenever the flag is set, even when AppLog was not started. Each call replaces the
		// static timer.
		statisticsTouTiaoHeartJump();
	}
	
	/**
	 * 广告销毁
	 */
	public void onDestroy(){
		// exitNormal starts as true, so the first call only clears it and returns. From the next
		// call on, the pending registrations are replayed.
		if(exitNormal){
			exitNormal = false;
			return;
		}
		// With regiserNum at 2, two tasks are queued and the count ends at 0.
		while(regiserNum > 0){
			executorService.execute(new Runnable() {
				
				@Override
				public void run() {
					// A pool thread keeps the looper of its earlier task, which has quit.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("tt_appid", TTAppid);
						jsonObject.put("app_package", mContext.getPackageName());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					ApiClient.getInstance(mContext).sendTouTiaoBeforeRegister(jsonObject);
					// Quitting before loop() makes loop() handle only the messages already due and
					// then return, which frees the pool thread.
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			});
			regiserNum -- ;
		}
	}
	
	/**
	 * 广告渠道上报注册
	 */
	public void setAdvertRegister(){
		if(!advertApp) return;
		GameReportHelper.onEventRegister("dalvotor", true); 
		
		// Counted here so that onDestroy can replay registrations made within the current
		// 60-second window.
		regiserNum ++;
		
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", "register");
					jsonObject.put("platform_type", "tt");
					jsonObject.put("empower", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiClient.getInstance(mContext).sendAdvertLog(jsonObject);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		});
	}
	
	/**
	 * 广告渠道上报订单
	 */
	public void onAdvertPayFinish(JSONObject jsonObject){
		if(!advertApp) return;
		// Amount in fen becomes whole yuan by integer division, so 199 becomes 1.
		onTouTiaoPayFinish(jsonObject, jsonObject.optString("content_type", ""), 
				jsonObject.optString("body", "元宝"), jsonObject.optString("content_id", ""), 
				jsonObject.optInt("content_num", 1), jsonObject.optString("pay_type", "sdk"), 
				jsonObject.optString("currency", "CNY"), jsonObject.optBoolean("is_success", true), 
				jsonObject.optInt("amount") / 100);
	}
	
	/**
	 * 支付接口
	 * contentType 游戏套餐、道具礼包等信息
	 * contentName 商品名称
	 * contentId 商品ID
	 * contentNum 商品数量
	 * paymentChannel 支付方式
	 * currency 支付货币类型
	 * isSuccess 订单支付是否成功
	 * currencyAmount 充值金额，单位元
	 */
	private void onTouTiaoPayFinish(JSONObject oriJsonObject, String contentType, String contentName, String contentId, int contentNum, String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
		GameReportHelper.onEventPurchase(contentType, contentName, contentId, contentNum, paymentChannel, currency, isSuccess, currencyAmount);
		
		// Stops the order polling. OrderManager's own cancel beforehand is harmless because
		// cancelOrder checks for null.
		OrderManager.getInstance(mContext).cancelOrder();
		
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", "purchase");
					jsonObject.put("platform_type", "tt");
					// Whole yuan, so an amount of 600 fen is reported as 6.
					jsonObject.put("order_amount", currencyAmount);
					// optString gives "" for a missing id, where the other reporters send "null".
					jsonObject.put("order_id", "" + oriJsonObject.optString("order_id"));
					jsonObject.put("empower", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiClient.getInstance(mContext).sendAdvertLog(jsonObject);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		});
	}
	
	/**
	 * 心跳计划任务，每60秒将注册计数清零
	 */
	private void statisticsTouTiaoHeartJump() {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				regiserNum = 0;
			}
		};
		// The first reset happens after 60 s and repeats every 60 s after that.
		timer.schedule(task, 60000, 60000);
	}
	
	public void init(Activity activity) {
	}

	public void setUserUniqueID(String userId) {
	}
}
