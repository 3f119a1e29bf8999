package cn.dalvotor.sdk.api;

/**
 * 登录回调, code 0 成功(uid, timestamp, sign 有值), 1 失败
 */
public interface LoginCallBack {
    /**
     * uid, timestamp and sign are only meaningful when code is 0; on failure rely on msg.
     */
    void callback(int code, String uid, String timestamp, String sign, String msg);
}
