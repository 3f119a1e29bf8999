/*
 * Lists the results the fused SDK sends to the game; each carries a code, and every method except
 * realNameOnFinish also carries a result string, which for login is the CommonBackLoginInfo JSON.
 */
package cn.dalvotor.commonsdk.api;

/**
 * 融合SDK 回调给游戏的结果，code 为 0 表示成功
 */
public interface CommonSdkCallBack {

    void initOnFinish(String result, int code);

    /**
     * @param result 登录信息 json（CommonBackLoginInfo.toString()）
     */
    void loginOnFinish(String result, int code);

    void exitViewOnFinish(String result, int code);

    void chargeOnFinish(String result, int code);

    void realNameOnFinish(int code);

    void getAdultOnFinish(String result, int code);

    void logoutOnFinish(String result, int code);

    void ReloginOnFinish(String result, int code);
}
