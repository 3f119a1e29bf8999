/*
 * Callback for requests passed straight through to the caller, which receive the server's
 * unprocessed response text.
 */
package cn.dalvotor.sdk.api;

/**
 * 对外透传接口的回调, 返回服务器的原始内容
 */
public interface ApiExposeCallBack {
    void onFinish(String result);
}
