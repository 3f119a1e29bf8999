/*
 * Keeps SDK settings in one shared instance. It reads game ID, app ID and app key from
 * SharedPreferences through SpUtils and falls back to values PhoneInfoUtil reads from the package.
 * Setters write both the field and the preferences, so a set value wins over the packaged one on
 * later reads. The channel ID getter always asks PhoneInfoUtil. The two package channel getters
 * read bundled files and return an empty string when a file is absent.
 */
package cn.dalvotor.commonsdk.entry;

import android.content.Context;
import android.text.TextUtils;

import cn.dalvotor.commonsdk.httpdns.config.Constants;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import cn.dalvotor.commonsdk.util.SpUtils;

import java.io.IOException;
import java.util.Properties;

/**
 * 
 * sdk中对于参数的配置封装
 * 
 */
public class CommonSdkClientConfigInfo {
    // 上下文
    private Context mContext;

    // 游戏ID
    private String gameId;
    // 所属渠道ID
    private String channelId;
    // 应用ID
    private String appId;
    // 应用key
    private String appKey;
    // 测试环境
    private boolean testEnvironment;

    /**
     * Preference keys under which setters save and getters look up each value.
     */
    private String mKeyGameId = "key_gameid";
    private String mKeyAppId = "key_appid";
    private String mKeyChannelId = "key_channelid";
    private String mKeyAppKey = "key_appkey";
    private String mKeyTestEnvironment = "key_testenvironment";

    private static CommonSdkClientConfigInfo commonSdkClientConfigInfo;

    // 私有的构造方法
    private CommonSdkClientConfigInfo(Context mContext) {
        this.mContext = mContext;
    }

    // 获得单例对象
    public static CommonSdkClientConfigInfo getInstance(Context mContext) {
        // Only the first call creates the instance, so the context given then is used by every
        // later read and write. Contexts passed later are ignored.
        if (commonSdkClientConfigInfo == null) {
            commonSdkClientConfigInfo = new CommonSdkClientConfigInfo(mContext);
        }
        return commonSdkClientConfigInfo;
    }

    // 测试环境
    public boolean isTestEnvironment() {
        String environment = SpUtils.getStringValue(mContext,
                mKeyTestEnvironment);
        // An empty stored value means setTestEnvironment was never called. In that case the
        // manifest metadata decides, and only the exact string "1" selects the test environment.
        if (TextUtils.isEmpty(environment)) {
            String testEnvironment = PhoneInfoUtil.getMetaData(
                    mContext, "Dalvotor_Service_debug");
            if (testEnvironment.equals("1")) {
                this.testEnvironment = true;
            } else {
                this.testEnvironment = false;
            }
        } else {
            // setTestEnvironment stores "true" or "false". parseBoolean gives true only for "true"
            // in any letter case, so a stored "1" gives false.
            this.testEnvironment = Boolean.parseBoolean(environment);
        }
        return testEnvironment;
    }

    public void setTestEnvironment(boolean testEnvironment) {
        this.testEnvironment = testEnvironment;
        SpUtils.setStringValue(mContext, mKeyTestEnvironment,
                testEnvironment + "");
        // Also updates the static flag in Constants, so it matches the stored value at once.
        Constants.BASIC_URL_ENVIR_TEST = testEnvironment;
    }

    // 应用ID
    public String getAppId() {
        if (TextUtils.isEmpty(SpUtils.getStringValue(mContext, mKeyAppId))) {
            // Appending an empty string turns the value from PhoneInfoUtil into a String.
            appId = PhoneInfoUtil.getAppId(mContext) + "";
        } else {
            appId = SpUtils.getStringValue(mContext, mKeyAppId);
            if (TextUtils.isEmpty(appId)) {
                appId = PhoneInfoUtil.getAppId(mContext) + "";
            }
        }
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
        SpUtils.setStringValue(mContext, mKeyAppId, appId);
    }

    // 游戏ID
    public String getGameId() {
        // A stored "0" counts as no stored value, so the packaged game ID is used instead.
        if (TextUtils.isEmpty(SpUtils.getStringValue(mContext, mKeyGameId))
                || SpUtils.getStringValue(mContext, mKeyGameId).equals("0")) {
            gameId = PhoneInfoUtil.getGameId(mContext);
        } else {
            gameId = SpUtils.getStringValue(mContext, mKeyGameId);
            if (TextUtils.isEmpty(gameId)) {
                gameId = PhoneInfoUtil.getGameId(mContext);
            }
        }
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
        SpUtils.setStringValue(mContext, mKeyGameId, gameId);
    }
    
    // 渠道ID
    public String getChannelId() {
    	// The value saved by setChannelId is not read here; each call asks PhoneInfoUtil again.
    	channelId = PhoneInfoUtil.getRealFromId(mContext);
    	return channelId;
    }
    
	// 渠道ID(运营包的)
	public String getOperationPackageChannelId() {
		// The file is looked up from the root through the context's class. If it is not found, an
		// empty string is returned and the file is never opened.
		if(mContext.getClass().getResource("/assets/DalvotorChannel.data") == null)return "";
		return PhoneInfoUtil.getAssetsPropertiesData(mContext, "DalvotorChannel.data", "channelId");
	}
    
	// 渠道ID(广告包的)
	public String getAdvertPackageChannelId() {
		try{
			// A missing file or an IOException gives an empty string. A file without
			// dalvotor_package_id makes getProperty return null.
			if(mContext.getClass().getResource("/META-INF/dalvotorConfig.properties") == null)return "";
			Properties p = new Properties();
			p.load(mContext.getClass().getResourceAsStream("/META-INF/dalvotorConfig.properties"));
			return p.getProperty("dalvotor_package_id");
		}catch (IOException e){
			e.printStackTrace();
		}
		return "";
    }


    public void setChannelId(String channelId) {
        this.channelId = channelId;
        SpUtils.setStringValue(mContext, mKeyChannelId, channelId);
    }

    // 应用KEY
    public String getAppKey() {
        if (TextUtils.isEmpty(SpUtils.getStringValue(mContext, mKeyAppKey))) {
            appKey = PhoneInfoUtil.getAppkey(mContext) + "";
        } else {
            appKey = SpUtils.getStringValue(mContext, mKeyAppKey);
            if (TextUtils.isEmpty(appKey)) {
                appKey = PhoneInfoUtil.getAppkey(mContext) + "";
            }
        }
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
        SpUtils.setStringValue(mContext, mKeyAppKey, appKey);
    }
}
