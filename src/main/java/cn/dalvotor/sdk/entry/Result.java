/*
 * Holds fields from payment responses of several kinds. Each private helper fills its own subset
 * into the Result it is given and returns that same object. Encrypted values are decrypted with a
 * key made by MD5-hashing a random string and passing it through StrUtil.getEvenStr.
 */
package cn.dalvotor.sdk.entry;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
	
	/**
	 * -1 serves as the default until a value is assigned.
	 */
	public int resultCode = -1;
	public String message = "";
	public String sign;
	public String content;
	public String rand;
	public String key;
	public String tn;
	public String token_id;
	public String bargainor_id;
	public String version_code;
	public String wxId;
	public String wxPartnerId;
	public String wxPackageValue;
	public String wxPrepayId;
	public String wxNonceStr;
	public String wxTimeStamp;
	public String wxSign;
	
	/**
	 * Returns null only when "sign" is missing. A JSONException later leaves the remaining fields
	 * unset but still returns the result.
	 */
	private static Result pareJsonZFB(JSONObject jsonObject, Result result) {
		if(!jsonObject.has(Keys.SIGN)) {
			return null;
		}
		try {
			result.sign = jsonObject.getString(Keys.SIGN);
			result.content = jsonObject.getString(Keys.CONTENT);
			result.rand = jsonObject.getString(Keys.RAND);
			String rs = StrUtil.getEvenStr(EncoderUtil.encodeByMD5(result.rand));
			// The decrypted value is trimmed before storage.
			result.key = Encryption.decrypt(jsonObject.getString(Keys.RSA_ALIPAY_PUBLIC), rs).trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static Result pareJsonCFT(JSONObject jsonObject, Result result) {
		try {
			result.token_id = jsonObject.getString(Keys.TOKEN_ID);
			result.bargainor_id = jsonObject.getString(Keys.BARGAINOR_ID);
			result.version_code = jsonObject.getString(Keys.VERSION_CODE);
			result.rand = jsonObject.getString(Keys.RAND);
			String rs = StrUtil.getEvenStr(EncoderUtil.encodeByMD5(result.rand));
			result.key = Encryption.decrypt(jsonObject.getString(Keys.KEY), rs).trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	/**
	 * Reads only tn; a missing tn leaves it null.
	 */
	private static Result pareJsonYl(JSONObject jsonObject, Result result) {
		try {
			result.tn = jsonObject.getString(Keys.TN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static Result pareJsonWX(JSONObject jsonObject, Result result) {
		try {
			// "r" supplies the key seed, and "d" decrypts to a JSON object that carries all seven
			// fields stored below.
			String rs = StrUtil.getEvenStr(EncoderUtil.encodeByMD5(jsonObject.getString("r")));
			String sign = Encryption.decrypt(jsonObject.getString("d"), rs);
			JSONObject dataJson = new JSONObject(sign);
			result.wxId = dataJson.getString("appid");
			result.wxPartnerId = dataJson.getString("partnerid");
			result.wxPackageValue = dataJson.getString("package");
			result.wxPrepayId = dataJson.getString("prepayid");
			result.wxNonceStr = dataJson.getString("noncestr");
			result.wxTimeStamp = dataJson.getString("timestamp");
			result.wxSign = dataJson.getString(Keys.SIGN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Result pareJson(String json, int payType) {
		return null;
	}
}
