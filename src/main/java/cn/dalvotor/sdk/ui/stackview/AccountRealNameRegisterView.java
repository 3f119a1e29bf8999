/*
 * Shows the real-name registration screen. It offers a random pre-filled user name, an optional
 * random password, real-name and ID-number fields and an agreement checkbox. Clicks go to the
 * shared listener through operation-code tags. realNameRegister runs three validations in order,
 * and only when all of them pass does it send the registration. It then hands the reply to the
 * base result handler with mode code 4.
 */
package cn.dalvotor.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.AllCapTransformationMethod;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.sdk.util.Utils;

public class AccountRealNameRegisterView extends BaseStackView {
    private EditText userName;
    private EditText password;
    private EditText realName;
    private EditText idNumber;
    private CheckBox acceptAgreement;
    private View.OnClickListener listener;

    public AccountRealNameRegisterView(final Activity context, View.OnClickListener listener) {
        super(context, "dalvotor_register_real_name_account");
        this.listener = listener;
        initView(context, listener);
    }

    private void initView(Activity context, View.OnClickListener listener) {
        userName = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_account_name_username"));
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_account_password"));
        realName = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name"));
        idNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_id_number"));
        acceptAgreement = (CheckBox) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_acceptAgreement"));

        // A new random name is generated each time the view is built. The user can overwrite it
        // before registering.
        String randomUserNameOrPassword = Utils.getRandomUserNameOrPassword();
        userName.setText(randomUserNameOrPassword);
        // A random password is filled in only when getRegAutoPwdCfg() returns 1; otherwise the
        // password field starts empty.
        if (DalvotorService.initResult != null && DalvotorService.initResult.getRegAutoPwdCfg() == 1) {
            String pwd = Utils.getRandomUserNameOrPassword();
            password.setText(pwd);
        }
        // The phone-register entry is made visible and wired up only when getPhoneLoginCfg()
        // returns 1. Otherwise it keeps the layout's own visibility and has no click listener.
        if (DalvotorService.initResult != null && DalvotorService.initResult.getPhoneLoginCfg() == 1) {
            int orientation = context.getResources().getConfiguration().orientation;
            // The same id is cast to TextView in portrait and to Button in landscape. Because
            // Button extends TextView, a Button in the portrait layout still works, but a plain
            // TextView in the landscape layout would throw ClassCastException here.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                TextView phoneRegister = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_account_phone_register"));
                phoneRegister.setVisibility(View.VISIBLE);
                phoneRegister.setTag(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER);
                phoneRegister.setOnClickListener(listener);
            } else {
                Button phoneRegister = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_account_phone_register"));
                phoneRegister.setVisibility(View.VISIBLE);
                phoneRegister.setTag(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER);
                phoneRegister.setOnClickListener(listener);
            }
        }

        TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_help"));
        TextView agreement = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_agreement"));
        Button register = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_account_register"));
        Button login = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_account_login"));

        // Each tag is the operation code the shared listener dispatches on. The login button leads
        // back to the account login screen.
        help.setTag(LoginActivity.OPERATE_HELP);
        help.setOnClickListener(listener);
        agreement.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
        agreement.setOnClickListener(listener);
        register.setTag(LoginActivity.OPERATE_ACCOUNT_REAL_NAME_REGISTER);
        register.setOnClickListener(listener);
        login.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        login.setOnClickListener(listener);
    }

    public void realNameRegister(final Activity context) {
        // The checks are nested, so they stop at the first failure: first user name and password
        // with mode 4, then real name and ID number, then the agreement box. Nothing is sent
        // unless all three pass.
        if (userNameAndPasswordValidation(4, context, userName.getText().toString(), password.getText().toString())) {
            if (realNameAndIdNumberValidation(context, realName.getText().toString(), idNumber.getText().toString())) {
                if (acceptAgreementValidation(context, acceptAgreement)) {
                    final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);

                    // All four values are read from the fields again at send time, not kept from
                    // the validation calls.
                    ApiClient.getInstance(context).registerRealName(userName.getText().toString(), password.getText().toString(), realName.getText().toString(),
                            idNumber.getText().toString(), new ApiCallBack() {
                                @Override
                                public void onFinish(String data) {
                                    // The progress dialog is closed before the reply is handled,
                                    // so it is gone whatever the result handler decides.
                                    dialog.dismiss();
                                    // The same mode code 4 used for validation tells the base
                                    // handler which flow produced this reply.
                                    dealLoginOrRegisterResult(4, context, data, listener);
                                }
                            });
                }
            }
        }
    }
}
