/*
 * Phone registration screen that also collects a real name and an ID number, built from the
 * "dalvotor_register_real_name_phone" layout. initView tags each control for the shared listener.
 * In portrait the top login control is looked up as a TextView, in landscape as a Button.
 * realNameRegister runs three checks in order and stops at the first failure: phone and code, then
 * name and ID, then the agreement box. After that it sends everything with the shared sign and
 * timeout, and the reply goes to dealLoginOrRegisterResult as type 5. waitCode requests a code of
 * type 2, the same type the plain phone register screen uses.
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

import cn.dalvotor.sdk.LoginActivity;
import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.util.DialogHelper;
import cn.dalvotor.sdk.util.ResIdManger;

public class PhoneRealNameRegisterView extends BaseStackView {


	private EditText phoneNumber;// id :dalvotor_register_real_name_phone_number;type:EditText
	private EditText code;// id:dalvotor_register_real_name_phone_code;type:EditText
	private TextView getCode;// id:dalvotor_register_real_name_phone_get_code;type:TextView

	private EditText realName;      // id:dalvotor_register_real_name;type:EditText
	private EditText idNumber;      // id:dalvotor_register_real_name_id_number;type:EditText
	/**
	 * Must be checked before registration is allowed; acceptAgreementValidation reads it.
	 */
	private CheckBox acceptAgreement;      //id:dalvotor_register_acceptAgreement;type:CheckBox


	/**
	 * Kept for the result handling that follows registration.
	 */
	private View.OnClickListener listener;

    public PhoneRealNameRegisterView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_register_real_name_phone");
		this.listener = listener;
		initView(context, listener);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	private void initView(Activity context, View.OnClickListener listener) {
		// The phone and code fields use ids of their own, apart from those of the plain register
		// and login layouts.
		phoneNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_phone_number"));
		code = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_phone_code"));
        realName = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name"));
        idNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_id_number"));
        acceptAgreement = (CheckBox) contentView.findViewById(ResIdManger.getResId(context,"id","dalvotor_register_acceptAgreement"));

        // 顶部登录（竖屏为 TextView，横屏为 Button）
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			TextView login = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_phone_login"));
			login.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_LOGIN));
			login.setOnClickListener(listener);
		}else{
			// The tag and listener match the portrait branch. Landscape casts to Button, so that
			// layout's view must be a Button, or the cast throws ClassCastException.
			Button login = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_phone_login"));
			login.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_LOGIN));
			login.setOnClickListener(listener);
		}

		
		// 帮助
		TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_help"));
		// 用户协议
		TextView agreement = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_agreement"));

		getCode = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_phone_get_code"));

		// 手机注册
		Button register_phone = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "dalvotor_register_real_name_phone_register"));

		// Both help and agreement go to the same listener; their tags decide whether help or the
		// agreement text is opened.
		help.setTag(Integer.valueOf(LoginActivity.OPERATE_HELP));
		help.setOnClickListener(listener);
		agreement.setTag(Integer.valueOf(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT));
		agreement.setOnClickListener(listener);
		getCode.setTag(Integer.valueOf(LoginActivity.OPERATE_GET_CODE));
		getCode.setOnClickListener(listener);
		// This tag marks real-name registration, as opposed to the plain OPERATE_PHONE_REGISTER.
		register_phone.setTag(Integer.valueOf(LoginActivity.OPERATE_PHONE_REAL_NAME_REGISTER));
		register_phone.setOnClickListener(listener);

	}

	/**
	 * 手机，实名注册
	 * 
	 * @param context
	 */
	public void realNameRegister(final Activity context) {
		// The order sets which error the user sees first. For example, a wrong code together with
		// an empty name reports only the code problem.
		if (!phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
			return;
		}
		if(!realNameAndIdNumberValidation(context, realName.getText().toString(), idNumber.getText().toString())){
			return;
		}
		// The agreement check comes last, so it is reached only when every text field is valid.
		if(!acceptAgreementValidation(context, acceptAgreement)){
			return;
		}
		final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
		// Argument order matters: phone, code, sign, timeout, then name and ID number.
		ApiClient.getInstance(context).registerRealName(phoneNumber.getText().toString(), code.getText().toString(), BaseStackView.sign, BaseStackView.timeout, realName.getText().toString(), idNumber.getText().toString(), new ApiCallBack() {

			@Override
			public void onFinish(String json) {
				dialog.dismiss();
				// Type 5 marks a real-name phone registration to the shared result handler.
				dealLoginOrRegisterResult(5, context, json,listener);
			}
		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param context
	 */
	public void waitCode(final Activity context) {
		if (!phoneValidation(context, phoneNumber.getText().toString())) {
			return;
		}

		final Dialog dialog = DialogHelper.showProgress(context, "", false);
		// Type 2 is the register code type, shared with PhoneRegisterView.
		ApiClient.getInstance(context).sendCode(2, phoneNumber.getText().toString(), new ApiCallBack() {
			@Override
			public void onFinish(String json) {
				dialog.dismiss();
				// Lets dealSendCode update the get-code control once the reply arrives.
				dealSendCode(context, json, getCode);
			}
		});
	}

}
