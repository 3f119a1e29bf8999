/*
 * Hands a channel the raw permission result arrays, with the same signature as
 * ISdkManager.onRequestPermissionsResult.
 */
package cn.dalvotor.commonsdk.api;

/**
 * 渠道需要接收权限申请结果时实现此接口
 */
public interface IPermission {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
