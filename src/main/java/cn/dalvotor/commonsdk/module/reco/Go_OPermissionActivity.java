/*
 * Asks for permission to install packages on Android O and later and reports the outcome through
 * the static listener, which must be set before this activity starts. onCreate makes the request;
 * a grant calls permissionSuccess, and a denial shows a dialog. The dialog's Settings button opens
 * the system page for this package, and onActivityResult then checks canRequestPackageInstalls;
 * its Cancel button reports permissionFail. Below O the activity finishes at once without calling
 * the listener.
 */
package cn.dalvotor.commonsdk.module.reco;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import cn.dalvotor.commonsdk.util.log.FLogger;

@SuppressLint("NewApi")
public class Go_OPermissionActivity extends Activity {

    /**
     * Because the listener is static, one listener is shared by every launch; a later assignment
     * replaces it, and it stays referenced after this activity finishes.
     */
    public static GoDownloadManager.AndroidOInstallPermissionListener listener;
    /**
     * This one code serves both the permission request and the settings screen; the two are told
     * apart by which callback fires.
     */
    public static final int INSTALL_PACKAGES_REQUESTCODE = 1;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Before O, installing from unknown sources was a device-wide setting with no per-app
         // permission to request, so the activity just closes.
         if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
             requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},INSTALL_PACKAGES_REQUESTCODE);
         }else{
             finish();
         }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==INSTALL_PACKAGES_REQUESTCODE){
            // An empty result array, as when the request is interrupted, counts as a denial and
            // shows the dialog.
            if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                FLogger.d("dalvotor_common", "动态申请成功");
                if(listener!=null){
                    listener.permissionSuccess();
                    finish();
                }
            }else{
                FLogger.d("dalvotor_common", "动态申请失败,弹对话框");
                showDialog();
            }

        }
    }

    private void showDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Picks a light dialog theme that the running version has: Material from Lollipop on, Holo
        // before it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle("安装提示");
        builder.setMessage("为了正常安装此游戏,请点击设置按钮,允许安装未知来源应用");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                 // The activity stays open while the settings screen is shown, so onActivityResult
                 // can report the outcome; only the dialog is dismissed.
                 startInstallPermissionSettingActivity();
                 mAlertDialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel ends the flow with a failure report, since nothing later checks the
                // permission again.
                if(listener!=null){
                    listener.permissionFail();
                }
                mAlertDialog.dismiss();
                finish();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * 跳转到设置-允许安装未知来源-页面
     */
    public void startInstallPermissionSettingActivity() {
        // The package URI opens the toggle for this app directly, not the list of all apps.
        Intent intent=new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent,INSTALL_PACKAGES_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings screen is not RESULT_OK even when installs were allowed there, so the
        // permission itself is checked.
        if(requestCode==INSTALL_PACKAGES_REQUESTCODE&&getPackageManager().canRequestPackageInstalls()){
            if(listener!=null){
                listener.permissionSuccess();
            }
        }else{
            if(listener!=null){
                listener.permissionFail();
            }
        }
        finish();
    }
}
