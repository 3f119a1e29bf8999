/*
 * Builds an InitResult from the raw response of an init request, using the static parseJson. When
 * code is 0, parseJson decrypts the "d" string inside "data" and reads notices, float menus, an
 * optional ad, registration and login switches, several URLs and an optional pay_cfg block into
 * the fields. When code is non-zero, only a message is kept. Callers get null for empty input or
 * any parse or decrypt failure, so they must check for null before using the getters.
 */
package cn.dalvotor.sdk.entry;

import android.text.TextUtils;

import cn.dalvotor.sdk.util.Logger;

import com.dalvotor.utils.Encryption;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitResult {
	/**
	 * Stays null unless the decrypted init_notice value is a non-empty object.
	 */
	private InitNotice initNotice;
	
	private LoginNotice loginNotice;

	/**
	 * After a code 0 parse this is a list and never null; it is empty when "menu" is empty.
	 */
	private List<FloatMenu> floatMenus;

	/**
	 * Defaults to 0 and is overwritten from phone_login_cfg on every code 0 parse.
	 */
	private int phoneLoginCfg = 0;

	private int regAutoPwdCfg; // 注册时5位数的自动生成密码功能开关设置：0关闭、1开启；

	private int regUiCfg; // 注册UI设置：0注册方式1点击生成，1注册方式2手机注册
	
	private String agreementUrl;
	
	private String secretUrl;
	
	private String helpUrl;
	
	private String forgetUrl;
	
	private String wxAppName;
	
	private String wxCode;
	
	/**
	 * 0 means success and triggers decryption; any other value takes the message branch.
	 */
	private int code;
	
	/**
	 * Filled only on the non-zero code path, from data.message or a fixed fallback text.
	 */
	private String message;
	// 更新信息
	public UpdateInfo updateInfo;
	
	/**
	 * Raw JSON text of the pay_cfg.list array, not a parsed list.
	 */
	public String channelMessages;
	
	/**
	 * Null unless menu_ad_cfg is present and non-empty.
	 */
	private FloatAd floatAd;
	
	/**
	 * Read with optInt from pay_cfg.use_sft, so it stays 0 when that key is missing.
	 */
	public int userSft;
	
	/**
	 * Taken from pay_cfg.prompt, and only when pay_cfg is present.
	 */
	public String prompt;
	/**
	 * 获取初始化信息
	 * @return
	 */
	public InitNotice getInitNotice() {
		return initNotice;
	}
	/**
	 * 设置初始化信息
	 * @param initNotice
	 */
	public void setInitNotice(InitNotice initNotice) {
		this.initNotice = initNotice;
	}
	/**
	 * 获取登录信息
	 * @return
	 */
	public LoginNotice getLoginNotice() {
		return loginNotice;
	}
	/**
	 * 设置登录信息
	 * @param loginNotice
	 */
	public void setLoginNotice(LoginNotice loginNotice) {
		this.loginNotice = loginNotice;
	}
	/**
	 * 获取菜单
	 * @return
	 */
	public List<FloatMenu> getFloatMenus() {
		return floatMenus;
	}
	/**
	 * 设置菜单
	 * @param floatMenus
	 */
	public void setFloatMenus(List<FloatMenu> floatMenus) {
		this.floatMenus = floatMenus;
	}
	
	/**
	 * 获取手机登录配置信息
	 * @return
	 */
	public int getPhoneLoginCfg() {
		return phoneLoginCfg;
	}
	/**
	 * 设置手机登录信息
	 * @param phoneLoginCfg
	 */
	public void setPhoneLoginCfg(int phoneLoginCfg) {
		this.phoneLoginCfg = phoneLoginCfg;
	}
	/**
	 * 获取注册时5位数的自动生成密码功能开关
	 * @return
	 */
	public int getRegAutoPwdCfg() {
		return regAutoPwdCfg;
	}
	/**
	 * 设置注册时5位数的自动生成密码功能开关
	 * @param regAutoPwdCfg
	 */
	public void setRegAutoPwdCfg(int regAutoPwdCfg) {
		this.regAutoPwdCfg = regAutoPwdCfg;
	}
	
	/**
	 * 获取注册UI信息 0 点击生成，1手机注册
	 * @return
	 */
	public int getRegUiCfg() {
		return regUiCfg;
	}
	/**
	 * 设置注册UI信息
	 * @param regUiCfg
	 */
	public void setRegUiCfg(int regUiCfg) {
		this.regUiCfg = regUiCfg;
	}
	
	/**
	 * 获取协议地址
	 * @return
	 */
	public String getAgreementUrl() {
		return agreementUrl;
	}
	
	/**
	 * 设置协议地址
	 * @param agreementUrl
	 */
	public void setAgreementUrl(String agreementUrl) {
		this.agreementUrl = agreementUrl;
	}
	
	
	/**
	 * 获取隐私协议地址
	 * @return
	 */
	public String getSecretUrl() {
		return secretUrl;
	}
	/**
	 * 设置隐私协议地址
	 * @param secretUrl
	 */
	public void setSecretUrl(String secretUrl) {
		this.secretUrl = secretUrl;
	}
	/**
	 * 获取微信的开放平台appName
	 * @return
	 */
	public String getWxAppName() {
		return wxAppName;
	}
	/**
	 * 设置微信的开放平台appName
	 * @param wxAppName
	 */
	public void setWxAppName(String wxAppName) {
		this.wxAppName = wxAppName;
	}
	/**
	 * 获取微信的开放平台code
	 * @return
	 */
	public String getWxCode() {
		return wxCode;
	}
	/**
	 * 设置微信的开放平台code
	 * @param wxCode
	 */
	public void setWxCode(String wxCode) {
		this.wxCode = wxCode;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	/**
	 * 返回错误信息
	 * @return
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * 设置错误信息
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	public FloatAd getFloatAd() {
		return floatAd;
	}
	
	public void setFloatAd(FloatAd floatAd) {
		this.floatAd = floatAd;
	}
	
   /**
    * Returns null for null or empty input and on any exception. For a non-zero code it returns a
    * result holding only code and message.
    */
   public static InitResult parseJson(String initRaw) {
        
        if(TextUtils.isEmpty(initRaw))
            return null;
        
        InitResult initResult = null;
        JSONObject jsonObject = null;
        
        try{
            // Malformed text throws JSONException here, which is caught below; the method then
            // falls through to the final return null.
            jsonObject = new JSONObject(initRaw);
            initResult = new InitResult();
            initResult.setCode(jsonObject.getInt("code"));
            if(initResult.getCode() == 0) {
            	JSONObject dataJson = jsonObject.getJSONObject("data");
            	// "d" holds the ciphertext and "ts" feeds the key. The key is the MD5 of ts,
            	// concatenated with itself and passed through StrUtil.getEvenStr.
            	String initData = dataJson.getString("d");
                String ts = dataJson.getString("ts");
                ts = EncoderUtil.encodeByMD5(ts);
                String decryptData = Encryption.decrypt(initData, StrUtil.getEvenStr(ts+ts));
                Logger.d("init decrypt result:" + decryptData);
                // 解析返回data
                JSONObject dataDecryptJson = new JSONObject(decryptData);
                // getString throws when the key is absent, so init_notice, login_notice and menu
                // must all be present, even as empty values. Otherwise the whole parse returns
                // null.
                String temp = dataDecryptJson.getString("init_notice"); // 初始化信息
                InitNotice notice = new InitNotice();
                // An empty value means there is no notice, and initNotice stays null; every
                // sub-field inside a present notice is required.
                if(!TextUtils.isEmpty(temp)) {
                    JSONObject notice_json = dataDecryptJson.getJSONObject("init_notice");
                    notice.setTitle(notice_json.getString(Keys.TITLE));
                    notice.setContent(notice_json.getString(Keys.CONTENT));
                    notice.setImage(notice_json.getString("image"));
                    notice.setLandImage(notice_json.getString("image_land"));
                    notice.setId(notice_json.getString(Keys.ID));
                    notice.setUrl(notice_json.getString("url"));
                    notice.setUrlType(notice_json.getString("url_type"));
                    initResult.setInitNotice(notice);
                }
                
                /*
                 * 解析出登录信息
                 */
                temp = dataDecryptJson.getString("login_notice"); // 登录信息
                LoginNotice loginNotice = new LoginNotice();
                // Same pattern as the init notice: loginNotice is set only when the value is
                // non-empty.
                if(!TextUtils.isEmpty(temp)) {
                    JSONObject login_notice_json = dataDecryptJson.getJSONObject("login_notice");
                    loginNotice.setId(login_notice_json.getString(Keys.ID));
                    loginNotice.setTitle(login_notice_json.getString(Keys.TITLE));
                    loginNotice.setContent(login_notice_json.getString(Keys.CONTENT));
                    initResult.setLoginNotice(loginNotice);
                }
                
                /*
                 * 解析菜单信息
                 */
                temp = dataDecryptJson.getString("menu");
                // The list is set before the emptiness check so that getFloatMenus is non-null
                // even when there are no menus.
                initResult.setFloatMenus(new ArrayList<FloatMenu>());
                if(!TextUtils.isEmpty(temp)) {
                    JSONArray menujsonarray = dataDecryptJson.getJSONArray("menu");
                    for(int i=0; i<menujsonarray.length(); i++) {
                        FloatMenu floatMenu = new FloatMenu();
                        floatMenu.setId(menujsonarray.getJSONObject(i).getString(Keys.ID));
                        floatMenu.setIcon(menujsonarray.getJSONObject(i).getString(Keys.ICON));
                        floatMenu.setIcon2(menujsonarray.getJSONObject(i).getString("icon2"));
                        floatMenu.setName(menujsonarray.getJSONObject(i).getString(Keys.NAME));
                        floatMenu.setView(menujsonarray.getJSONObject(i).getInt(Keys.VIEW));
                        // Only url is optional per menu item. A missing id, icon, icon2, name or
                        // an int view aborts the parse.
                        if(menujsonarray.getJSONObject(i).has("url")) {
                            floatMenu.setUrl(menujsonarray.getJSONObject(i).getString("url"));
                        }
                        initResult.getFloatMenus().add(floatMenu);
                    }
                }
                
               /*
                * 解析广告信息
                */
               if(dataDecryptJson.has("menu_ad_cfg")&&!TextUtils.isEmpty(dataDecryptJson.getString("menu_ad_cfg"))) {
            	   JSONObject adJson = dataDecryptJson.getJSONObject("menu_ad_cfg");
            	   FloatAd ad = new FloatAd();
            	   ad.setMenuAdImageUrl(adJson.getString("image"));
            	   ad.setMenuAdUrl(adJson.getString("url"));
                   initResult.setFloatAd(ad);
               }
               /*
                * 解析手机登录配置信息
                */
                initResult.setPhoneLoginCfg(dataDecryptJson.getInt("phone_login_cfg"));
               /*
                * 解析注册时5位数自动生成密码开关设置 0关闭 1开启
                */
                initResult.setRegAutoPwdCfg(dataDecryptJson.getInt("reg_auto_passwd_cfg"));
               /*
                * 解析注册UI设置 0点击生成  1手机注册
                */
                initResult.setRegUiCfg(dataDecryptJson.getInt("reg_ui_cfg"));
               /*
                * 解析协议地址
                */
                initResult.setAgreementUrl(dataDecryptJson.getString("xieyi_url"));
                //解析隐私协议地址
                initResult.setSecretUrl(dataDecryptJson.optString("privacy_url"));
                // help_url and forget_url are required, whereas privacy_url above uses optString
                // and becomes an empty string when absent.
                initResult.setHelpUrl(dataDecryptJson.getString("help_url"));
                initResult.setForgetUrl(dataDecryptJson.getString("forget_url"));
                /*
                 * 解析微信开放平台appName和code
                 */
                initResult.setWxAppName(dataDecryptJson.getString("wx_app_name"));
                initResult.setWxCode(dataDecryptJson.getString("wx_code"));
                
                
                
                // pay_cfg is optional; without it updateInfo and prompt stay null, channelMessages
                // stays null and userSft stays 0.
                if(dataDecryptJson.has("pay_cfg")&&!TextUtils.isEmpty(dataDecryptJson.getString("pay_cfg"))) {
                	initResult.updateInfo = new UpdateInfo();
                	// needUpdate comes from pay_cfg.pay_mod.state, a boolean.
                	initResult.updateInfo.needUpdate = dataDecryptJson.getJSONObject("pay_cfg").getJSONObject("pay_mod").getBoolean("state");
                	Logger.d("pay_cfg:" + dataDecryptJson.getJSONObject("pay_cfg").toString());
                	Logger.d("result.updateInfo.needUpdate:" + initResult.updateInfo.needUpdate);
                	// Version, URL, content, version name and file name are read only when state
                	// is true, so they stay unset otherwise.
                	if(initResult.updateInfo.needUpdate) {
                		initResult.updateInfo.code = dataDecryptJson.getJSONObject("pay_cfg").getJSONObject("pay_mod").getInt(Keys.VERSION);
                		initResult.updateInfo.updateUrl = dataDecryptJson.getJSONObject("pay_cfg").getJSONObject("pay_mod").getString("update_url");
                		initResult.updateInfo.updateContent = dataDecryptJson.getJSONObject("pay_cfg").getJSONObject("pay_mod").getString(Keys.CONTENT);
                		initResult.updateInfo.updateVersionName = dataDecryptJson.getJSONObject("pay_cfg").getJSONObject("pay_mod").getString("version_name");
                		initResult.updateInfo.fileName = dataDecryptJson.getJSONObject("pay_cfg").getJSONObject("pay_mod").getString("file_name");
                	}
                	initResult.prompt = dataDecryptJson.getJSONObject("pay_cfg").getString(Keys.PROMPT);
                	initResult.userSft = dataDecryptJson.getJSONObject("pay_cfg").optInt("use_sft");
                	// "list" is required inside pay_cfg; a missing key throws and the whole result
                	// becomes null.
                	initResult.channelMessages = dataDecryptJson.getJSONObject("pay_cfg").getJSONArray("list").toString();
                }
                
                return initResult;
            }else {
            	// The inner try keeps a non-zero code result usable. If "data" or its "message" is
            	// missing, a fixed fallback message replaces it instead of returning null.
            	try {
            		JSONObject dataJson = jsonObject.getJSONObject("data");
                    initResult.setMessage(dataJson.getString("message"));
                    return initResult;
            	}catch (Exception e) {
            		initResult.setMessage("游戏缺少配置信息，请联系晨光互娱运营配置！~");
            		return initResult;
				}
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            return null;
        }
        
        // Reached only after a JSONException was caught above.
        return null;
    } 

	public String getHelpUrl() {
		return helpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public String getForgetUrl() {
		return forgetUrl;
	}

	public void setForgetUrl(String forgetUrl) {
		this.forgetUrl = forgetUrl;
	}
}
