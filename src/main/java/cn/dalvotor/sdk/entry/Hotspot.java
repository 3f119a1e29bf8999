package cn.dalvotor.sdk.entry;

import android.text.TextUtils;

import cn.dalvotor.sdk.api.ApiClientAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点(资讯): 一条大图资讯, 下面可带若干子资讯(sub_list)
 */
public class Hotspot {
	private String title;
	private String date;
	private String cover; // 封面图片地址
	private String url;
	private List<Hotspot> subHotspots;

	/**
	 * 解析热点列表接口的返回, 失败返回 null
	 */
	public static List<Hotspot> parseJsonList(String result) {
		String data = ApiClientAccount.decryptData(result);
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			return parseArray(new JSONArray(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static List<Hotspot> parseArray(JSONArray array) throws JSONException {
		List<Hotspot> list = new ArrayList<Hotspot>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Hotspot hotspot = new Hotspot();
			hotspot.title = obj.optString(Keys.TITLE);
			hotspot.date = obj.optString("date");
			hotspot.cover = obj.optString("cover");
			hotspot.url = obj.optString("url");
			JSONArray subs = obj.optJSONArray("sub_list");
			if (subs != null) {
				hotspot.subHotspots = parseArray(subs);
			}
			list.add(hotspot);
		}
		return list;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getCover() {
		return cover;
	}

	public String getUrl() {
		return url;
	}

	public List<Hotspot> getSubHotspots() {
		return subHotspots;
	}
}
