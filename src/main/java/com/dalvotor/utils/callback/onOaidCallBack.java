package com.dalvotor.utils.callback;

/**
 * OAID 获取结果回调，在主线程调用；获取不到时 oaid 为空串
 */
public interface onOaidCallBack {

    /**
     * OaidUtil passes a string here, never null.
     */
    void OnResult(String oaid);
}
