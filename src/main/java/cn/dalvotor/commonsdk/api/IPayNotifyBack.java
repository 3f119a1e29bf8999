/*
 * Receives one int result after a channel's payment notice reaches the server, through the second
 * noticeOrder overload of ImplCallback.
 */
package cn.dalvotor.commonsdk.api;

/**
 * 渠道支付成功通知服务端后的结果回调
 */
public interface IPayNotifyBack {

    void getNotifyResult(int result);
}
