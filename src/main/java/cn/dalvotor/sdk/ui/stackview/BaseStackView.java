/*
 * Turns the server's login, registration and SMS-code replies into UI outcomes for the login
 * screens, and inflates each screen's view. Login or register replies are decrypted and saved
 * through ApiClient, then checked against the shared static session (mSession) and init config
 * (initResult) from DalvotorService. They lead to one of three steps: a real-name prompt, a login
 * notice, or a success callback that finishes the activity. Steps that LoginActivity must carry
 * out go through the caller's click listener as a throwaway View, tagged with an operation
 * constant. Input checks show a toast and return false on the first failure.
 */
package cn.dalvotor.sdk.ui.stackview;

import static cn.dalvotor.sdk.DalvotorService.commonCallBack;
import static cn.dalvotor.sdk.DalvotorService.initResult;
import static cn.dalvotor.sdk.DalvotorService.isLogin;
import static cn.dalvotor.sdk.DalvotorService.loginCallBack;
import static cn.dalvotor.sdk.DalvotorService.mSession;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.advert.GDTAdvertImpl;
import cn.dalvotor.sdk.advert.TouTiaoImpl;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.entry.LoginNotice;
import cn.dalvotor.sdk.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import cn.dalvotor.sdk.ui.TipsDialog;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.commonsdk.util.SpUtils;
import cn.dalvotor.sdk.util.ToastUitl;
import cn.dalvotor.sdk.util.Utils;
import cn.dalvotor.commonsdk.util.log.FLogger;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStackView {
    /**
     * Seconds left on the SMS resend countdown. It is static, so every instance shares it, and it
     * goes back to 60 when a countdown ends.
     */
    private static int waitTime = 60;
    /**
     * The code_sign from the last SMS-code reply, kept statically for the later phone login or
     * register request.
     */
    public static String sign;
    public static String timeout;//短信验证失效时间
    public static String timeout2;//短信验证失效时间（同一个值）

    /**
     * Root view of this screen: an empty placeholder View, or the inflated layout.
     */
    public View contentView;

    public BaseStackView(Context context) {
        contentView = new View(context);
    }

    public BaseStackView(Activity activity, String layoutName) {
        initView(activity, layoutName);
    }

    private void initView(Activity activity, String layoutName) {
        // getIdentifier returns 0 for an unknown layout name, and inflating id 0 fails. The name
        // must therefore match a layout resource in the host package.
        int layoutId = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
    }

    /**
     * 第三方授权登录和注册结果处理
     *
     * @param loginType         登录or注册
     * @param activity
     * @param result
     * @param thirdInfoFuncType 存入帐号数据的 ext 字段
     * @return 是否注册或登录成功
     */
    protected boolean dealWxLoginOrRegisterResult(int loginType, Activity activity, String result, String thirdInfoFuncType, View.OnClickListener onClickListener) {
        // An empty or null result skips all processing and falls through to the failure toast
        // below.
        if (!TextUtils.isEmpty(result)) {
            try {//对获取到的登录成功或注册成功的帐号密码进行存储
                // Unlike dealLoginOrRegisterResult, no "code" field is checked first. A reply
                // without an encrypted data payload throws JSONException here and ends in the
                // failure toast.
                String decrypted = decryptResponseResult(result);
                JSONObject json = new JSONObject(decrypted);
                // The third-party type is written both into the saved account JSON as "ext" and
                // into shared preferences, so it is kept outside the account record too.
                json.put("ext", thirdInfoFuncType);
                SpUtils.setStringValue(activity, "wx_userInfo_ext", thirdInfoFuncType);
                ApiClient.getInstance(activity).saveData(loginType, json.toString());
                // saveData is expected to fill mSession; if it is still null, the login is treated
                // as failed without any toast.
                if (mSession == null) {
                    return false;
                }
                // loginType values follow the toast texts: 0 account login, 1 account register, 2
                // phone login, 3 phone register, 4 and 5 real-name registration, 6 auto login.
                if (loginType == 0 || loginType == 2 || loginType == 6) {//登录成功
                    //处理登录实名认证
                    if (mSession.loginRealNameCfg != 0) {
                        dealLoginRealName(activity, onClickListener);
                        return true;
                    }
                } else if (loginType == 1 || loginType == 3) {
                    // RegUiCfg 2 sends a new registration straight to real-name entry, before any
                    // success toast. The "log2_8" preference counter is bumped once for each such
                    // registration.
                    if (initResult != null && initResult.getRegUiCfg() == 2) {//处理注册环节一步到位操作
                        int log2_8 = SpUtils.getIntValue(activity, "log2_8");
                        log2_8++;
                        SpUtils.setIntValue(activity, "log2_8", log2_8);
                        dealRealName(1, activity, onClickListener);
                        return true;
                    } else {//处理注册环节的登录实名认证
                        //处理登录实名认证
                        if (mSession.loginRealNameCfg != 0) {
                            dealLoginRealName(activity, onClickListener);
                            return true;
                        }
                    }
                }
                // Reached when no real-name step was needed, including loginType 4 and 5, which
                // match neither branch.
                toastSuccessResult(loginType, activity, onClickListener);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        toastFailedResult(loginType, activity, result);
        return false;
    }


    /**
     * 登录or注册结果处理
     *
     * @param loginType 登录or注册
     * @param activity
     * @param result
     * @return 是否注册或登录成功
     */
    protected boolean dealLoginOrRegisterResult(int loginType, Activity activity, String result, View.OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                // A non-zero server code shows the server's msg and returns false at once, with no
                // "登录失败" style toast.
                if (code != 0) {
                    String msg = json.optString("msg");
                    ToastUitl.ToastMessage(activity, msg);
                    return false;
                }
                // The anti-addiction system is switched on by default for every successful reply;
                // a wallow_cfg status of "0" below can switch it off.
                AntiAddictionSystemManager.needSystem = true;
                String decrypted = decryptResponseResult(result);
                ApiClient.getInstance(activity).saveData(loginType, decrypted);
                if (mSession == null) {
                    return false;
                }
                JSONObject data = new JSONObject(decrypted);
                // optInt defaults to 1, but has() is checked first, so only an is_register field
                // that is present and equal to 1 reports a registration to both advert SDKs.
                if (data.has("is_register") && data.optInt("is_register", 1) == 1) {
                    FLogger.d("TeaLog", "注册数据");
                    TouTiaoImpl.getInstance(activity).setAdvertRegister();
                    GDTAdvertImpl.getInstance(activity).setAdvertRegister();
                }

                if (data.has("from_id")) {
                    int from_id = data.optInt("from_id", 0);
                    // A from_id of 0 leaves the existing ApiClient.fromId unchanged. For example,
                    // 1203 becomes "1203".
                    if (from_id != 0) {
                        ApiClient.fromId = from_id + "";
                    }
                }

                JSONObject wallow_cfg = null;
                if (data.has("wallow_cfg")) {
                    wallow_cfg = data.optJSONObject("wallow_cfg");
                    // Status "0" disables anti-addiction. "2" blocks login with the server's
                    // message. "3" forces registration-style real-name entry. Any other status
                    // continues with the normal flow below.
                    if (wallow_cfg.optString("status").equals("0")) {
                        AntiAddictionSystemManager.needSystem = false;
                    } else if (wallow_cfg.optString("status").equals("2")) {
                        String wcMsg = wallow_cfg.optString("msg");
                        ToastUitl.ToastMessage(activity, wcMsg);
                        return false;
                    } else if (wallow_cfg.optString("status").equals("3")) {
                        dealRealName(1, activity, onClickListener);
                        return true;
                    }
                }

                if (loginType == 0 || loginType == 2 || loginType == 6) {//登录成功
                    //处理登录实名认证
                    if (mSession.loginRealNameCfg != 0) {
                        dealLoginRealName(activity, onClickListener);
                        return true;
                    }

                } else if (loginType == 1 || loginType == 3) {
                    if (initResult != null && initResult.getRegUiCfg() == 2) {//处理注册环节一步到位操作
                        int log2_8 = SpUtils.getIntValue(activity, "log2_8");
                        log2_8++;
                        SpUtils.setIntValue(activity, "log2_8", log2_8);
                        dealRealName(1, activity, onClickListener);
                        return true;
                    } else {//处理注册环节的登录实名认证
                        //处理登录实名认证
                        if (mSession.loginRealNameCfg != 0) {
                            dealLoginRealName(activity, onClickListener);
                            return true;
                        }
                    }
                }
                toastSuccessResult(loginType, activity, onClickListener);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        toastFailedResult(loginType, activity, result);
        return false;
    }

    /**
     * Builds the failure text from an optional network prefix, a label for loginType, and the
     * server msg. For example, loginType 2 with {"msg":"x"} gives "手机登录失败, x", and an empty result
     * gives "网络异常, ".
     */
    private void toastFailedResult(int loginType, Activity activity, String result) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(result)) {
            builder.append("网络异常, ");
        }
        String message = "";
        try {
            // If result is not JSON or has no msg, message stays empty and only the label is
            // shown.
            JSONObject json = new JSONObject(result);
            String msg = json.getString("msg");
            message = ", " + msg;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An unlisted loginType adds no label, so only the prefix and message appear.
        switch (loginType) {
            case 2:
                builder.append("手机登录失败");
                break;
            case 3:
                builder.append("手机注册失败");
                break;
            case 0:
                builder.append("账号登录失败");
                break;
            case 1:
                builder.append("账号注册失败");
                break;
            case 5:
                builder.append("手机实名注册失败");
                break;
            case 4:
                builder.append("账户实名注册失败");
                break;
            case 6:
                builder.append("自动登录失败");
                break;
        }
        builder.append(message);
        ToastUitl.ToastMessage(activity, builder.toString());
    }

    /**
     * An unlisted loginType shows an empty toast but still goes on to notifyLoginSuccess.
     */
    private void toastSuccessResult(int loginType, Activity activity, View.OnClickListener onClickListener) {
        String message = "";
        switch (loginType) {
            case 2:
                message = "手机登录成功";
                break;
            case 3:
                message = "手机注册成功";
                break;
            case 0:
                message = "账号登录成功";
                break;
            case 1:
                message = "账号注册成功";
                break;
            case 5:
                message = "手机实名注册成功";
                break;
            case 4:
                message = "账户实名注册成功";
                break;
            case 6:
                message = "自动登录成功";
                break;
        }
        ToastUitl.ToastMessage(activity, message);
        notifyLoginSuccess(activity, onClickListener);
    }


    /**
     * Reports the login through loginCallBack with the session's oldId, timestamp and sign, and
     * marks the static isLogin flag. Without a session it skips the callback but still moves on to
     * the notice or finishes the activity.
     */
    public void notifyLoginSuccess(Activity activity, View.OnClickListener onClickListener) {
        if (mSession != null) {
            loginCallBack.callback(0, mSession.oldId + "",
                    mSession.timestamp, mSession.sign, "登录成功");
            isLogin = true;
        }
        // realNameOnFinish is told the user's age only when the session is already real-name
        // verified (status 1) and a common callback is registered.
        if (mSession != null && mSession.realNameStatus == 1 && commonCallBack != null) {
            commonCallBack.realNameOnFinish(mSession.age);
        }

        // When a login notice is configured, the activity stays open so the notice can be shown,
        // and showLoginNotice finishes it later.
        if (initResult != null && initResult.getLoginNotice() != null) {
            dealLoginNotice(activity, onClickListener);
        } else {
            activity.finish();
        }
    }

    /**
     * Asks the listener to show the notice by clicking a detached view tagged
     * OPERATE_SHOW_LOGIN_NOTICE. The view is never attached, and performClick calls the listener
     * synchronously.
     */
    private void dealLoginNotice(Activity activity, View.OnClickListener onClickListener) {
        View v = new View(activity);
        v.setTag(LoginActivity.OPERATE_SHOW_LOGIN_NOTICE);
        v.setOnClickListener(onClickListener);
        v.performClick();
    }


    public void showLoginNotice(final Activity activity) {
        if (initResult != null && initResult.getLoginNotice() != null) {
            // sessionId falls back to 0 when no session exists, so the notice log is still sent.
            int sessionId = 0;
            if (mSession != null) {
                sessionId = mSession.sessionId;
            }
            ApiClient.getInstance(activity).sendNoticeLog(0, initResult.getLoginNotice().getId(), sessionId);
            LoginNotice loginNotice = initResult.getLoginNotice();
            TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoCancel(activity, loginNotice.getTitle(),
                    loginNotice.getContent(), "好的, 我知道了");
            // The confirm and close actions both finish the activity. The dialog offers no cancel,
            // so the activity ends once the user leaves the notice.
            tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    activity.finish();
                }
            });

            tipsDialog.setOnCloseListener(new TipsDialog.TipsCloseListener() {
                @Override
                public void onClose() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Expects {"data":{"d":...,"ts":...}}. The key is the MD5 of ts concatenated with itself,
     * passed through StrUtil.getEvenStr. Encryption.decrypt then decodes d with it. A missing
     * data, d or ts throws JSONException to the caller.
     */
    public String decryptResponseResult(String result) throws JSONException {
        JSONObject data = new JSONObject(result).getJSONObject("data");
        String d = data.getString("d");
        String md5Code = EncoderUtil.encodeByMD5(data.getString("ts"));
        String decrypted = Encryption.decrypt(d, StrUtil.getEvenStr(md5Code + md5Code));
        // Only the length is logged, with 0 for a null result.
        FLogger.d("decrypt result length: " + (decrypted == null ? 0 : decrypted.length()));
        return decrypted;
    }

    protected boolean userNameAndPasswordValidation(int loginType, Activity activity, String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUitl.ToastMessage(activity, "用户名密码不能为空");
            return false;
        } else {
            // charAt(0) cannot fail here because empty names were rejected above.
            if ("_".equals(String.valueOf(username.charAt(0)))) {
                ToastUitl.ToastMessage(activity, "用户名不能以_开头");
                return false;
            }
            // Only loginType 0 uses the looser login rule. Any other value, including phone or
            // registration types, uses the registration rule.
            if (loginType == 0) {
                if (!Utils.usernameValidationForLogin(username)) {
                    ToastUitl.ToastMessage(activity, "用户名需为5-20位字母或数字");
                    return false;
                }
            } else {
                if (!Utils.usernameValidationForRegister(username)) {
                    ToastUitl.ToastMessage(activity, "用户名需为5-20位字母与数字组合");
                    return false;
                }
            }
            // The password is checked only after the username passes, so the user sees one error
            // at a time.
            if (!Utils.passwordValidation(password)) {
                ToastUitl.ToastMessage(activity, "登录密码需为6-20位字母或数字");
                return false;
            }
            return true;
        }
    }

    protected boolean acceptAgreementValidation(Activity activity, CheckBox acceptCb) {
        if (!acceptCb.isChecked()) {
            ToastUitl.ToastMessage(activity, "请勾选<游戏网络服务协议>");
            return false;
        }
        return true;
    }

    protected boolean phoneValidation(Activity activity, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUitl.ToastMessage(activity, "手机号不能为空");
            return false;
        } else if (!Utils.phoneValidation(phoneNumber)) {
            ToastUitl.ToastMessage(activity, "手机号格式错误");
            return false;
        }
        return true;
    }

    protected boolean phoneAndCodeValidation(Activity activity, String phoneNumber, String code) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUitl.ToastMessage(activity, "手机号不能为空");
            return false;
        } else if (TextUtils.isEmpty(code)) {
            ToastUitl.ToastMessage(activity, "验证码不能为空");
            return false;
        } else if (!Utils.phoneValidation(phoneNumber)) {
            ToastUitl.ToastMessage(activity, "手机号格式错误");
            return false;
        }
        return true;
    }

    protected boolean realNameAndIdNumberValidation(Activity activity, String realName, String idNumber) {
        if (TextUtils.isEmpty(realName)) {
            ToastUitl.ToastMessage(activity, "姓名不能为空");
            return false;
        } else if (TextUtils.isEmpty(idNumber)) {
            ToastUitl.ToastMessage(activity, "身份证号不能为空");
            return false;
        } else if (!Utils.idNumberValidation(idNumber)) {
            ToastUitl.ToastMessage(activity, "身份证格式错误");
            return false;
        }
        return true;
    }

    /**
     * Disables the button and counts down one second per tick. Starting from 60 it shows "等待60s",
     * then "等待59s" after one second, and so on. After 60 ticks waitTime reaches 0, resets to 60,
     * and the button is re-enabled. Calling it again while a countdown runs starts a second
     * runnable on the same static counter.
     */
    protected void setWaitTime(final TextView getCode) {
        getCode.setTextColor(Color.parseColor("#a9aba9"));
        getCode.setBackgroundResource(ResIdManger.getResId(getCode.getContext(), "drawable", "dalvotor_gray_shape"));
        getCode.setClickable(false);
        getCode.setText("等待" + waitTime + "s");
        getCode.postDelayed(new Runnable() {
            public void run() {
                waitTime--;
                if (waitTime <= 0) {
                    waitTime = 60;
                    getCode.setText("获取验证码");
                    getCode.setClickable(true);
                    // The restored colour and background are resource names resolved at run time
                    // through ResIdManger.
                    getCode.setTextColor(getCode.getResources().getColorStateList(ResIdManger.getResId(getCode.getContext(), "drawable", "dalvotor_text_color_5_selector")));
                    getCode.setBackgroundResource(ResIdManger.getResId(getCode.getContext(), "drawable", "dalvotor_org_gray_shape"));
                } else {
                    getCode.setText("等待" + waitTime + "s");
                    getCode.postDelayed(this, 1000);
                }
            }
        }, 1000);
        ToastUitl.ToastMessage(getCode.getContext(), "验证码发送成功, 请注意查收");
    }

    /**
     * loginRealNameCfg 1 shows a dialog that cannot be closed or cancelled, so the user must enter
     * real-name details. 2 adds "下次再说", which skips verification and completes the login. Any
     * other value, including 0, shows nothing.
     */
    public void showLoginRealName(final Activity activity, View.OnClickListener onClickListener) {
        if (mSession == null) {
            return;
        }
        if (mSession.loginRealNameCfg == 1) {
            TipsDialog tipsDialog = DialogHelper.showTipsNoCloseAndNoCancel(activity, "请完善您的个人信息",
                    "根据国家政策要求, 游戏用户需使用", "填写我的实名信息");
            tipsDialog.setContent1Text("有效身份证进行实名制验证");
            tipsDialog.setContent2Text("请补充提交您的个人信息");

            tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    // Type 2 (any value other than 1) routes to login-time real-name entry, not
                    // registration.
                    dealRealName(2, activity, onClickListener);
                }
            });

        } else if (mSession.loginRealNameCfg == 2) {
            TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoClose(activity, "请完善您的个人信息",
                    "根据国家政策要求, 游戏用户需使用", "填写信息",
                    "下次再说");

            tipsDialog.setContent1Text("有效身份证进行实名制验证");
            tipsDialog.setContent2Text("请补充提交您的个人信息");

            tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    dealRealName(2, activity, onClickListener);
                }
            });

            //点击取消
            tipsDialog.setOnCancelListener(new TipsDialog.TipsCancelListener() {
                @Override
                public void onCancel() {
                    notifyLoginSuccess(activity, onClickListener);
                }
            });
        }
    }


    /**
     * 实名认证
     *
     * @param type 1 注册时实名认证, 其它 登录时实名认证
     */
    protected void dealRealName(int type, Activity activity, View.OnClickListener onClickListener) {
        // The same detached-view routing is used for the other listener steps. The tag picks
        // whether real-name entry belongs to registration (type 1) or to login.
        View v = new View(activity);
        if (type == 1) {
            v.setTag(LoginActivity.OPERATE_JUMP_REAL_NAME_ADD_REGISTER);//注册，注册环节一步到位实名认证
        } else {
            v.setTag(LoginActivity.OPERATE_JUMP_REAL_NAME_ADD_LOGIN);//只有登录时进行实名认证的时候
        }
        v.setOnClickListener(onClickListener);
        v.performClick();
    }

    /**
     * 登录实名认证
     */
    protected void dealLoginRealName(Activity activity, View.OnClickListener onClickListener) {
        View v = new View(activity);
        v.setTag(LoginActivity.OPERATE_SHOW_LOGIN_REAL_NAME);
        v.setOnClickListener(onClickListener);
        v.performClick();
    }

    /**
     * On success, keeps code_sign and the timeout for the next phone request and starts the resend
     * countdown.
     */
    public void dealSendCode(Activity activity, String result, TextView getCode) {
        try {
            result = decryptResponseResult(result);
            JSONObject json = new JSONObject(result);
            sign = json.getString("code_sign");
            // optString leaves timeout empty when the reply has no timeout field, while a missing
            // code_sign throws above.
            timeout = json.optString("timeout");
            timeout2 = json.optString("timeout");

            FLogger.d("本次短信验证时间Out为：" + timeout);
            setWaitTime(getCode);
        } catch (JSONException e) {
            e.printStackTrace();
            String msg = "";
            try {
                JSONObject json = new JSONObject(result);
                msg = json.getString("msg");
                msg = ", " + msg;
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // An empty result is reported as a network failure. Otherwise the server msg is
            // appended when it could be read.
            if (TextUtils.isEmpty(result)) {
                ToastUitl.ToastMessage(activity, "网络异常, 短信发送失败");
            } else {
                ToastUitl.ToastMessage(activity, "发送验证码失败" + msg);
            }
        }
    }

}
