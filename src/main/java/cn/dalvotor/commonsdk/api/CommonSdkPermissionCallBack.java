/*
 * Reports a permission request split into granted and rejected names; check both arrays for null.
 */
package cn.dalvotor.commonsdk.api;

/**
 * 权限申请结果回调，两个数组都可能为 null
 */
public interface CommonSdkPermissionCallBack {

    void OnPermissionResult(String[] grantPermissions, String[] rejectPermissions);
}
