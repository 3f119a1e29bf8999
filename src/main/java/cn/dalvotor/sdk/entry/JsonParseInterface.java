/*
 * Contract for objects that write themselves to, and read themselves from, a JSONObject.
 */
package cn.dalvotor.sdk.entry;

import org.json.JSONObject;

public interface JsonParseInterface {
	JSONObject buildJson();
	void parseJson(JSONObject json);
	String getShortName();
}
