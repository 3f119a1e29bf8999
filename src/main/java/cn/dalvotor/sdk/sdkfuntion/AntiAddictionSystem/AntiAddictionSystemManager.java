/*
 * Reports play time to a server for an anti-addiction service and acts on its replies.
 * openAntiAddictionSystem sends a zero-minute report, passes the reply to dealUploadResult, then
 * starts a one-minute timer whose fifth tick posts message 1000 to mHandler, which uploads five
 * minutes. A reply of code 2200 or op_type 2200 stops the timer and clears the static needSystem
 * flag, which makes open, upload and close return at once from then on. Other non-zero op types
 * show the reply's message and stop the timer; with isAsk 1, message 2000 follows five seconds
 * later and broadcasts a user change.
 */
package cn.dalvotor.sdk.sdkfuntion.AntiAddictionSystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.SdkCenterManger;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ToastUitl;
import cn.dalvotor.commonsdk.util.log.FLogger;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.util.StrUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionSystemManager {
	private static AntiAddictionSystemManager manager;
	private Activity mActivity;
	private static int min = 0;// 计时器，每次累加，等于5后上传
	private static Timer timer;
	// 是否需要防沉迷的开关，=true，防沉迷服务需要
	public static boolean needSystem = true;

	protected AntiAddictionSystemManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * One shared instance; the activity passed on later calls is ignored, so the first caller's
	 * activity serves all requests, toasts and broadcasts.
	 */
	public static AntiAddictionSystemManager getInstance(Activity activity) {
		if (manager == null) {
			manager = new AntiAddictionSystemManager(activity);
		}
		return manager;
	}

	// 防沉迷系统开启
	public void openAntiAddictionSystem() {
		if (!needSystem) {
			return;
		}
		ApiClient.getInstance(mActivity).sendAntiAddictionTime(0,
				SdkCenterManger.getInstance().getUid(),
				DalvotorService.mSession.age + "", new ApiCallBack() {

					@Override
					public void onFinish(String callBackStr) {
						dealUploadResult(callBackStr, 1);
						// Checked again because dealUploadResult may have just cleared the flag on
						// a 2200 reply, in which case no timer is started.
						if (!needSystem) {
							return;
						}
						// 开启新线程 开启防沉迷定时器，每60秒，累加，到5后，上传，清空累加变量
						FLogger.d("开启防沉迷上传定时器");
						timer = new Timer();
						// First tick after 60 s, then every 60 s; on the fifth tick min resets to
						// 0 and the upload is handed to mHandler instead of being sent from the
						// timer thread.
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								min++;
								if (min == 5) {
									FLogger.d("正在上传防沉迷时间");
									min = 0;
									mHandler.sendEmptyMessage(1000);
								}
							}
						}, 1 * 60 * 1000, 1 * 60 * 1000);
					}
				});
	}

	// 退出直接点确定上传防沉迷时间请求
	public void uploadAntiAddictionTime() {
		if (!needSystem) {
			return;
		}
		FLogger.d("立即上传防沉迷时间");
		// Sends the minutes counted since the last five-minute upload, e.g. 3 after three ticks;
		// min is then reset so those minutes are not reported again.
		ApiClient.getInstance(mActivity).sendAntiAddictionTime(min,
				SdkCenterManger.getInstance().getUid(),
				DalvotorService.mSession.age + "", new ApiCallBack() {

					@Override
					public void onFinish(String callBackStr) {
						FLogger.d(callBackStr);
					}
				});
		min = 0;
	}

	//关闭防沉迷服务，清空定时请求
	public void closeAntiAddictionSystem() {
		if (!needSystem) {
			return;
		}
		FLogger.d("关闭防沉迷上传定时器");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// 处理防沉迷统计上传时间返回数据，isAsk=1 时延迟发送退回登录页消息
	public void dealUploadResult(String callBackStr, int isAsk) {
		try {
			FLogger.d(callBackStr);
			final JSONObject resJson = new JSONObject(callBackStr);
			int code = resJson.optInt("code");
			// Only code 0 carries an encrypted payload; its op_type decides: "2200" ends
			// monitoring, "0" leaves the timer running, anything else blocks play.
			if (code == 0) {
				JSONObject data = new JSONObject(
						decryptResponseResult(callBackStr));
				String opType = data.optString("op_type");
				if (opType.equals("2200")) {
					// 防沉迷系统告诉我们可以加入游戏
					closeAntiAddictionSystem();
					needSystem = false;
				} else if (opType.equals("0")) {
					//继续上传
				} else {// 不能进游戏，或者倒计时即将用完
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The message shown comes from the outer reply, not from the decrypted
							// data.
							ToastUitl.ToastMessage(mActivity,
									resJson.optString("msg"));
							closeAntiAddictionSystem();
						}
					});
					if (isAsk == 1) {
						// 执行强制退出
						mHandler.sendEmptyMessageDelayed(2000, 5000);
					}
				}
			} else if (code == 2200) {
				// 防沉迷系统告诉我们可以加入游戏
				closeAntiAddictionSystem();
				// 关闭开关
				needSystem = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 处理返回数据中加密数据
	public String decryptResponseResult(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		JSONObject responseData = jsonObject.getJSONObject("data");
		String encryptData = responseData.getString("d");
		String ts = responseData.getString("ts");
		ts = EncoderUtil.encodeByMD5(ts);
		String securityCode = ts + ts;
		securityCode = StrUtil.getEvenStr(securityCode);
		String decrypt = Encryption.decrypt(encryptData, securityCode);
		Logger.d("decrypt result: " + decrypt);
		return decrypt;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Falls through, so 990 behaves exactly like 1000.
			case 990:
				// 与 1000 相同处理
			case 1000:// 继续防沉迷上传
				// Always reports 5, matching the five one-minute ticks that post message 1000.
				ApiClient.getInstance(mActivity).sendAntiAddictionTime(5,
						SdkCenterManger.getInstance().getUid(),
						DalvotorService.mSession.age + "", new ApiCallBack() {

							@Override
							public void onFinish(String callBackStr) {
								dealUploadResult(callBackStr, 1);
							}
						});
				break;
			case 2000:
				// 退回登录页
				Intent login_changeUser_intent = new Intent();
				login_changeUser_intent.setAction("cn.dalvotor.change.user");
				// fromId is cleared before the broadcast goes out.
				ApiClient.fromId = null;// 清除 fromId
				mActivity.sendBroadcast(login_changeUser_intent);
				break;
			}
		};
	};
}
