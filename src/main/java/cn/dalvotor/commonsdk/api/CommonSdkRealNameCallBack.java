/*
 * Receives the real-name outcome as one parsed JSONObject rather than a code and string pair.
 */
package cn.dalvotor.commonsdk.api;

import org.json.JSONObject;

/**
 * 实名认证结果回调，结果为 {"code":int,"msg":String}，code 为 0 表示已实名
 */
public interface CommonSdkRealNameCallBack {

    void OnRealNameResult(JSONObject result);
}
