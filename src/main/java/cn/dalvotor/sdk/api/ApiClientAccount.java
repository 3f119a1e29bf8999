/*
 * Sends the account center's requests synchronously and decrypts their replies. Each public method
 * packs its fields into a new JSONObject and passes it, with a ct and an optional ac name, to
 * request. request adds the user id and common parameters, encrypts the body with a key derived
 * from the current second, and blocks on the HTTP call. decryptData rebuilds the same kind of key
 * from the ts inside the reply's data to recover the plaintext. Gift and GongLue call it
 * statically, and loginDevice calls it through parseJsonData. One lazily created instance is
 * shared.
 */
package cn.dalvotor.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.util.Logger;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.util.StrUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心接口. 全部为同步请求(在工作线程中调用), 返回服务器的原始内容, 失败返回 null
 */
public class ApiClientAccount extends ApiClient {
    /**
     * Created on the first getInstance call and never replaced, so it holds whatever context that
     * first call chose.
     */
    private static ApiClientAccount accountClient;

    private ApiClientAccount(Context context) {
        super(context);
    }

    public static synchronized ApiClientAccount getInstance(Context context) {
        if (accountClient == null) {
            // Keeps the application context when there is one, so the singleton does not hold on
            // to the Activity that first asked for it.
            Context appContext = context.getApplicationContext();
            accountClient = new ApiClientAccount(appContext != null ? appContext : context);
        }
        return accountClient;
    }

    /**
     * 用户资料: 生日, 性别, 职业, 省市, 邮箱
     */
    public String userInfo() {
        // Returns the raw encrypted reply; callers that need the fields must pass it through
        // decryptData themselves.
        return request("account", "user_info", new JSONObject());
    }

    /**
     * 登录设备列表, 返回解密后的数组 [{name, time}]
     */
    public String loginDevice() {
        // Unlike its neighbours this returns plaintext, or null when the request fails or the
        // reply's code is not 0.
        return parseJsonData(request("account", "login_device", new JSONObject()));
    }

    /**
     * With org.json, putting a null value removes the key, so a null argument is left out of the
     * body instead of being sent as null.
     */
    public String updateInfo(String province, String city, String birthday, String gender, String job) {
        JSONObject json = new JSONObject();
        try {
            json.put("province", province);
            json.put("city", city);
            json.put("birthday", birthday);
            // The gender argument goes out under the key "sex", and job goes out under
            // "occupation".
            json.put("sex", gender);
            json.put("occupation", job);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return request("account", "update_info", json);
    }

    /**
     * 职业列表
     */
    public String getOccupation() {
        return request("account", "occupation", new JSONObject());
    }

    /**
     * 地区列表 [{province, city:[]}]
     */
    public String getZone() {
        return request("account", "zone", new JSONObject());
    }

    /**
     * 实名认证
     *
     * @param pos 0 个人中心, 2 登录时实名
     */
    public String realName(String realName, String idCard, int pos) {
        JSONObject json = new JSONObject();
        try {
            json.put("real_name", realName);
            json.put("id_number", idCard);
            json.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Goes to ct "user" rather than "account", unlike the other profile calls.
        return request("user", "real_name", json);
    }

    /**
     * 发送验证码
     *
     * @param type 3 绑定手机, 4 解绑手机, 5 修改密码
     */
    public String sendCode(String phone, int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            // The type argument is sent under the key "pos".
            json.put("pos", type);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // ac is null here, so request leaves ac out of the query and the URL carries only ct, p
        // and ts.
        return request("send_code", null, json);
    }

    /**
     * 修改密码
     *
     * @param mode 0 原密码修改, 1 手机验证码修改, 2 邮箱修改
     */
    public String updatePassword(int mode, String newPassword, String oldPassword, String code, String codeSign, String codeTimeout) {
        JSONObject json = new JSONObject();
        try {
            json.put("mode", mode);
            json.put("new_password", newPassword);
            json.put("old_password", oldPassword);
            json.put("code", code);
            json.put("code_sign", codeSign);
            json.put("code_timeout", codeTimeout);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // All six fields are always put in the body, so the unused ones for a given mode are
        // usually passed as null and then dropped.
        return request("account", "update_pwd", json);
    }

    /**
     * 领取礼包
     */
    public String getGift(String giftId) {
        JSONObject json = new JSONObject();
        try {
            json.put("gift_id", giftId);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return request("account", "get_gift", json);
    }

    /**
     * 礼包列表
     */
    public String getGifts() {
        return request("account", "gifts", new JSONObject());
    }

    /**
     * 攻略列表
     *
     * @param page 从1开始
     * @param type 1 精华, 2 新手, 3 进阶
     */
    public String getGongLue(int page, int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return request("account", "gonglue", json);
    }

    /**
     * 热点资讯
     *
     * @param page 从1开始
     */
    public String getTweet(int page) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return request("account", "tweet", json);
    }

    /**
     * 可选的充值限额列表, -1 为不限额
     */
    public String getChargeLimit() {
        return request("account", "charge_limit_list", new JSONObject());
    }

    /**
     * 设置充值限额, -1 为不限额
     */
    public String chargeLimit(int limit) {
        JSONObject json = new JSONObject();
        try {
            json.put("charge_limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return request("account", "charge_limit", json);
    }

    public String bindMail(String email) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return request("account", "bind_mail", json);
    }

    public String unbindMail() {
        return request("account", "unbind_mail", new JSONObject());
    }

    public String bindPhone(String phone, String code, String codeSign, String timeout) {
        return phoneRequest("bind_phone", phone, code, codeSign, timeout);
    }

    public String unbindPhone(String phone, String code, String codeSign, String timeout) {
        return phoneRequest("unbind_phone", phone, code, codeSign, timeout);
    }

    /**
     * Shared by bindPhone and unbindPhone; the two differ only in the ac name.
     */
    private String phoneRequest(String ac, String phone, String code, String codeSign, String timeout) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("code", code);
            json.put("code_sign", codeSign);
            json.put("code_timeout", timeout);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return request("account", ac, json);
    }

    /**
     * 解密返回内容中的 data, 返回明文; 无内容、code 非 0 或无法解析时返回 null
     */
    public String parseJsonData(String result) {
        // Instance wrapper kept for callers holding the singleton; it adds nothing to decryptData.
        return decryptData(result);
    }

    /**
     * 返回内容 {code, msg, data:{d, ts}} 中 data 的明文, 无法解密时返回 null
     */
    public static String decryptData(String result) {
        // Null or empty input, which request returns on failure, maps straight to null.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A missing code reads as -1, so a reply without a code is treated as an error, the
            // same as any non-zero code.
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            // getJSONObject throws if data is missing or not an object; the catch below turns that
            // into a null result.
            JSONObject data = json.getJSONObject("data");
            // The key is the MD5 of the reply's own ts, written twice and passed through
            // getEvenStr, which is the same recipe request uses for outgoing bodies.
            String md5Ts = EncoderUtil.encodeByMD5(data.getString("ts"));
            return Encryption.decrypt(data.getString("d"), StrUtil.getEvenStr(md5Ts + md5Ts));
        } catch (Exception e) {
            Logger.d("account data decrypt failed: " + e);
        }
        return null;
    }

    /**
     * 按 ApiClient 的方式组装请求(?ct=..&ac=..&p=..&ts=..)并同步发送
     */
    private String request(String ct, String ac, JSONObject jsonObj) {
        try {
            // Seconds, not milliseconds; this string is both the key seed and the ts parameter, so
            // the two always match.
            String timestamp = "" + System.currentTimeMillis() / 1000L;
            String md5Ts = EncoderUtil.encodeByMD5(timestamp);
            String key = StrUtil.getEvenStr(md5Ts + md5Ts);

            // Sends 0 when no session exists yet. This call, like getCommonsdkParms below, adds
            // keys to the caller's JSONObject, which is why every caller passes in a new one.
            jsonObj.put("user_id", DalvotorService.mSession != null ? DalvotorService.mSession.sessionId : 0);
            getCommonsdkParms(jsonObj);

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ct", ct);
            if (ac != null) {
                paramsMap.put("ac", ac);
            }
            // Only the encrypted body goes in p; ts is sent in clear next to it because it is all
            // that is needed to rebuild the key.
            paramsMap.put("p", Encryption.encrypt(jsonObj.toString(), key));
            paramsMap.put("ts", timestamp);

            String url = getUrl(paramsMap);
            Logger.d("account " + ct + "/" + ac + " url: " + url);
            // The body argument is null, and the response text is passed through readJsonData
            // before it is returned.
            String result = readJsonData(doRequest(url, null));
            Logger.d("account " + ct + "/" + ac + " result: " + result);
            // An empty reply and any exception both come back as null, so callers cannot tell a
            // network failure from a blank response.
            return TextUtils.isEmpty(result) ? null : result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
