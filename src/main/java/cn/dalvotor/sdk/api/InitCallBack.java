package cn.dalvotor.sdk.api;

/**
 * 初始化回调, code 0 成功, 1 失败
 */
public interface InitCallBack {
    /**
     * Only code 0 means initialization succeeded; 1 means it failed.
     */
    void callback(int code, String msg);
}
