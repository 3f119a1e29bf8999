/*
 * String ids JS passes as nativeMethodId to JsBridge; "6" (REAL_NAME) is declared here but is not
 * in JsBridge's supported list, so JsBridge rejects it.
 */
package com.dalvotor.commonsdk_platformsdk.components;

public class NativeMethod {
    /**
     * 登录
     */
    public static final String LOGIN = "1";
    /**
     * 提交数据
     */
    public static final String SUBMIT_DATA = "2";
    /**
     * 支付
     */
    public static final String PAY = "3";
    /**
     * 退出登录
     */
    public static final String LOGOUT = "4";
    /**
     * 论坛
     */
    public static final String FORUM = "5";
    /**
     * 实名认证界面
     */
    public static final String REAL_NAME = "6";
    /**
     * 退出游戏
     */
    public static final String EXIT = "7";

    /**
     * 被顶号
     */
    public static final String BE_REPLACED = "8";
}
