/*
 * Callback receiving the two raw WeChat authorization responses, one for the access token and one
 * for the user info.
 */
package cn.dalvotor.sdk.api;

/**
 * 微信授权结果回调
 */
public interface WxResultCallBack {
    void onFinish(String accessTokenResult, String userInfoResult);
}
