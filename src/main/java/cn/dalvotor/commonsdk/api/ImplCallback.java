/*
 * Gives channel adapters a way back into the fused layer: they report login and payment outcomes,
 * ask it to place orders, fetch pay methods and signatures, send order notices, refresh tokens and
 * forward role reports. The JSON and map arguments carry channel data toward the fused server.
 * Several calls return a ResultInfo, whose code stays at its nonzero default when the request
 * fails.
 */
package cn.dalvotor.commonsdk.api;

import android.app.Activity;
import android.os.Handler;

import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.ResultInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 渠道实现类回调融合层的接口
 */
public interface ImplCallback {

    /**
     * 渠道登录成功
     *
     * @param uid            渠道用户id
     * @param token          渠道用户名或 token
     * @param jsonObject     发给融合服务端校验的渠道数据，可为 null
     * @param changeUserFlag null 首次登录，"1" 切换账号
     * @param handler        校验成功后收到 what 200 的消息，可为 null
     */
    void onLoginSuccess(String uid, String token, JSONObject jsonObject, String changeUserFlag, Handler handler);

    void onLoginFail(int result);

    ResultInfo getOrderId(JSONObject infoJson, CommonSdkChargeInfo info);

    void onPayFinish(int result);

    void noticeOrder(JSONObject infoJson);

    /**
     * This overload also takes an IPayNotifyBack, which receives the notify result as one int.
     */
    void noticeOrder(JSONObject infoJson, IPayNotifyBack back);

    void onInit(String orientation, HashMap<String, String> map);

    ResultInfo getPayMethod(String runcode, HashMap<String, String> map);

    JSONObject getPaySign(JSONObject jsonObject);

    void refreshToken(HashMap<String, String> map);

    void roleMsg(JSONObject jsonObject, Activity activity, CommonSdkExtendData data);

    void roleTask(JSONObject jsonObject, Activity activity, CommonSdkExtendData data);

    void roleHonor(JSONObject jsonObject, Activity activity, CommonSdkExtendData data);
}
