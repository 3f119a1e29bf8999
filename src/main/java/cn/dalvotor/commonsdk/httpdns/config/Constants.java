/*
 * Supplies the server base address and the endpoint paths that ApiClient joins. getBasicUrl reads
 * the mutable BASIC_URL_ENVIR_TEST flag and the system properties on every call, so a flag change
 * applies to the next request. BASIC_URL_ERRORAPI and AUTO_TEST are computed once when the class
 * loads, and the error address always uses the production server whatever the flag says.
 */
package cn.dalvotor.commonsdk.httpdns.config;

/**
 * 融合SDK 服务端地址与开关。
 * 正式环境地址取系统属性 dalvotor.server，测试环境取 dalvotor.server.test（未设置时同正式环境）。
 */
public class Constants {

	/** 正式环境默认地址 */
	private static final String DEFAULT_SERVER = "https://sdk-api.example/";

	/** 自动化测试（脚本）模式：存在自动化测试模块时打开，下单后不拉起支付界面 */
	public static boolean AUTO_TEST = hasClass("cn.dalvotor.autotest.present.AutoTestCenter");

	/** true 使用测试环境地址，切换环境时修改 */
	public static boolean BASIC_URL_ENVIR_TEST = false;

	/** 错误上报接口 */
	public static String BASIC_URL_ERRORAPI = getServer() + "sdk/log/error";

	// 融合接口路径，拼在 getBasicUrl() 后
	public static final String URL_INIT = "sdk/init";
	public static final String URL_ACTIVE = "sdk/active";
	public static final String URL_LOGIN_VERIFY = "sdk/user/verify";
	public static final String URL_LOGIN_DOT = "sdk/user/heartbeat";
	public static final String URL_REFRESH_TOKEN = "sdk/user/token";
	public static final String URL_USER_ID = "sdk/user/uid";
	public static final String URL_REAL_NAME = "sdk/user/realname";
	public static final String URL_ORDER_CREATE = "sdk/order/create";
	public static final String URL_ORDER_H5 = "sdk/order/h5";
	public static final String URL_ORDER_NOTICE = "sdk/order/notice";
	public static final String URL_ORDER_STATE = "sdk/order/state";
	public static final String URL_PAY_METHOD = "sdk/order/paymethod";
	public static final String URL_PAY_SIGN = "sdk/order/paysign";
	public static final String URL_ROLE_CREATE = "sdk/role/create";
	public static final String URL_ROLE_LOGIN = "sdk/role/login";
	public static final String URL_ROLE_LEVEL = "sdk/role/level";
	public static final String URL_ROLE_MSG = "sdk/role/msg";
	public static final String URL_ROLE_TASK = "sdk/role/task";
	public static final String URL_ROLE_HONOR = "sdk/role/honor";
	public static final String URL_ADVERT = "sdk/advert/report";
	public static final String URL_RECO_APK = "sdk/reco/apk";
	public static final String URL_RECO_REPORT = "sdk/reco/report";
	public static final String URL_DOWN_TIME = "sdk/downtime";
	public static final String URL_ERROR_LOG = "sdk/log/client";

	/**
	 * 当前环境的服务端地址，以 "/" 结尾
	 */
	public static String getBasicUrl() {
		// With the flag on and dalvotor.server.test unset, getTestServer falls back to getServer,
		// so both environments use one host; a property value host yields host/, and URL_INIT then
		// gives host/sdk/init.
		return BASIC_URL_ENVIR_TEST ? getTestServer() : getServer();
	}

	private static String getServer() {
		return withSlash(System.getProperty("dalvotor.server", DEFAULT_SERVER));
	}

	private static String getTestServer() {
		return withSlash(System.getProperty("dalvotor.server.test", getServer()));
	}

	private static String withSlash(String url) {
		// Adds "/" only when missing, so host and host/ both become host/; paths carry no leading
		// slash, so no double slash appears.
		return url.endsWith("/") ? url : url + "/";
	}

	private static boolean hasClass(String name) {
		try {
			// Class.forName also initializes the class; catching Throwable turns linkage and
			// initializer errors into false as well.
			Class.forName(name);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
