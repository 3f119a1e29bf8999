/*
 * Builds and sends one encrypted report request. postReportApi merges the device and game fields
 * from getHeadInfo with the caller's parameters, turns the merged map into JSON, encrypts it, and
 * posts it with HttpRequest.post. It returns the response text, or an empty string if any
 * exception occurs. The cipher key comes from a random MD5 string that is also sent as "ts", so
 * the server can rebuild the key from that value. The context is read from the CommonReporter
 * singleton when the class loads, and read again in getHeadInfo if it was still null then.
 */
package cn.dalvotor.commonsdk.module.reporter.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.dalvotor.commonsdk.CommonSdkImpl;
import cn.dalvotor.commonsdk.entry.CommonSdkClientConfigInfo;
import cn.dalvotor.commonsdk.module.reporter.report.CommonReporter;
import cn.dalvotor.commonsdk.module.reporter.report.MD5Provider;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import cn.dalvotor.commonsdk.util.Utils;
import com.dalvotor.utils.Encryption;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DalvotorApiUtil {
	/**
	 * Read by getHeadInfo; it is null if CommonReporter.init had not set a context before this
	 * class was loaded.
	 */
	private static Context context;
	static {
		context = CommonReporter.getInstance().getContext();
	}

	public static String postReportApi(String url,
			Map<String, String> params) {
		try {
			Map<String, String> headInfo = getHeadInfo();
			if (params != null) {
				// Caller parameters go in after the header fields, so a caller key with the same
				// name replaces the header value.
				headInfo.putAll(params);
			}
			Map<String, String> encodeInfo = encodeDalvotorParams(headInfo);
			return HttpRequest.post(url, encodeInfo);
		} catch (Exception e) {
			FLogger.Ex(CommonReporter.TAG, e);
		}
		return "";
	}

	/**
	 * 加密请求参数
	 * 
	 * @param params
	 * @return
	 */
	private static Map<String, String> encodeDalvotorParams(
			Map<String, String> params) {
		// map2JsonString returns "" only for an empty map; here the map always holds the header
		// fields.
		String content = map2JsonString(params);
		FLogger.v(CommonReporter.TAG, "加密前的参数:" + content);
		String timestamp = MD5Provider.getRandomMd5string();
		String dec = MD5Provider.md5string(timestamp);
		// The MD5 of the random string is doubled before getEncKey samples every third character,
		// which makes the input long enough to reach a 16-character key.
		String encKey = dec + dec;
		content = Encryption.encrypt(content, getEncKey(encKey));
		// The map that getHeadInfo built is cleared and reused, so the returned map holds only "p"
		// and "ts"; the plain fields are gone once this returns.
		params.clear();
		params.put("p", content);
		// "ts" carries the random string itself, not its MD5, so the receiver must hash and double
		// it the same way to get the same key.
		params.put("ts", timestamp);
		return params;
	}

	/**
	 * 添加头部信息
	 * 
	 * @return
	 */
	private static Map<String, String> getHeadInfo() {
		// This re-read covers the case where the static initializer ran before CommonReporter.init
		// had set the context.
		if (context==null) {
			context = CommonReporter.getInstance().getContext();
		}
		CommonSdkClientConfigInfo configInfo = CommonSdkClientConfigInfo.getInstance(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("channel", CommonSdkImpl.chandID); // 渠道
		params.put("game_id", configInfo.getGameId()); // 游戏ID
		params.put("game_name", PhoneInfoUtil.getGameName(context)); // 游戏名称
		params.put("from_id", configInfo.getChannelId()); // 包体渠道号

		params.put("imei",
				PhoneInfoUtil.getImeiFitstCode(context));
		params.put("mac", PhoneInfoUtil.getMacAddress(context));
		params.put("deviceId", PhoneInfoUtil.getDevice());
		params.put("utma", PhoneInfoUtil.getUname(context));
		params.put("screen", PhoneInfoUtil.getResolution(context));
		params.put("model", android.os.Build.MODEL);
		params.put("os", "1"); // 固定
		params.put("os_version", android.os.Build.VERSION.RELEASE);
		params.put("simulator", "0"); // 固定
		// "isroot" is "1" when Utils.isDeviceRooted returns true, otherwise "0".
		params.put("isroot", !Utils.isDeviceRooted() ? "0" : "1");
		params.put("serial", PhoneInfoUtil.getSerial());
		params.put("serial_number", PhoneInfoUtil.getSerialNumber());
		params.put("imsi", PhoneInfoUtil.getIMSI(context));
		params.put("android_id", PhoneInfoUtil.getAndroidId(context));
		params.put("net", PhoneInfoUtil.getNet(context));
		params.put("operators", PhoneInfoUtil.getOper(context));
		params.put("location", PhoneInfoUtil.getLocation(context));
		params.put("version", "2.2.3"); // 固定
		params.put("game_version", PhoneInfoUtil.getGameVersion(context));
		params.put("platform_version", CommonSdkImpl.VersionName);
		return params;
	}

	/**
	 * 将请求参数转换成JSON格式
	 * 
	 * @param params
	 *            请求参数
	 * @return 转换后的Json串
	 */
	private static String map2JsonString(Map<String, String> params) {
		try {
			// Null or empty input gives "", the same result as the failure path below.
			if (params == null || params.isEmpty()) {
				return "";
			}

			JSONObject json = new JSONObject();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					// A failed put is logged and skipped, so a bad entry drops only its own key,
					// not the whole object.
					try {
						json.put(key, value);
					} catch (JSONException e1) {
						FLogger.Ex(CommonReporter.TAG, e1);
					}
				}
			}
			return json.toString();
		} catch (Exception e) {
			FLogger.Ex(CommonReporter.TAG, e);
		}
		return "";
	}

	/**
	 * 将请求返回结果解码 密文解码后如果需要使用map封装数据，则需要使用此方法</br>
	 * 如果只显示返回值信息可以直接调用
	 * 
	 * @param result
	 *            密文
	 * @param ts
	 *            公钥秘钥
	 * @return 解密后的数据
	 */
	@SuppressWarnings("unused")
	private static String decodeResult(String result, String ts) {

		if (TextUtils.isEmpty(result) || TextUtils.isEmpty(ts)) {
			return "";
		}

		String dec = MD5Provider.md5string(ts);
		String encKey = dec + dec;
		FLogger.d(CommonReporter.TAG, "原文:" + result);

		result = Encryption.decrypt(result, getEncKey(encKey));
		return result;
	}

	/**
	 * Takes the characters at indices 0, 3, 6 and so on until 16 are collected; setting i to the
	 * length ends the loop once the key is full. For a 64-character input, indices 0 through 45
	 * give exactly 16 characters. A shorter input gives a shorter key, and a null input throws
	 * inside the try and returns "".
	 */
	private static String getEncKey(String timestamp) {
		try {
			String encKey = new String();
			for (int i = 0; i <= timestamp.length() - 1; i += 3) {
				if (encKey.length() < 16) {
					encKey += timestamp.charAt(i);
				} else {
					i = timestamp.length();
				}
			}
			return encKey;
		} catch (Exception e) {
			FLogger.Ex(CommonReporter.TAG, e);
		}
		return "";
	}
}
