/*
 * Models a gift and also serves as the container for the gift-list reply. pareJson decrypts the
 * reply with ApiClientAccount.decryptData, then fills the two lists of a new Gift with item Gifts
 * built by parseList. On item Gifts the two lists stay null, and on the container the item fields
 * stay empty.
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
 * 礼包. 礼包列表接口返回本游戏礼包(sdk_gifts)和其它游戏礼包(other_gifts)
 */
public class Gift {
	public String id;
	public String name;
	public String intro; // 礼包内容
	public String start_time; // 开始领取时间
	public String get_end; // 截止领取时间
	public String get_desc; // 兑换说明
	public String url; // 第三方礼包领取教程地址
	public String price; // 价值(元)
	public int residual; // 剩余数量
	public int status; // 0 不可领取, 其它 可领取

	/**
	 * Set only on the object pareJson returns, and never null there; on each list item it stays
	 * null.
	 */
	public List<Gift> sdkGifts;
	public List<Gift> otherGifts;

	/**
	 * 解析礼包列表接口的返回, 失败返回 null
	 */
	public static Gift pareJson(String result) {
		String data = ApiClientAccount.decryptData(result);
		if (TextUtils.isEmpty(data)) {
			// Covers a failed request, a non-zero code and a decryption failure alike.
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			Gift gift = new Gift();
			// A missing array becomes an empty list, so the container always has both lists.
			gift.sdkGifts = parseList(json.optJSONArray("sdk_gifts"));
			gift.otherGifts = parseList(json.optJSONArray("other_gifts"));
			return gift;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getJSONObject throws if any element is not an object, and pareJson then returns null for the
	 * whole reply.
	 */
	private static List<Gift> parseList(JSONArray array) throws JSONException {
		List<Gift> gifts = new ArrayList<Gift>();
		if (array == null) {
			return gifts;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Gift gift = new Gift();
			gift.id = obj.optString(Keys.ID);
			gift.name = obj.optString(Keys.NAME);
			gift.intro = obj.optString(Keys.INTRO);
			gift.start_time = obj.optString("start_time");
			gift.get_end = obj.optString("get_end");
			gift.get_desc = obj.optString("get_desc");
			gift.url = obj.optString("url");
			gift.price = obj.optString("price");
			// optInt gives 0 for a missing or non-numeric field, so a gift without a status reads
			// as not claimable.
			gift.residual = obj.optInt("residual");
			gift.status = obj.optInt("status");
			gifts.add(gift);
		}
		return gifts;
	}
}
