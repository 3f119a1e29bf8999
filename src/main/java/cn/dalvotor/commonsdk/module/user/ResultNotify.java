/*
 * Turns channel login and payment outcomes into results on SDK callbacks, keeping login state in
 * the shared CommonBackLoginInfo singleton. putUserLoginInfo fills that singleton and adds either
 * the session JSON or the uid to a request map. userLoginVerify sends such a map to the server on
 * a new thread and overwrites the singleton's fields from the reply. On success it reports through
 * the callback, a what=200 handler message and optional interfaces of mImpl, and on failure it
 * reports -1 through ShowLoginFail. A successful login also starts a background fetch of a
 * recommended APK, which getRecoApk parses into a ReInfo and shows; the Samsung path does a
 * similar lookup on a pool thread with a lighter callback.
 */
package cn.dalvotor.commonsdk.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.dalvotor.commonsdk.CommonSdkImpl;
import cn.dalvotor.commonsdk.api.CommonInterface;
import cn.dalvotor.commonsdk.api.CommonSdkCallBack;
import cn.dalvotor.commonsdk.api.IAdvertInterface;
import cn.dalvotor.commonsdk.api.IDataShare;
import cn.dalvotor.commonsdk.api.IRealNameInterface;
import cn.dalvotor.commonsdk.api.SamSungCommonSdkCallBack;
import cn.dalvotor.commonsdk.entry.CommonBackChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.httpdns.config.Constants;
import cn.dalvotor.commonsdk.module.autotest.AutoTestCenter;
import cn.dalvotor.commonsdk.module.reco.FloatReManager;
import cn.dalvotor.commonsdk.module.reco.ReInfo;
import cn.dalvotor.commonsdk.module.reporter.report.CommonReporter;
import cn.dalvotor.commonsdk.module.reporter.report.EReportCode;
import cn.dalvotor.commonsdk.module.reporter.report.ReportInfo;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import cn.dalvotor.commonsdk.util.ToastUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;
import cn.dalvotor.commonsdk.util.thread.pool.NetWorkThreadManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultNotify {

	// 支付返回值
	public static void showPayResult(CommonSdkCallBack mBack, int resultCode) {
		// resultCode 0 gives statusCode 0; any other value, for example 1 or -1, gives -2, so
		// callers only see done or not done.
		CommonBackChargeInfo bi = new CommonBackChargeInfo();
		if (0 == resultCode) {
			bi.statusCode = 0;
			bi.desc = "充值流程完成";
		} else {
			bi.statusCode = -2;
			bi.desc = "充值流程未完成";
		}
		// A null callback means the result is dropped without error.
		if (mBack != null)
			mBack.chargeOnFinish(bi.toString(), bi.statusCode);
	}

	/**
	 * 登录成功之后，执行回调
	 */

	private static void noticeLoginSucess(CommonBackLoginInfo loginInfo, CommonSdkCallBack mBack) {
		Logger.d(loginInfo.toString());
		FLogger.i("dalvotor_common", "回调登录验证成功:" + loginInfo.toString());
		// The callback gets the singleton's string form; the recommendation fetch starts only
		// after it returns.
		mBack.loginOnFinish(loginInfo.toString(), loginInfo.statusCode);
		getRecommendApk();
	}

	private static void getRecommendApk() {
		// A separate thread lets this method return at once, whichever thread called it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ResultInfo recommendResult = ApiClient.getInstance(CommonSdkImpl.mActivity).getRecommendApk();
				FLogger.d("dalvotor_common", recommendResult.toString());
				try {
					// A non-zero code means no recommendation; empty data also stops here without
					// a report.
					if (recommendResult.code != 0) {
						FLogger.e("dalvotor_common", "没有推广apk内容");
					} else {
						if (TextUtils.isEmpty(recommendResult.data)) {
							FLogger.e("dalvotor_common", "RecommendResult.data is empty");
							return;
						}
						JSONObject recommendJson = new JSONObject(recommendResult.data.trim());
						getRecoApk(recommendJson);
					}
				} catch (Exception e) {
					// Exceptions from parsing the trimmed data are reported as RECO_ERROR1
					// together with the raw result.
					CommonReporter.getInstance().reportInfo(
							new ReportInfo(EReportCode.RECO_ERROR1, "推广内容异常", e, recommendResult.toString()));
					FLogger.Ex("dalvotor_common", e);
				}
			}
		}).start();

	}

	protected static void getRecoApk(JSONObject spread) {
		try {
			// getJSONObject throws when "spread" is missing or not an object, which lands in the
			// catch below and is reported as RECO_ERROR2.
			JSONObject object = spread.getJSONObject("spread");
			if (object == null) {
				FLogger.e("dalvotor_common", "非apk推广 spread is null");
				return;
			} else {
				String gameName = object.getString("spread_game_name");
				// The save name always ends in .apk: "game" becomes "game.apk", while "game.apk"
				// is left as is.
				if (!gameName.endsWith(".apk")) {
					gameName = gameName + ".apk";
				}
				String url = object.getString("link");
				String packName = object.getString("package_name");
				int version = object.getInt("version");
				int screen = object.getInt("screen");
				String img = object.getString("img");
				FLogger.i("dalvotor_common", "url=" + url + "\n" + "gameName=" + gameName + "\n" + "packageName=" + packName
						+ "\n" + "version=" + version + "\n" + "screen_direction=" + screen + "\n" + "img=" + img);
				ReInfo reinfo = new ReInfo();
				// Each string is trimmed before it goes into ReInfo.
				reinfo.setSaveName(gameName.trim());
				reinfo.setUrl(url.trim());
				reinfo.setPackageName(packName.trim());
				reinfo.setVersionCode(version);
				reinfo.setImgUrl(img.trim());
				FloatReManager.show(CommonSdkImpl.mActivity, reinfo);
			}
		} catch (Exception e) {
			CommonReporter.getInstance().reportInfo(
					new ReportInfo(EReportCode.RECO_ERROR2, "解析getRecommendApk异常", e, spread.toString()));
			e.printStackTrace();
			FLogger.Ex("dalvotor_common", e);
			FLogger.e("dalvotor_common", "解析getRecommendApk异常");
		}
	}

	/**
	 * 登录失败，执行回调
	 */
	public static void ShowLoginFail(Activity activity, CommonSdkCallBack mBack, int code) {
		// Writes into the same singleton that successful logins fill, so identity fields from any
		// earlier login are cleared and statusCode carries the given code, -1 when called from
		// userLoginVerify.
		CommonBackLoginInfo loginInfo = CommonBackLoginInfo.getInstance();
		loginInfo.userId = "";
		loginInfo.timestamp = "" + System.currentTimeMillis();
		loginInfo.statusCode = code;
		loginInfo.guid = "";
		loginInfo.cp_ext = "";
		loginInfo.new_sign = "";
		Logger.d("ShowLoginFail=" + loginInfo.toString());
		FLogger.w("dalvotor_common", "回调登录验证失败:" + loginInfo.toString());
		mBack.loginOnFinish(loginInfo.toString(), loginInfo.statusCode);
	}

	/**
	 * 配置登录数据
	 * 
	 * @param activity
	 * @param uid
	 *            用户ID
	 * @param user
	 *            用户名
	 * @param extdata
	 *            存储要发送渠道的数据
	 * @param dataMap
	 *            额外附加的参数
	 */
	public static void putUserLoginInfo(Activity activity, String uid, String user, String extdata, JSONObject data,
			HashMap<String, String> dataMap) {
		// A null or empty user name is stored as an empty string.
		if (TextUtils.isEmpty(user)) {
			user = "";
		}
		CommonBackLoginInfo.getInstance().userId = uid;
		CommonBackLoginInfo.getInstance().userName = user;
		// hasCheck starts false and becomes true only when session data is present below.
		CommonBackLoginInfo.getInstance().statusCode = 0;
		CommonBackLoginInfo.getInstance().hasCheck = false;
		FLogger.d(CommonBackLoginInfo.getInstance());
		if (data != null) {
			try {
				if (data.has("time")) {
					// opt(...).toString() keeps numeric times as text, so a time of 12345 becomes
					// "12345".
					CommonBackLoginInfo.getInstance().timestamp = data.opt("time").toString();
					Logger.d("data.gettime: " + data.get("time").toString());
					Logger.d("CommonBackLoginInfo.timestamp: "
							+ CommonBackLoginInfo.getInstance().timestamp.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Only an empty timestamp falls back to the current time in milliseconds, so when data has
		// no time a value left in the singleton by an earlier call is kept.
		if (TextUtils.isEmpty(CommonBackLoginInfo.getInstance().timestamp)) {
			CommonBackLoginInfo.getInstance().timestamp = "" + System.currentTimeMillis();
		}
		CommonBackLoginInfo.getInstance().platformChanleId = PhoneInfoUtil.getplatformChanleId(activity);
		if (data != null) {
			CommonBackLoginInfo.getInstance().setSessionData(data);
			CommonBackLoginInfo.getInstance().hasCheck = true;
			// dataMap must be non-null; it carries "data" with the session JSON when present,
			// otherwise "uid".
			dataMap.put("data", data.toString());
		} else {
			dataMap.put("uid", uid);
		}
	}

	/**
	 * 渠道登录后与分发后台验证
	 * 
	 * @param activity
	 * @param code
	 *            登录后渠道传过来的sessionid
	 * @param dataMap
	 *            要发送给后台的参数
	 * @param handler
	 *            有则登录成功后发送一个消息。无就不发送
	 * @param mBack
	 *            登录结果回调接口
	 */
	public static void userLoginVerify(final Activity activity, final String code,
			final HashMap<String, String> dataMap, final Handler handler, final CommonSdkCallBack mBack,
			final CommonInterface mImpl) {
		new Thread() {
			public void run() {
				// A Looper is prepared on this worker thread; it quits at the end once what is
				// queued has run.
				Looper.prepare();
				FLogger.v("dalvotor_common", "登录验证的数据为:" + dataMap.toString());
				// The verify request runs synchronously on this worker thread.
				ResultInfo result = ApiClient.getInstance(activity).userLoginVerify(dataMap);
				// Success needs both code 0 and non-empty data; anything else takes the failure
				// branch.
				if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
					String extdata = null;
					try {
						JSONObject data = new JSONObject(result.data);
						if (data.has("from_id")) {
							ApiClient.getInstance(activity).setFromId(data.optString("from_id"));
						}
						// 服务器存储的序列号
						CommonBackLoginInfo.getInstance().userId = data.getString("user_id");
						// 游戏app的ID,后台接受支付请求的时候需要用到的ID
						CommonBackLoginInfo.getInstance().guid = data.getString("guid");
						// 游戏自己后台开发人员
						CommonBackLoginInfo.getInstance().cp_ext = data.getString("cp_ext");
						// 签名的值，/validate校验的时候需要拿到这个值
						CommonBackLoginInfo.getInstance().new_sign = data.getString("new_sign");
						// 时间
						CommonBackLoginInfo.getInstance().timestamp = data.getString("timestamp");
						// 是否注册
						CommonBackLoginInfo.getInstance().isRegister = "" + data.opt("is_register");
						// optInt defaults to 1, so a reply without is_register counts as a
						// registration and calls setRegister, while isRegister above holds the
						// text "null".
						if (data.optInt("is_register", 1) == 1 && mImpl instanceof IAdvertInterface) {
							((IAdvertInterface) mImpl).setRegister();
						}
						// Channel 33 only: ext.is_show must parse as an integer and becomes
						// userCenter, and share is set to 1.
						if (33 == PhoneInfoUtil.getplatformChanleId(activity) && data.has("ext")
								&& !TextUtils.isEmpty(data.getString("ext"))) {
							String is_show = data.getJSONObject("ext").getString("is_show");
							FLogger.e("dalvotor_common", "是否显示论坛? " + is_show);
							CommonBackLoginInfo.getInstance().userCenter = Integer.parseInt(is_show);
							CommonBackLoginInfo.getInstance().share = 1;
						}
						// Channel 38 only: ext is reparsed from its string form to pull out
						// access_token.
						if (38 == PhoneInfoUtil.getplatformChanleId(activity) && data.has("ext")) {
							JSONObject jsObj = new JSONObject(data.getString("ext"));
							if (jsObj.has("access_token")) {
								CommonBackLoginInfo.getInstance().channelToken = jsObj.getString("access_token");
							}
						}
						// An ext of "[]" is treated as empty; any other ext must parse as a JSON
						// object, and is_realname 1 opens the real-name flow when mImpl supports
						// it.
						if (data.has("ext") && !data.getString("ext").equals("[]")) {
							extdata = data.getString("ext");
							JSONObject jsObj = new JSONObject(extdata);
							int is_realname = jsObj.optInt("is_realname", 0);
							if (is_realname == 1 && mImpl instanceof IRealNameInterface) {
								((IRealNameInterface) mImpl).openRealName();
							}
						}
					} catch (final JSONException e) {
						// A JSONException, such as one from a missing guid, is reported as 3001
						// but still leads to the success callback below, with whatever fields were
						// set before the failing read.
						CommonReporter.getInstance()
								.reportInfo(new ReportInfo(3001,
										"dalvotor 解析登录验证结果 json 异常", e, result.data));
						e.printStackTrace();
					}
					noticeLoginSucess(CommonBackLoginInfo.getInstance(), mBack);
					// The handler gets what=200, with ext under "data" only when ext was read.
					if (handler != null) {
						if (extdata != null) {
							FLogger.d("dalvotor_common", "发送渠道登录数据ext:" + extdata);
							Message msg = new Message();
							msg.what = 200;
							Bundle bundle = new Bundle();
							bundle.putString("data", extdata);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(200);
						}
					}
					if (mImpl instanceof IDataShare) {
						((IDataShare) mImpl).getDataJson(activity, null);
					}
				} else {
					CommonReporter.getInstance()
							.reportInfo(new ReportInfo(3000,
									"gowan验证渠道登录结果,code不为0或者data为空", null, result.toString()));
					Log.e("commonsdk", "login err " + result.msg);
					// Failure is reported with code -1, and the server message is then shown as a
					// toast.
					ShowLoginFail(activity, mBack, -1);
					ToastUtil.toastInfo(activity, result.msg);
					if (Constants.AUTO_TEST) {
						AutoTestCenter
								.AutoTestEvent("Gowan融合登录验证失败-code:" + result.code + "-msg:" + result.msg);
					}
				}
				Looper.myLooper().quitSafely();
				// Entered after quitSafely, loop() returns once the queue is drained instead of
				// blocking, so run() ends.
				Looper.loop();
			};
		}.start();
	}

	/**
	 * 三星登录成功之后，执行回调
	 */
	private static void samsungNoticeLoginSucess(CommonBackLoginInfo loginInfo, SamSungCommonSdkCallBack mBack) {
		Logger.d(loginInfo.toString());
		// Unlike the main login path, success goes to initOnFinish, with whatever statusCode the
		// singleton already holds.
		mBack.initOnFinish(loginInfo.toString(), loginInfo.statusCode);
	}

	public static void samsungUserLoginVerify(final Activity activity, final String code,
			final HashMap<String, String> dataMap, final Handler handler, final SamSungCommonSdkCallBack mBack,
			final CommonInterface mImpl) {
		NetWorkThreadManager.getInstance().execute(new Runnable() {
			public void run() {
				// Same Looper pattern as userLoginVerify, but on a pool thread, which may already
				// have a looper from an earlier task.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				ResultInfo result = ApiClient.getInstance(activity).samsungGetUserId(dataMap);
				if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
					try {
						JSONObject data = new JSONObject(result.data);
						// A reply without uid is only printed; the success callback below still
						// runs with the previous userId.
						CommonBackLoginInfo.getInstance().userId = data.getString("uid");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					samsungNoticeLoginSucess(CommonBackLoginInfo.getInstance(), mBack);
				} else {
					// Failure is reported with code -1, as in userLoginVerify.
					Log.e("commonsdk", "login err " + result.msg);
					// The callback gets the raw server message rather than a login-info string.
					mBack.initOnFinish(result.msg, -1);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			};
		});
	}
}
