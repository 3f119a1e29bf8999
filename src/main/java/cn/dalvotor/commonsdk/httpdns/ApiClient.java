/*
 * Except for H5orderCreateUrl, each server call goes through the private post helper. It runs
 * getOtherParams, replaces from_id with the value from setFromId when that value is non-empty, and
 * joins Constants.getBasicUrl() with the endpoint path. It also records the request and the
 * response in the shared CommonDataShowInfo for the debug panel. Callers' HashMaps are copied
 * first, so the keys added here never reach them. The singleton holds the application context and
 * the fromId override that every later request reads.
 */
package cn.dalvotor.commonsdk.httpdns;

import android.content.Context;
import android.text.TextUtils;

import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkClientConfigInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.httpdns.config.Constants;
import cn.dalvotor.commonsdk.module.demo.datadisplay.model.CommonDataShowInfo;
import cn.dalvotor.commonsdk.module.reco.ReInfo;
import cn.dalvotor.commonsdk.util.Utils;
import cn.dalvotor.commonsdk.util.thread.pool.NetWorkThreadManager;
import cn.dalvotor.commonsdk.util.log.FLogger;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融合SDK 服务端接口。每个接口都以 BaseClient.httpPost 发出（参数加密为 p、ts），
 * 附带公共参数 getOtherParams，地址为 Constants.getBasicUrl() + 接口路径。
 * 接口是阻塞的，需在子线程调用。
 */
public class ApiClient extends BaseClient {

	private static ApiClient instance;
	// 登录校验返回的渠道号，覆盖包体的 from_id，每次登录前重置
	private String fromId = "";

	private ApiClient(Context context) {
		super(context);
	}

	/**
	 * Builds the singleton on the application context and copies the test-environment flag into
	 * Constants only on this first call; later calls return the same instance, ignore their
	 * context and do not re-read the flag.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context.getApplicationContext());
			// 环境以本地保存/清单配置为准，切换环境时由 CommonSdkClientConfigInfo 修改
			Constants.BASIC_URL_ENVIR_TEST = CommonSdkClientConfigInfo.getInstance(context).isTestEnvironment();
		}
		return instance;
	}

	/**
	 * An empty value makes post leave from_id as getOtherParams produced it; any non-empty value
	 * replaces it on every later request.
	 */
	public void setFromId(String fromId) {
		this.fromId = fromId == null ? "" : fromId;
	}

	@Override
	public ResultInfo sdkInit(HashMap<String, String> params) {
		return post(Constants.URL_INIT, copy(params));
	}

	@Override
	public ResultInfo sdkActive(HashMap<String, String> params) {
		return post(Constants.URL_ACTIVE, copy(params));
	}

	@Override
	public ResultInfo userLoginVerify(HashMap<String, String> params) {
		return post(Constants.URL_LOGIN_VERIFY, copy(params));
	}

	@Override
	public ResultInfo orderCreate(CommonSdkChargeInfo charge, JSONObject ext) {
		// Order decides conflicts: product_id goes in first, then ext, whose keys replace
		// same-named keys already present, and getSignSeret runs last so it sees the final map.
		HashMap<String, String> params = getOrderParams(null, charge);
		params.put("product_id", charge.getProductId());
		putAll(params, ext);
		getSignSeret(params);
		return post(Constants.URL_ORDER_CREATE, params);
	}

	/**
	 * H5 支付页地址：参数与接口请求相同方式加密后放在地址上，由支付页面加载
	 */
	@Override
	public String H5orderCreateUrl(CommonSdkChargeInfo charge, JSONObject ext) {
		// Parameters are merged as in orderCreate but without product_id, and they are encrypted
		// here rather than in post, so getOtherParams, the from_id override and the debug record
		// do not run for this URL.
		HashMap<String, String> params = getH5PayParams(null, charge);
		putAll(params, ext);
		getSignSeret(params);
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			FLogger.Ex("dalvotor_common", e);
		}
		String ts = EncoderUtil.encodeByMD5(System.currentTimeMillis() + "" + Utils.ranNumber());
		// ts is the MD5 of the current millis followed by a random number; the key passed to
		// Encryption is Utils.getEvenStr of md5(ts) concatenated with itself.
		String md5Ts = EncoderUtil.encodeByMD5(ts);
		String p = Encryption.encrypt(json.toString(), Utils.getEvenStr(md5Ts + md5Ts));
		String url = Constants.getBasicUrl() + Constants.URL_ORDER_H5 + "?p=" + p + "&ts=" + ts;
		FLogger.d("H5 pay url=" + url);
		return url;
	}

	@Override
	public ResultInfo getPayMethod(HashMap<String, String> params) {
		// withUser adds user_id only when the caller's map lacks it.
		return post(Constants.URL_PAY_METHOD, withUser(copy(params)));
	}

	/**
	 * 重新获取支付签名，返回的签名字段直接写回 data
	 */
	public JSONObject putYSDKPaySign(JSONObject data) {
		if (data == null) {
			return null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// putAll passes each value through optString, so nested objects are sent as their JSON
		// text.
		putAll(params, data);
		ResultInfo result = post(Constants.URL_PAY_SIGN, params);
		// Only code 0 with non-empty data is merged, each response key replacing a same-named key
		// in data; otherwise, or when the data is not valid JSON, the object goes back unchanged.
		if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
			try {
				JSONObject sign = new JSONObject(result.data);
				for (Iterator<String> it = sign.keys(); it.hasNext(); ) {
					String key = it.next();
					data.put(key, sign.get(key));
				}
			} catch (JSONException e) {
				FLogger.Ex("dalvotor_common", e);
			}
		}
		return data;
	}

	@Override
	public void userLoginDotLog() {
		// The server result is discarded; user_id is the logged-in id at the moment of the call.
		post(Constants.URL_LOGIN_DOT, withUser(new HashMap<String, String>()));
	}

	@Override
	public void sendErrorLog(String logContent) {
		HashMap<String, String> params = withUser(new HashMap<String, String>());
		// log is the only caller-set key; user_id comes from withUser and post adds the common
		// fields.
		params.put("log", logContent);
		post(Constants.URL_ERROR_LOG, params);
	}

	@Override
	public void refreshToken(HashMap<String, String> params) {
		post(Constants.URL_REFRESH_TOKEN, withUser(copy(params)));
	}

	/**
	 * @return 服务端返回的 code，0 为创建成功
	 */
	@Override
	public int roleCreate(CommonSdkExtendData data, HashMap<String, String> params) {
		// copy keeps the caller's map intact; only the code is returned, so msg and data are
		// dropped.
		return post(Constants.URL_ROLE_CREATE, getRoleParams(copy(params), data)).code;
	}

	@Override
	public void roleLevelUpdate(CommonSdkExtendData data, HashMap<String, String> params) {
		post(Constants.URL_ROLE_LEVEL, getRoleParams(copy(params), data));
	}

	@Override
	public void roleLogin(CommonSdkExtendData data, HashMap<String, String> params) {
		post(Constants.URL_ROLE_LOGIN, getRoleParams(copy(params), data));
	}

	/**
	 * 角色荣誉（调用方传入 appid、openid）
	 */
	@Override
	public void roleHonor(CommonSdkExtendData data, String appId, String openId) {
		// Later puts win: role params first, then the role_honor head fields, then the honor
		// fields, each replacing same-named keys before it.
		HashMap<String, String> params = getRoleParams(null, data);
		putAll(params, getHeadObject(data, "role_honor", appId, openId));
		params.put("honor_id", data.getHonor_id());
		params.put("honor_name", data.getHonor_name());
		params.put("honor_detail", data.getHonor_detail());
		post(Constants.URL_ROLE_HONOR, params);
	}

	/**
	 * 角色任务（调用方传入 appid、openid）
	 */
	@Override
	public void roleTask(CommonSdkExtendData data, String appId, String openId) {
		HashMap<String, String> params = getRoleParams(null, data);
		// Same layering as roleHonor: role params, then the role_task head fields, then the task
		// fields.
		putAll(params, getHeadObject(data, "role_task", appId, openId));
		params.put("task_id", data.getTask_id());
		params.put("task_name", data.getTask_name());
		params.put("status", data.getStatus());
		params.put("task_detail", data.getTask_detail());
		post(Constants.URL_ROLE_TASK, params);
	}

	/**
	 * 角色信息（调用方传入 appid、openid）
	 */
	@Override
	public void roleMSG(CommonSdkExtendData data, String appId, String openId) {
		// Same layering again with the role_msg head fields and then profession, gender and power.
		HashMap<String, String> params = getRoleParams(null, data);
		putAll(params, getHeadObject(data, "role_msg", appId, openId));
		params.put("profession", data.getProfession());
		params.put("gender", data.getGender());
		params.put("power", data.getPower());
		post(Constants.URL_ROLE_MSG, params);
	}

	/**
	 * 实名认证：mode "2" 查询是否已实名，mode "1" 提交 real_name、id_number。code 0 为已实名/认证成功
	 */
	@Override
	public ResultInfo realNameApply(HashMap<String, String> params) {
		// Mode and fields come entirely from the caller's map; user_id is added only if missing.
		return post(Constants.URL_REAL_NAME, withUser(copy(params)));
	}

	/**
	 * 服务器停服维护时间，没有维护或请求失败时为 ""
	 */
	@Override
	public String downTime() {
		ResultInfo result = post(Constants.URL_DOWN_TIME, new HashMap<String, String>());
		if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
			try {
				// optString gives "" when down_time is absent, matching the non-zero code, empty
				// data and bad JSON cases.
				return new JSONObject(result.data).optString("down_time");
			} catch (JSONException e) {
				FLogger.Ex("dalvotor_common", e);
			}
		}
		return "";
	}

	/**
	 * 渠道支付成功后通知服务端
	 *
	 * @param channelId 渠道名
	 * @param params    渠道订单数据
	 */
	@Override
	public ResultInfo orderNotice(String channelId, HashMap<String, String> params) {
		params = copy(params);
		// channel is put after the copy, so channelId wins over any channel key the caller passed.
		params.put("channel", channelId);
		return post(Constants.URL_ORDER_NOTICE, params);
	}

	/**
	 * 订单支付状态，code 0 时 data 为订单信息
	 */
	public ResultInfo orderState(JSONObject order) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Each top-level key of order becomes a string parameter; a null order sends only what
		// post adds.
		putAll(params, order);
		return post(Constants.URL_ORDER_STATE, params);
	}

	/**
	 * 广告平台事件上报
	 */
	public ResultInfo advertData(HashMap<String, String> params) {
		return post(Constants.URL_ADVERT, withUser(copy(params)));
	}

	/**
	 * 推荐 apk 的展示、下载、安装事件上报。调用方多在 UI 线程（推荐弹窗的显示、关闭），
	 * 所以在网络线程池里发出，不等结果
	 *
	 * @param info 可为 null
	 */
	public void reportRecommend(int code, ReInfo info) {
		// Parameters and the current user_id are captured on the calling thread before the task is
		// queued; version_code becomes "0" when info never had it set.
		final HashMap<String, String> params = withUser(new HashMap<String, String>());
		params.put("code", String.valueOf(code));
		if (info != null) {
			params.put("package_name", info.getPackageName());
			params.put("apk_url", info.getUrl());
			params.put("version_code", String.valueOf(info.getVersionCode()));
		}
		// The result is ignored, so the caller learns nothing about whether the report arrived.
		NetWorkThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				post(Constants.URL_RECO_REPORT, params);
			}
		});
	}

	/**
	 * 推荐下载的 apk，code 0 时 data 为 {"spread":{...}}
	 */
	public ResultInfo getRecommendApk() {
		return post(Constants.URL_RECO_APK, withUser(new HashMap<String, String>()));
	}

	/**
	 * 三星渠道用渠道账号换取用户id，code 0 时 data 为 {"uid":...}
	 */
	public ResultInfo samsungGetUserId(HashMap<String, String> params) {
		return post(Constants.URL_USER_ID, copy(params));
	}

	/**
	 * 加上公共参数后发出请求，并记下请求与结果给调试窗口（CommonDataShowPopwindow）显示
	 */
	private ResultInfo post(String path, HashMap<String, String> params) {
		// from_id is written after getOtherParams so a non-empty fromId replaces any from_id that
		// step put in.
		params = getOtherParams(params);
		if (!TextUtils.isEmpty(fromId)) {
			params.put("from_id", fromId);
		}
		String url = Constants.getBasicUrl() + path;
		// CommonDataShowInfo is one shared instance, so it holds only the most recently set
		// request and result.
		CommonDataShowInfo.getInstance().setUrl(url);
		CommonDataShowInfo.getInstance().setUploadParameter(new JSONObject(params).toString());
		// code, msg and data are read straight from the result, so httpPost is expected to return
		// a non-null ResultInfo.
		ResultInfo result = httpPost(url, getHeadr(null), params);
		JSONObject show = new JSONObject();
		try {
			show.put("code", result.code);
			show.put("msg", result.msg);
			show.put("data", result.data);
		} catch (JSONException e) {
			FLogger.Ex("dalvotor_common", e);
		}
		CommonDataShowInfo.getInstance().setResultParameter(show.toString());
		return result;
	}

	private static HashMap<String, String> copy(HashMap<String, String> params) {
		// A null map becomes an empty one; otherwise a shallow copy, so later puts stay off the
		// caller's map.
		return params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
	}

	private static HashMap<String, String> withUser(HashMap<String, String> params) {
		// Changes and returns the map it was given; an existing user_id, even an empty one, is
		// kept.
		if (!params.containsKey("user_id")) {
			params.put("user_id", CommonBackLoginInfo.getInstance().userId);
		}
		return params;
	}

	private static void putAll(HashMap<String, String> params, JSONObject json) {
		// Null JSON adds nothing; numbers and booleans become their text through optString, e.g. 5
		// becomes "5".
		if (json == null) {
			return;
		}
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			String key = it.next();
			params.put(key, json.optString(key));
		}
	}
}
