/*
 * Reshapes a login result JSON into the parameter object handed to the H5 page, renaming new_sign
 * to sign and filling defaults for missing fields.
 */
package com.dalvotor.commonsdk_platformsdk.model;

import cn.dalvotor.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据转成 H5 页面使用的格式
 */
public class DataConvert {

    /**
     * 登录结果(CommonBackLoginInfo 的 json)转成回调给页面的登录参数:
     * {"userId","userName","platformChanleId","timestamp","guid","cp_ext","sign","isRegister"},
     * 页面拿这些去游戏服务端校验登录
     */
    public static String loginData(String loginJson) {
        try {
            JSONObject login = new JSONObject(loginJson);
            JSONObject param = new JSONObject();
            param.put("userId", login.optString("userId"));
            param.put("userName", login.optString("userName"));
            // optInt stores the channel as a number, 0 when absent; the other fields are strings,
            // "" when absent, and isRegister defaults to "0".
            param.put("platformChanleId", login.optInt("platformChanleId"));
            param.put("timestamp", login.optString("timestamp"));
            param.put("guid", login.optString("guid"));
            param.put("cp_ext", login.optString("cp_ext"));
            param.put("sign", login.optString("new_sign"));
            param.put("isRegister", login.optString("is_register", "0"));
            return param.toString();
        } catch (JSONException | NullPointerException e) {
            // Invalid JSON or a null input returns the input unchanged, so callers still receive a
            // string.
            Logger.d("commonsdkH5Client", "登录数据解析失败:" + loginJson);
            return loginJson;
        }
    }
}
