package cn.dalvotor.sdk.entry;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息: 登录/注册返回的解密数据, 以及个人中心展示的资料
 */
public class User {
	private int uid;
	private String old_uid;
	private String name;
	private String password;
	private String mobile;
	private String email;
	private String sign;
	private String timestamp;
	private int chargeLimit; // 充值限额, 0 未设置, -1 不限
	private int chargeLimitViewCfg; // 是否显示充值限额入口
	private int realNameStatus; // 1 已实名
	private int loginRealNameCfg; // 登录实名配置 0 不需要, 1 强制, 2 可跳过
	private String gmUrl; // 客服地址
	private int age;

	public String birthday;
	public String gender;
	public String job;
	public String province;
	public String city;

	/**
	 * 解析登录/注册接口解密后的数据, 缺少的字段保持默认值, 数据无法解析时返回空用户
	 */
	public static User parseJson(String json) {
		User user = new User();
		if (TextUtils.isEmpty(json)) {
			return user;
		}
		try {
			JSONObject obj = new JSONObject(json);
			user.uid = obj.optInt(Keys.UID);
			user.old_uid = obj.optString(Keys.OLD_UID, String.valueOf(user.uid));
			user.name = obj.optString(Keys.NAME);
			user.password = obj.optString("password");
			user.mobile = obj.optString(Keys.PHONE);
			user.email = obj.optString("email");
			user.sign = obj.optString(Keys.SIGN);
			user.timestamp = obj.optString(Keys.TIMESTAMP);
			user.chargeLimit = obj.optInt("charge_limit");
			user.chargeLimitViewCfg = obj.optInt("charge_limit_view_cfg");
			user.realNameStatus = obj.optInt("real_name_status");
			user.loginRealNameCfg = obj.optInt("login_real_name_cfg");
			user.gmUrl = obj.optString("gm_url");
			user.age = obj.optInt("age");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getOld_uid() {
		return old_uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSign() {
		return sign;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public int getChargeLimit() {
		return chargeLimit;
	}

	public void setChargeLimit(int chargeLimit) {
		this.chargeLimit = chargeLimit;
	}

	public int getChargeLimitViewCfg() {
		return chargeLimitViewCfg;
	}

	public void setChargeLimitViewCfg(int chargeLimitViewCfg) {
		this.chargeLimitViewCfg = chargeLimitViewCfg;
	}

	public int getRealNameStatus() {
		return realNameStatus;
	}

	public void setRealNameStatus(int realNameStatus) {
		this.realNameStatus = realNameStatus;
	}

	public int getLoginRealNameCfg() {
		return loginRealNameCfg;
	}

	public String getGmUrl() {
		return gmUrl;
	}

	public int getAge() {
		return age;
	}
}
