/*
 * Holds the single login result of the process. getInstance creates it lazily under a class lock,
 * callers write the public fields directly, and toString renders the current state as the login
 * JSON. Strings start empty and statusCode starts at -1, so a result rendered before any login
 * still serializes without nulls.
 */
package cn.dalvotor.commonsdk.entry;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果（进程内唯一）。渠道登录成功时先填入渠道数据，融合服务端校验后填入服务端用户信息，
 * toString() 为回调给游戏的登录 json。
 */
public class CommonBackLoginInfo {
	private static CommonBackLoginInfo instance;

	// 用户id：渠道登录后为渠道uid，服务端校验后为服务端 user_id
	public String userId = "";
	public String userName = "";
	public String timestamp = "";
	public String guid = "";
	public String cp_ext = "";
	public String new_sign = "";
	// 是否新注册用户 "1"/"0"
	public String isRegister = "";
	// 渠道 access_token
	public String channelToken = "";
	public int statusCode = -1;
	public int platformChanleId;
	// 是否显示用户中心（论坛）
	public int userCenter;
	public int share;
	// 是否带有渠道会话数据
	public boolean hasCheck;
	// 是否切换账号登录
	public boolean isChangeUser;
	// 渠道登录返回的会话数据
	private JSONObject sessionData;

	/**
	 * Synchronized so that two threads calling it first cannot create two instances; every later
	 * call also takes the lock.
	 */
	public static synchronized CommonBackLoginInfo getInstance() {
		if (instance == null) {
			instance = new CommonBackLoginInfo();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private CommonBackLoginInfo() {
	}

	public void setSessionData(JSONObject data) {
		sessionData = data;
	}

	public JSONObject getSessionData() {
		return sessionData;
	}

	/**
	 * 登录 json。融合回调层读 user_id、is_register，游戏外壳读 userId、platformChanleId，
	 * 所以两种命名都带上。
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("statusCode", statusCode);
			// nonNull turns null strings into empty ones; userId goes out under both key names
			// with the same value.
			json.put("userId", nonNull(userId));
			json.put("user_id", nonNull(userId));
			json.put("userName", nonNull(userName));
			json.put("platformChanleId", platformChanleId);
			json.put("timestamp", nonNull(timestamp));
			json.put("guid", nonNull(guid));
			json.put("cp_ext", nonNull(cp_ext));
			json.put("new_sign", nonNull(new_sign));
			// 服务端没给出时不写，读取方按默认值处理
			if (!TextUtils.isEmpty(isRegister) && !"null".equals(isRegister)) {
				json.put("is_register", isRegister);
			}
			json.put("channelToken", nonNull(channelToken));
			json.put("userCenter", userCenter);
			json.put("share", share);
			json.put("isChangeUser", isChangeUser);
			// The session data is written as a nested object, and is left out entirely when absent
			// rather than written as null.
			if (sessionData != null) {
				json.put("sessionData", sessionData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
