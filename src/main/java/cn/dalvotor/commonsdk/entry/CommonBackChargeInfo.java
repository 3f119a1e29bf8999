/*
 * Charge result for the game: two public fields that toString writes as JSON, with a null desc
 * written as an empty string so readers get a string instead of a missing key.
 */
package cn.dalvotor.commonsdk.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调给游戏的充值结果，toString() 为 json：{"statusCode":int,"desc":String}
 */
public class CommonBackChargeInfo {
	// 0 充值流程完成，其他为未完成
	public int statusCode;
	public String desc;

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("statusCode", statusCode);
			json.put("desc", desc == null ? "" : desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
