/*
 * Generic outcome callback: a data string on success, or a message plus a result code on failure.
 */
package cn.dalvotor.commonsdk.api;

/**
 * 通用结果回调
 */
public interface DALVOTORCallback {

    void onSuccess(String data);

    void onFailure(String msg, int resultCode);
}
