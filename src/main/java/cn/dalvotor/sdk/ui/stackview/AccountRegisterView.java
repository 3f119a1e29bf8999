/*
 * Shows the plain account registration screen with a random pre-filled user name, an optional
 * random password, an agreement checkbox and links dispatched by tag to the shared listener.
 * accountRegister validates the fields and the agreement, then sends the registration. When the
 * base handler reports success, it saves a screenshot of the whole window to the public DCIM
 * folder if storage permission is already granted, and shows a toast either way. The screenshot is
 * written as a PNG with a random name and then passed to the media scanner so gallery apps can
 * list it.
 */
package cn.dalvotor.sdk.ui.stackview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.AllCapTransformationMethod;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.sdk.util.Utils;
import cn.dalvotor.commonsdk.util.log.FLogger;

import cn.dalvotor.commonsdk.util.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class AccountRegisterView extends BaseStackView {

    private EditText userName;
    private EditText password;
    private CheckBox acceptAgreement;
    private View.OnClickListener listener;

    public AccountRegisterView(final Activity context, View.OnClickListener listener) {
        super(context, "dalvotor_register_account");
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        userName = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_account_username"));
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_account_password"));
        acceptAgreement = (CheckBox) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_acceptAgreement"));
        // A new random user name is generated each time the view is built; a password is generated
        // too only when getRegAutoPwdCfg() returns 1.
        String randomUserNameOrPassword = Utils.getRandomUserNameOrPassword();
        userName.setText(randomUserNameOrPassword);
        if (DalvotorService.initResult != null && DalvotorService.initResult.getRegAutoPwdCfg() == 1) {
            String pwd = Utils.getRandomUserNameOrPassword();
            password.setText(pwd);
        }

        TextView phoneRegister = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_account_phone_register"));
        // Only visibility depends on getPhoneLoginCfg(). The tag and listener are attached further
        // down regardless, so the link works whenever the layout shows it.
        if (DalvotorService.initResult != null && DalvotorService.initResult.getPhoneLoginCfg() == 1) {
            phoneRegister.setVisibility(View.VISIBLE);
        }

        TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_account_help"));
        TextView agreement = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_account_agreement"));
        TextView secret = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_account_secret"));
        Button register = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_account_register"));
        Button login = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_account_login"));
        ImageView clear = (ImageView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_account_clear"));
        // The clear icon bypasses the shared listener and empties only the user-name field,
        // leaving the password untouched.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName.setText("");
            }
        });

        // Each tag is the operation code the shared listener reads; the secret and agreement links
        // use separate codes.
        phoneRegister.setTag(LoginActivity.OPERATE_JUMP_PHONE_REGISTER);
        phoneRegister.setOnClickListener(listener);
        help.setTag(LoginActivity.OPERATE_HELP);
        help.setOnClickListener(listener);
        agreement.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
        agreement.setOnClickListener(listener);
        secret.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_SECRET);
        secret.setOnClickListener(listener);
        register.setTag(LoginActivity.OPERATE_ACCOUNT_REGISTER);
        register.setOnClickListener(listener);
        login.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        login.setOnClickListener(listener);
    }

    public void accountRegister(final Activity context) {

        // Mode code 1 is used for both validation and the reply handler. If name, password or
        // agreement fails, no dialog appears and no request is sent.
        if (userNameAndPasswordValidation(1, context, userName.getText().toString(), password.getText().toString())) {
            if (acceptAgreementValidation(context, acceptAgreement)) {
                final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
                ApiClient.getInstance(context).register(userName.getText().toString(), password.getText().toString(), new ApiCallBack() {
                    @Override
                    public void onFinish(String data) {
                        dialog.dismiss();
                        // The screenshot and toasts happen only when the base handler returns true
                        // for this reply.
                        if (dealLoginOrRegisterResult(1, context, data, listener)) {
                            // The permission is only checked here, never requested. If it is
                            // missing, no file is written and the toast tells the user instead.
                            if(PermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                sceenshot_pic(context);
                                // The toast is posted to the UI thread, so it works whichever
                                // thread onFinish is called on.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "您的帐号密码已经成功截图保存到您的手机相册", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }else {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "因储存权限缺失，无法为您保存密码截图，请尽快绑定手机并且修改密码", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 对屏幕进行截图并保存到相册
     */
    private void sceenshot_pic(Activity context) {
        /** 获取整个屏幕的截图 */
        View dView = context.getWindow().getDecorView();
        // Enables and builds the decor view's drawing cache so the whole window, including the
        // filled-in fields on screen, can be copied into a separate bitmap.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(dView.getDrawingCache());
        if (bitmap != null) {
            try {
                // Each save gets a random UUID name in the public DCIM folder, so repeated
                // registrations produce separate files rather than replacing one.
                String picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" +
                        UUID.randomUUID().toString().trim() + ".png";
                File picturePathFile = new File(picturePath);
                FLogger.d("保存路径为" + picturePath);
                if(picturePathFile.exists()){
                    picturePathFile.delete();
                }
                FLogger.d("开始截屏！");
                FileOutputStream fos = new FileOutputStream(picturePathFile);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                FLogger.d("截图已保存！");
                // Asks the media scanner to index the new file so gallery apps list it without a
                // rescan.
                MediaScannerConnection.scanFile(context, new String[]{picturePath}, null, null);
            } catch (Exception e) {
                // Any failure during the write is only logged; this method reports nothing back to
                // its caller.
                FLogger.d(e);
            }
        }
    }

}
