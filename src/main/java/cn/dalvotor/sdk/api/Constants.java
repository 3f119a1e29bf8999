/*
 * Holds the three service base URLs, which always share a single server address. They start from
 * the production value, read from a system property with a built-in fallback.
 * setCurrentBasicGameCenterUrl switches all three together.
 */
package cn.dalvotor.sdk.api;

/**
 * 服务器地址. 正式环境取系统属性 dalvotor.server, 测试环境取 dalvotor.server.test (缺省同正式环境)
 */
public class Constants {
    private static final String DEFAULT_SERVER = "https://sdk-api.example/";

    /** 用户中心(登录、注册、初始化等)接口地址 */
    public static String BASIC_GAMECENTER_URL = getServerUrl(false);
    /** 充值接口地址 */
    public static String BASIC_CHARGE_URL = getServerUrl(false);
    /** 日志上报地址 */
    public static String LOG_SEND_URL = getServerUrl(false);

    private static String getServerUrl(boolean testEnvironment) {
        String server = System.getProperty("dalvotor.server", DEFAULT_SERVER);
        // The test property falls back to the production value already found, so an unset test
        // property leaves the production server in place.
        if (testEnvironment) {
            server = System.getProperty("dalvotor.server.test", server);
        }
        return server;
    }

    /**
     * 切换正式/测试环境
     */
    public static void setCurrentBasicGameCenterUrl(boolean testEnvironment) {
        // Reads the system properties again on each call, so a property changed since class
        // loading takes effect here.
        String server = getServerUrl(testEnvironment);
        BASIC_GAMECENTER_URL = server;
        BASIC_CHARGE_URL = server;
        LOG_SEND_URL = server;
    }
}
