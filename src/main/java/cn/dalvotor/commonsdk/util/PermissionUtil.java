/*
 * Wraps runtime permission checks, requests and the rationale query so callers need no version
 * checks, treating anything below Android 6.0 as already granted, and opens the settings screens
 * for manual granting.
 */
package cn.dalvotor.commonsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * 运行时权限（Android 6.0 以下安装时即已授予）
 */
public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install, so true is returned without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 nothing is requested, so no onRequestPermissionsResult callback arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 是否应向用户说明申请原因（曾被拒绝且未勾选“不再询问”）
     */
    public static boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 打开本应用的系统设置页，打不开时打开系统设置
     */
    public static void goToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // If the details page cannot start, the general settings screen is tried; both failures
        // are logged, not thrown.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            FLogger.Ex(e);
            try {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (Exception e1) {
                FLogger.Ex(e1);
            }
        }
    }
}
