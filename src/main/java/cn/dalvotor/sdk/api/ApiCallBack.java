package cn.dalvotor.sdk.api;

/**
 * 请求结果回调, result 为服务器返回的原始内容, 无网络或请求失败时为 ""
 */
public interface ApiCallBack {
    /**
     * An empty string, not null, marks no network or a failed request, so test for emptiness.
     */
    void onFinish(String result);
}
