/*
 * Runs a runtime permission request inside its own activity and reports the outcome through a
 * callback. The static requestPermission stores the callback, packs the already-granted list, the
 * list to request and the request code into one bundle, and starts the activity. onCreate unpacks
 * the bundle and asks the system through PermissionUtil. onRequestPermissionsResult splits the
 * answers into granted and rejected, passes both to the callback and finishes. The callback and
 * granted list live in static fields, so a second call replaces the callback of the first.
 */
package cn.dalvotor.commonsdk.module.permission.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.dalvotor.commonsdk.api.CommonSdkPermissionCallBack;
import cn.dalvotor.commonsdk.util.PermissionUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.ArrayList;

/**
 * 申请权限跳转用
 */
public class PermissionGrantActivity extends Activity {

    /**
     * Filled from the bundle in onCreate; newly granted permissions are appended to it, so the
     * callback gets earlier grants plus new ones.
     */
    private static ArrayList<String> mGrantPermissions;

    /**
     * Set before the activity starts and read when results arrive; when it is null the result is
     * dropped.
     */
    private static CommonSdkPermissionCallBack permissionCallBack;

    /**
     * 申请权限方法,当前页面会做自动处理
     * @param activity Activity
     * @param grantPermissions 当前已许可的权限
     * @param requestPermissions 请求的权限
     * @param requestCode 请求code
     * @param permissionCallBack 回调方法
     */
    public static void requestPermission(final Activity activity, final ArrayList<String> grantPermissions, final ArrayList<String> requestPermissions, final int requestCode, final CommonSdkPermissionCallBack permissionCallBack) {
        // A negative code fails here, before any activity is started.
        if (requestCode < 0) {
            throw new IllegalArgumentException("requestCode should be >= 0");
        }

        PermissionGrantActivity.permissionCallBack = permissionCallBack;
        Intent intent = new Intent(activity,PermissionGrantActivity.class);
        Bundle mBundle = new Bundle();
        for (String permission:requestPermissions){
            FLogger.d("申请权限："+permission);
        }
        mBundle.putStringArrayList("grantPermissions",grantPermissions);
        // The list to request travels under the "rejectPermissions" key; onCreate reads it back by
        // that same key.
        mBundle.putStringArrayList("rejectPermissions",requestPermissions);
        mBundle.putInt("requestCode",requestCode);
        intent.putExtra("dalvotor_permissionBundle",mBundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle mBundle = intent.getBundleExtra("dalvotor_permissionBundle");
        mGrantPermissions = mBundle.getStringArrayList("grantPermissions");
        ArrayList<String> permissions = mBundle.getStringArrayList("rejectPermissions");
        String[] mPermissions = permissions.toArray(new String[permissions.size()]);
        // The default of 1 applies only if the key is absent; requestPermission always writes it.
        int requestCode = mBundle.getInt("requestCode",1);
        PermissionUtil.requestPermissions(this,mPermissions,requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionCallBack == null){
            return;
        }
        ArrayList<String> rejectList = new ArrayList<>();
        // The platform delivers empty arrays when a request is interrupted; the callback then gets
        // null for both lists.
        if (permissions.length < 1){
            FLogger.d("没有授权权限");
            permissionCallBack.OnPermissionResult(null,null);
            finish();
        }else{
            for (int i=0;i<permissions.length;i++){
                FLogger.d("本次申请权限为："+permissions[i]);
                FLogger.d("结果为："+(grantResults[i] == PackageManager.PERMISSION_GRANTED ? "成功" : "拒绝"));
                if(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    // Example: granted [CAMERA], requested [LOCATION, STORAGE], only LOCATION
                    // allowed, gives grant [CAMERA, LOCATION] and reject [STORAGE].
                    mGrantPermissions.add(permissions[i]);
                }else{
                    rejectList.add(permissions[i]);
                }
            }

            String[] mGrantList = mGrantPermissions.toArray(new String[mGrantPermissions.size()]);
            String[] mRejectList = rejectList.toArray(new String[rejectList.size()]);

            // An empty list becomes null rather than a zero-length array, so callers must
            // null-check both arguments.
            if (mGrantPermissions.size() == 0){
                mGrantList = null;
            }

            if (rejectList.size() == 0){
                mRejectList = null;
            }

            permissionCallBack.OnPermissionResult(mGrantList,mRejectList);
            finish();
        }
    }

    /**
     * 检测是否需要显示申请权限的说明
     *
     * @param activity Activity
     * @param permission 权限
     * @return boolean
     */
    public static boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        // Before API 23 there are no runtime permissions to explain, so true is returned
        // unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        } else {
            return true;
        }
    }
}
