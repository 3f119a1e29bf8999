/*
 * Models one guide article and parses the guide-list reply into them. pareJson decrypts the reply
 * with ApiClientAccount.decryptData, expects a JSON array, and maps each element's title, read
 * count, time and address.
 */
package cn.dalvotor.sdk.entry;

import android.text.TextUtils;

import cn.dalvotor.sdk.api.ApiClientAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略文章
 */
public class GongLue {
	public String title;
	public String readNum; // 阅读数
	public String datetime;
	public String url;

	/**
	 * 解析攻略列表接口的返回, 失败返回 null
	 */
	public static List<GongLue> pareJson(String result) {
		String data = ApiClientAccount.decryptData(result);
		if (TextUtils.isEmpty(data)) {
			// null means the request, the code check or decryption failed, while an empty array
			// gives an empty list.
			return null;
		}
		try {
			// Data that is a JSON object instead of an array throws, so the result is null.
			JSONArray array = new JSONArray(data);
			List<GongLue> list = new ArrayList<GongLue>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				GongLue gongLue = new GongLue();
				gongLue.title = obj.optString(Keys.TITLE);
				gongLue.readNum = obj.optString("read_num");
				gongLue.datetime = obj.optString("datetime");
				// optString gives "" for a missing field, so no field of an item is ever null.
				gongLue.url = obj.optString("url");
				list.add(gongLue);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
