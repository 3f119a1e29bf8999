/*
 * Connects an H5 game page running in a Tencent X5 WebView to the native common SDK. The page
 * calls commonNativeMethod with a numeric-string id, a data string and a token. The id is checked
 * against the supported list and then mapped to an SDK action: login, data submit, pay, logout,
 * forum, exit or displaced session. Most actions run on the UI thread of MainActivity's static
 * activity. Tokens and pay data from those calls are kept in instance fields so that
 * commonJsMethod can later send them back by evaluating jsBridge(...) in the page. The page can
 * also call toast and getPhoneParam, and one instance is shared through GetIntances.
 */
package com.dalvotor.commonsdk_platformsdk.components;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.dalvotor.commonsdk.CommonSdkManger;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.commonsdk.util.UIUtil;

import com.google.gson.JsonObject;
import com.dalvotor.commonsdk_platformsdk.util.GsonUtil;
import com.dalvotor.commonsdk_platformsdk.util.PhoneInfo;
import com.dalvotor.gameclient.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One shared bridge instance; its token fields are overwritten by each new matching call from JS,
 * so only the latest login, pay or logout token is echoed back.
 */
public class JsBridge {
    /**
     * Token JS passed with the most recent LOGIN call; the first commonJsMethod overload returns
     * it for the login callback.
     */
    private String loginToken;
    /**
     * Raw pay JSON from the last PAY call; the pay callback sends this as param in place of the
     * data it was given.
     */
    private String chargeInfo;
    private String chargeToken;
    /**
     * Token from the last LOGOUT call, echoed in the logout callback.
     */
    private String logoutToken;
    private static JsBridge mJsBridge;
    /**
     * Ids accepted by commonNativeMethod, filled once by initsupport in the constructor.
     */
    ArrayList<String> supportsMethod;
    /**
     * Static flag set true when JS requests login; nothing in this class resets it.
     */
    public static Boolean login_suc = false;

    private JsBridge(Activity activity, WebView webView) {
        initsupport();
    }

    /**
     * Lazily creates the single instance; later calls return it and ignore their arguments.
     */
    public static JsBridge GetIntances(Activity activity, WebView webView) {
        if (mJsBridge == null) {
            mJsBridge = new JsBridge(activity, webView);
        }
        return mJsBridge;
    }


    /**
     * nativeMethodId 见 NativeMethod
     * 1登录
     * 2提交扩展数据
     * 3支付
     * 4退出账号
     * 5论坛
     * 7退出
     * 8被顶号
     */
    @JavascriptInterface
    public void commonNativeMethod(String nativeMethodId, String nativeMethodData, String token) {
        Log.d("commonsdkH5Client", "nativeMethodId:" + nativeMethodId + " nativeMethodData:" + nativeMethodData);
        // Ids outside the list are refused with a toast, e.g. "6" (REAL_NAME) is defined but not
        // listed, so it never reaches the switch.
        if (supportsMethod.contains(nativeMethodId) == false) {
            //不支持的方法直接不执行
            UIUtil.toastShortOnMain(MainActivity.mActivity, "不支持的本地方法id:" + nativeMethodId);
            return;
        }
        switch (nativeMethodId) {
            case NativeMethod.LOGIN:
                // Stored before the UI work is posted, so a callback for this login can already
                // find the token.
                loginToken = token;
                //nativeMethodData 一般无用
                MainActivity.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        login_suc = true;
                        // Clears the cached uid and closes the progress dialog before any login
                        // view opens; relogined chooses the re-login view over the first-login
                        // one.
                        MainActivity.uid = "";
                        MainActivity.progressDialog.dismiss();
                        if (MainActivity.relogined){
                            CommonSdkManger.getInstance().showReLogionView(MainActivity.mActivity, null);
                        } else {
                            CommonSdkManger.getInstance().showLoginView(MainActivity.mActivity, null);
                        }
                    }
                });
                break;
            case NativeMethod.SUBMIT_DATA:
                MainActivity.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitGameData(nativeMethodData);
                    }
                });
                break;
            case NativeMethod.PAY:
                // Token and raw data are both saved so the later pay callback can return them
                // unchanged.
                chargeToken = token;
                chargeInfo = nativeMethodData;
                MainActivity.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // createPayPram parses nativeMethodData on the UI thread; bad JSON still
                        // yields a charge object, with only the fields set before the error.
                        CommonSdkManger.getInstance().showChargeView(MainActivity.mActivity, createPayPram(nativeMethodData));
                    }
                });
                break;
            case NativeMethod.FORUM:
                //打开论坛，展示沉浸式界面
                MainActivity.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonSdkManger.getInstance().openImmersive();
                    }
                });
                break;
            case NativeMethod.LOGOUT:
                logoutToken =token;
                MainActivity.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // uid is cleared before the SDK logout runs.
                        MainActivity.uid = "";
                        CommonSdkManger.getInstance().logOut(MainActivity.mActivity);
                    }
                });
                break;
            case NativeMethod.BE_REPLACED:
                Log.d("test", "顶号");
                // This case calls the SDK directly on the calling thread rather than posting to
                // the UI thread.
                CommonSdkManger.getInstance().showReLogionView(MainActivity.mActivity, null);
                break;
            case NativeMethod.EXIT:
                MainActivity.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the SDK supplies its own exit view it handles the exit; otherwise the
                        // activity is finished and the process ends.
                        if (CommonSdkManger.getInstance().hasExitView(MainActivity.mActivity)){
                            CommonSdkManger.getInstance().ShowExitView(MainActivity.mActivity);
                        }else {
                            exit();
                        }
                    }
                });
                //退出
                break;
            default:
                break;
        }
    }


    /**
     * 提交游戏业务数据
     */
    public void submitGameData(String para) {
        CommonSdkExtendData info = new CommonSdkExtendData();  // 需要传递的数据
        JSONObject jsonObject = null;
        try {
            // Invalid JSON is only logged and nothing is sent to the SDK.
            jsonObject = new JSONObject(para);

        } catch (Exception e) {
            Logger.d("commonsdkH5Client", e.toString());
            return;
        }

        // dataType picks the SDK call: 2 role create, 3 enter game, 4 level up; a missing key
        // gives 0, which sends nothing. E.g. {"dataType":4,"roleLevel":"20"} sends a level-up with
        // roleId "RoleId".
        int dataType = jsonObject.optInt("dataType",0);

        // 角色id
        info.setRoleId(jsonObject.optString("roleId", "RoleId"));
        // 角色名
        info.setRoleName(jsonObject.optString("roleName", "无"));
        // 角色等级
        info.setRoleLevel(jsonObject.optString("roleLevel", "1"));
        // 服务器id
        info.setServceId(jsonObject.optString("serverId", "1"));
        // 服务器名称
        info.setServceName(jsonObject.optString("serverName", "服务器名称"));
        // VIP等级
        info.setVipLevel(jsonObject.optString("vipLevel", "0"));
        // 用户余额
        info.setUserMoney(jsonObject.optString("userMoney"));

        // Creation time is in seconds; milliseconds 1700000000123 become "1700000000". The check
        // below also replaces a key that is present but empty.
        String roleCTime = jsonObject.optString("roleCTime", String.valueOf(System.currentTimeMillis() / 1000));
        if (TextUtils.isEmpty(roleCTime)) {
            roleCTime = String.valueOf(System.currentTimeMillis() / 1000);
        }
        // 创建角色时间
        info.setRoleCTime(roleCTime);
        // 性别
        info.setGender(jsonObject.optString("gender", "男"));
        // 职业编号
        info.setProfessionid(jsonObject.optInt("professionId", 0));
        // 角色职业
        info.setProfession(jsonObject.optString("profession", "无"));
        // 战斗力
        info.setPower(jsonObject.optInt("power", 0));
        // 帮派id
        info.setPartyid(jsonObject.optInt("partyid", 0));
        // 帮派名称
        info.setPartyname(jsonObject.optString("partyname", "无"));

        info.setPartyroleid(jsonObject.optInt("partyroleid", 0));
        info.setPartyrolename(jsonObject.optString("partyrolename", "无"));


        info.setPay_total(jsonObject.optString("payTotal"));

        // Same seconds default as roleCTime, but an empty string here is kept as it is.
        info.setRoleLevelMTime(jsonObject.optString("roleLevelUpTime", String.valueOf(System.currentTimeMillis() / 1000)));
        info.setTask_id(jsonObject.optString("task_id"));
        info.setTask_name(jsonObject.optString("task_name"));
        info.setStatus(jsonObject.optString("task_status", "1"));
        info.setHonor_id(jsonObject.optString("honor_id"));
        info.setHonor_name(jsonObject.optString("honor_name"));
        // Replaces the userMoney set above, so the value sent comes from "banlance", or "无" when
        // that key is missing.
        info.setUserMoney(jsonObject.optString("banlance", "无"));
        switch (dataType) {
            case 2:
                // 角色创建
                CommonSdkManger.getInstance().sendExtendDataRoleCreate(MainActivity.mActivity, info);
                break;
            case 3:
                // 进入游戏
                CommonSdkManger.getInstance().sendExtendData(MainActivity.mActivity, info);
                break;
            case 4:
                // 角色升级
                CommonSdkManger.getInstance().sendExtendDataRoleLevelUpdate(MainActivity.mActivity, info);
                break;
            default:
                break;
        }

    }




    /**
     * 对外提供的方法列表 当前需要支持的nativeID
     */
    private void initsupport() {
        // Order has no effect; only contains() is used on this list.
        supportsMethod = new ArrayList<>();
        supportsMethod.add(NativeMethod.LOGIN);
        supportsMethod.add(NativeMethod.LOGOUT);
        supportsMethod.add(NativeMethod.PAY);
        supportsMethod.add(NativeMethod.SUBMIT_DATA);
        supportsMethod.add(NativeMethod.EXIT);
        supportsMethod.add(NativeMethod.FORUM);
        supportsMethod.add(NativeMethod.BE_REPLACED);
    }


    /**
     * 退出
     */
    private void exit() {
        // finish() runs first, then System.exit(0) ends the process, so nothing after this call
        // runs.
        MainActivity.mActivity.finish();
        System.exit(0);//正常退出App
    }



    /**
     * @param msg toast js提示数据
     */
    @JavascriptInterface
    public void toast(String msg) {
        // JS-callable; toastOnMain on the shared activity shows the message.
        UIUtil.toastOnMain(MainActivity.mActivity, msg);
    }


    /**
     * @param jsMethodData js回调携带的数据
     */
    public void commonJsMethod(String nativeMethodId, String jsMethodId, String jsMethodData) {
        Logger.d("commonsdkH5Client", " jsMethodId:" + jsMethodId + " jsMethodData:" + jsMethodData);
        // Without the static WebView there is nothing to call back into, so the method returns
        // silently.
        if (MainActivity.webView == null) {
            return;
        }
        String token = null;
        JsonObject jsonObject = new JsonObject();
        // Login, logout and pay each pick the token saved by the matching commonNativeMethod case.
        if (nativeMethodId == NativeMethod.LOGIN) {
            token = loginToken;
        } else if (nativeMethodId == NativeMethod.LOGOUT) {
            token = logoutToken;
        } else if (nativeMethodId == NativeMethod.PAY) {
            token = chargeToken;
            // For pay, the caller's jsMethodData is replaced by the stored pay JSON.
            jsMethodData=chargeInfo;
            Logger.d("这里是订单验证"+ CommonSdkManger.getInstance().getOrderId());
        }
        // A null or empty token stops the callback; this happens for any id outside the three
        // branches above, or if JS sent no token.
        if (TextUtils.isEmpty(token))
        {
            Logger.d("commonsdkH5Client", "无token,不回调js");
            return;
        }

        // Payload passed to the page's jsBridge function: statusCode 0, param, token, the callback
        // name taken from jsMethodId, and the SDK's current order id.
        jsonObject.addProperty("statusCode", 0);
        jsonObject.addProperty("param", jsMethodData);
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("callback", jsMethodId);
        jsonObject.addProperty("orderId", CommonSdkManger.getInstance().getOrderId());
        String jsonString = jsonObject.toString();
        // The value returned by the script is ignored by the empty callback.
        MainActivity.webView.evaluateJavascript("javascript:jsBridge(" + jsonString + ")", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });

    }

    /**
     * 回调js，携带消息
     */
    public void commonJsMethod(String nativeMethodId, int jsMethodId, String jsMethodData, String token) {
        Logger.d("commonsdkH5Client", "nativeMethodId:" + nativeMethodId + " jsMethodId:" + jsMethodId + " jsMethodData:" + jsMethodData);
        if (MainActivity.webView == null) {
            return;
        }
        // This overload sends only statusCode 0 and msg; its jsMethodId and token are logged or
        // unused and are not put into the payload.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("statusCode", 0);
        jsonObject.addProperty("msg", jsMethodData);
        String callBackString = jsonObject.toString();
        Logger.d("commonsdkH5Client", "callBackString:" + callBackString);
        MainActivity.webView.evaluateJavascript("javascript:jsBridge(" + callBackString + ")", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
            }
        });
    }

    /**
     * 收集手机信息给js
     */
    @JavascriptInterface
    public String getPhoneParam() {
        Logger.d("commonsdkH5Client", "js调用了收集手机信息");
        // Returns a JSON object string of device fields built by prepareParam.
        String param = prepareParam();
        Logger.d("commonsdkH5Client", "手机信息为:" + param);
        return param;
    }

    private  String prepareParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Most values come from the PhoneInfo instance for the shared activity; brand and model
        // are static fields.
        params.put("imei", PhoneInfo.getInstance(MainActivity.mActivity).IMEI);

        params.put("mac", PhoneInfo.getInstance(MainActivity.mActivity).mac);

        params.put("deviceId", PhoneInfo.getInstance(MainActivity.mActivity).deviceInfo);

        params.put("utma", PhoneInfo.getInstance(MainActivity.mActivity).utma);

        params.put("screen", PhoneInfo.getInstance(MainActivity.mActivity).resolution);

        params.put("brand", PhoneInfo.brand);

        params.put("model", PhoneInfo.model);

        params.put("os", "1");//0 ios 1 android

        params.put("os_version", PhoneInfo.getInstance(MainActivity.mActivity).androidVersion);

        params.put("android_id", PhoneInfo.getInstance(MainActivity.mActivity).android_Id);

        // Serialised by GsonUtil from a HashMap, so key order in the string is not fixed.
        return GsonUtil.GsonToString(params);
    }

    /**
     * 创建支付需要的数据
     * @param jsonStr
     * @return
     */
    private CommonSdkChargeInfo createPayPram(String jsonStr) {
        final CommonSdkChargeInfo chargeInfo = new CommonSdkChargeInfo();

        try {
            Log.d("commonsdkH5Client", "原: "+jsonStr);
            // If parsing fails, the exception is printed and the partly filled object below is
            // still returned.
            JSONObject jsonObject = new JSONObject(jsonStr);

            // Integer fields read without a default become 0 when the key is missing.
            chargeInfo.setAmount(jsonObject.optInt("amount"));
            chargeInfo.setProductId(jsonObject.optString("cpProductId"));
            chargeInfo.setProductName(jsonObject.optString("productName"));
            chargeInfo.setCallbackURL(jsonObject.optString("callbackURL"));
            chargeInfo.setCallBackInfo(jsonObject.optString("callbackInfo"));
            chargeInfo.setDes(jsonObject.optString("chargeDesc"));
            chargeInfo.setServerId(jsonObject.optString("serverId"));
            chargeInfo.setServerName(jsonObject.optString("serverName"));
            chargeInfo.setRoleName(jsonObject.optString("roleName"));
            chargeInfo.setRoleId(jsonObject.optString("roleId"));
            chargeInfo.setRate(jsonObject.optInt("rate"));
            chargeInfo.setRoleLevel(jsonObject.optString("roleLevel"));

            chargeInfo.setSociaty(jsonObject.optString("sociaty"));
            chargeInfo.setLastMoney(jsonObject.optString("lastMoney"));
            chargeInfo.setVipLevel(jsonObject.optString("vipLevel"));

            // buyNum defaults to 1 when absent.
            chargeInfo.setChargeMount(jsonObject.optInt("buyNum",1));
            chargeInfo.setCpOrderId(jsonObject.optString("cpProductId"));
            chargeInfo.setOrderId(jsonObject.optString("orderId"));
            chargeInfo.setTime(jsonObject.optString("time"));
            Logger.d("TEST", "后:"+chargeInfo.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned in every case, including after a parse error.
        return chargeInfo;
    }

}
