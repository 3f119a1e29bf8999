/*
 * Single callback receiving a result string, which holds login JSON, and a code.
 */
package cn.dalvotor.commonsdk.api;

/**
 * 三星渠道获取用户id的回调，结果为登录信息 json
 */
public interface SamSungCommonSdkCallBack {

    void initOnFinish(String result, int code);
}
