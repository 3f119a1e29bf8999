/*
 * Account record that round-trips through JSON using one-letter keys, "a" to "k", and is also
 * Serializable. buildJson writes eleven fields and parseJson reads the same eleven back. Fields
 * outside that set, such as realNameStatus, age, chargeLimit, gmUrl and unionid, are not kept by
 * the JSON form.
 */
package cn.dalvotor.sdk.entry;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号类
 *
 */
public class Session implements Serializable, JsonParseInterface{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;
	public int sessionId; /*账号在游戏中的会话id*/
	public String userName; /*用户名*/
	public String password; /*密码*/
	public String email; /*邮箱*/
	public String mobile; /*手机号*/
	public int realNameStatus; /*实名状态*/
	public int loginRealNameCfg; /*登录实名配置*/
	public int chargeLimitViewCfg;

	public int age; /*年龄*/
	public double money; /*账户余额*/
	public int autoLogin; //1表示自动登录，0表示手动登录
	public String timestamp; /*时间戳信息*/
	public String key; /*登录后返回的身份标识*/
	public String sign; /*登录过程中发起的验证标识*/
	public long lastLoginTime; /*上次登录时间*/
	public String newPassword;
	public int chargeLimit;

	public String gmUrl;
	public String oldId;
	public String ext; //扩展字段
	public String unionid;

	@Override
	public String toString() {
		return "Session [sessionId=" + sessionId + ", userName=" + userName + ", password=" + password + ", email="
				+ email + ", money=" + money + ", autoLogin=" + autoLogin + ", timestamp=" + timestamp + ", key=" + key
				+ ", sign=" + sign + ", lastLoginTime=" + lastLoginTime + ", newPassword=" + newPassword + ", mobile=" + mobile
				+ "]";
	}

	/**
	 * Returns null if any put throws. Keys map in order: a=sessionId, b=userName, c=password,
	 * d=email, e=money, f=autoLogin, g=timestamp, h=key, i=sign, j=newPassword, k=mobile.
	 */
	@Override
	public JSONObject buildJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("a", sessionId);
			json.put("b", userName);
			json.put("c", password);
			json.put("d", email);
			json.put("e", money);
			json.put("f", autoLogin);
			json.put("g", timestamp);
			json.put("h", key);
			json.put("i", sign);
			json.put("j", newPassword);
			json.put("k", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return json;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		if (jsonObject == null)
			return;

		try {
			// isNull is true for both a missing key and a JSON null. Numbers then default to 0 and
			// strings to null, so parsing an empty object resets all eleven fields.
			sessionId = jsonObject.isNull("a") ? 0 : jsonObject.getInt("a");  
			userName =  jsonObject.isNull("b") ? null : jsonObject.getString("b");
			password = jsonObject.isNull("c") ? null : jsonObject.getString("c");
			email = jsonObject.isNull("d") ? null : jsonObject.getString("d");
			money = jsonObject.isNull("e") ? 0 : jsonObject.getDouble("e");
			autoLogin = jsonObject.isNull("f") ? 0 : jsonObject.getInt("f");
			timestamp = jsonObject.isNull("g") ? null : jsonObject.getString("g");
			key = jsonObject.isNull("h") ? null : jsonObject.getString("h");
			sign = jsonObject.isNull("i") ? null : jsonObject.getString("i");
			newPassword = jsonObject.isNull("j") ? null : jsonObject.getString("j");
			mobile = jsonObject.isNull("k") ? null : jsonObject.getString("k");


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShortName() {
		// Returns the fixed string "b".
		return "b";
	}
}
